/*
 * Plays the app's slide-left or slide-right transition for an Activity; call it right after
 * startActivity or finish.
 */
package com.draravia.yhup.utils;

import android.app.Activity;

import com.draravia.yhup.R;

public class AnimUtils {

    public static void slideLeft(Activity activity){
        activity.overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
    }

    public static void slideRight(Activity activity){
        activity.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_right_out);
    }
}
