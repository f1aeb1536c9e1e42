// Stand-in for the SwipeListView library's listener: told which rows were swiped away.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	public void onDismiss(int[] reverseSortedPositions) {
	}
}
