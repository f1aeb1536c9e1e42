/*
 * Runs an overlay menu in an Activity: setMenu must be called before showMenu, hideMenu or any
 * click, because it stores the Activity and looks up the menu, button and backdrop views. onClick
 * opens favorites, opens or closes the schedule screen, or launches a share chooser, and then
 * always fades the menu out. showMenu and hideMenu fade lMenu in and out, toggle the lBack
 * backdrop, and record the state in btMenu's tag as 1 for open and 2 for closed. The static
 * showBubble and hideBubble apply the same half-second fades to any given view.
 */
package com.solvito.smscollection.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.smscollection.BaseActivity;
import com.solvito.smscollection.MessagesActivity;
import com.solvito.smscollection.R;
import com.solvito.smscollection.SheduleActivity;
import com.solvito.smscollection.ShedulesActivity;

public class MenuHelper implements View.OnClickListener {

    private ImageButton btMenu;
    private LinearLayout lMenu;
    private Activity mContext;
    /**
     * Backdrop behind the menu; tapping it reaches onClick, matches no case, and so only closes
     * the menu.
     */
    private View lBack;

    public void setMenu(Activity context) {
        mContext = context;

        TextView tvFavorite = (TextView) context.findViewById(R.id.tvFavorite);
        tvFavorite.setOnClickListener(this);
        tvFavorite.setTypeface(BaseActivity.tfr);
        TextView tvShedule = (TextView) context.findViewById(R.id.tvShedule);
        tvShedule.setOnClickListener(this);
        tvShedule.setTypeface(BaseActivity.tfr);
        TextView tvShare = (TextView) context.findViewById(R.id.tvShare);
        tvShare.setOnClickListener(this);
        tvShare.setTypeface(BaseActivity.tfr);

        btMenu = (ImageButton) context.findViewById(R.id.btMenu);
        lMenu = (LinearLayout) context.findViewById(R.id.lMenu);
        lBack = context.findViewById(R.id.lBack);
        // Click sound is turned off for backdrop taps, which only dismiss the menu.
        lBack.setSoundEffectsEnabled(false);
        lBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tvFavorite:
                Intent favorite = new Intent(mContext, MessagesActivity.class);
                favorite.putExtra("favorites", true);
                mContext.startActivity(favorite);
                break;
            case R.id.tvShedule:
                // When the schedule entry is tapped from SheduleActivity, that Activity is
                // finished instead of starting ShedulesActivity on top of it.
                if (mContext.getClass().equals(SheduleActivity.class)) {
                    mContext.finish();
                } else {
                    Intent shedules = new Intent(mContext, ShedulesActivity.class);
                    shedules.putExtra("shedules", true);
                    mContext.startActivity(shedules);
                }
                break;
            case R.id.tvShare:
                share();
                break;
        }

        // Runs after every click, including backdrop taps, so any menu choice also closes the
        // menu.
        hideMenu();
    }

    public void showMenu() {
        AlphaAnimation fade = new AlphaAnimation(0.0f, 1);
        fade.setFillAfter(false);
        fade.setDuration(500);
        // Tag 1 marks the menu as open; hideMenu writes 2.
        btMenu.setTag(1);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Views are made visible as the fade-in starts, so the animation has something to
                // show. With fillAfter false the menu then returns to its normal alpha, fully
                // opaque.
                lMenu.setVisibility(View.VISIBLE);
                lBack.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        lMenu.startAnimation(fade);
    }

    public void hideMenu() {
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0);
        fade.setFillAfter(false);
        fade.setDuration(500);
        btMenu.setTag(2);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The backdrop disappears immediately so it stops catching taps, while lMenu is
                // hidden only when the fade-out ends, so the fade stays visible.
                lBack.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lMenu.setVisibility(View.GONE);
            }
        });
        lMenu.startAnimation(fade);
    }

    /**
     * Sends plain text whose subject and body come from string resources, shown through a chooser
     * titled with shareCaption.
     */
    private void share() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.shareSubject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.shareBody));
        mContext.startActivity(Intent.createChooser(shareIntent, mContext.getResources().getString(R.string.shareCaption)));
    }

    /**
     * Fades v in over 500 ms, making it visible as the animation starts, and sets its tag to 1;
     * hideBubble does not change the tag.
     */
    public static void showBubble(final View v) {
        AlphaAnimation fade = new AlphaAnimation(0.0f, 1);
        fade.setFillAfter(false);
        fade.setDuration(500);
        v.setTag(1);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        v.startAnimation(fade);
    }

    /**
     * Fades v out over 500 ms and sets it to GONE only when the animation ends, so it stays
     * visible while fading.
     */
    public static void hideBubble(final View v) {
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0);
        fade.setFillAfter(false);
        fade.setDuration(500);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }
        });
        v.startAnimation(fade);
    }
}
