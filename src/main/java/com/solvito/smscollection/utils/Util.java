/*
 * Converts dp to pixels using the density from res, dropping any fraction.
 */
package com.solvito.smscollection.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

  public static int dpToPx(Resources res, int dp) {
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
  }

}
