/*
 * Shows a custom-layout toast centred vertically and reuses one static Toast across calls, so a
 * new message replaces the current one instead of queueing. The two showToast overloads differ
 * only in taking a string resource ID or a String.
 */
package com.draravia.yhup.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;

public class ToastHelper {

    private static Toast toast;

    // 自定义显示 通过资源类型设置服务类
    public static void showToast(Context activity, int tips, int duration) {

        View layout = ((LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.widget_toast, null);

        TextView textView = (TextView) layout.findViewById(R.id.toast_content);
        textView.setText(tips);

        // Gravity and duration are set only when the Toast is first created, so the first call's
        // duration stays for every later call. After that, only the newly inflated view is swapped
        // in.
        if (toast == null) {
            toast = new Toast(activity.getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(duration);
            toast.setView(layout);
        } else {
            toast.setView(layout);
        }
        toast.show();
    }

    // 自定义显示 通过字符串类型设置服务类
    public static void showToast(Context activity, String tips, int duration) {

        View layout = ((LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.widget_toast, null);

        TextView textView = (TextView) layout.findViewById(R.id.toast_content);
        textView.setText(tips);

        if (toast == null) {
            toast = new Toast(activity.getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(duration);
            toast.setView(layout);
        } else {
            toast.setView(layout);
        }
        toast.show();
    }

    // 自定义消除
    public static void cancelToast() {
        // The reference is kept, so the next showToast reuses the cancelled Toast.
        if (toast != null) {
            toast.cancel();
        }
    }
}
