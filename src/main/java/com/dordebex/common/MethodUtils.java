/*
 * Holds small static helpers for toasts, dp and pixel conversion, screen size, starting an
 * activity and dismissing the shared loading dialog.
 */
package com.dordebex.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

//常用的小方法
public class MethodUtils {

    //加载框，显示时由 loadingDialogDismiss 关闭
    private static Dialog loadingDialog;

    public static void MyToast(Context context, String text) {
        // Centres the short toast on screen, while MyToastBottom keeps the system's default
        // position.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void MyToastBottom(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest value for positive input, e.g. 10.3dp
        // at density 2.0 gives 20.6 + 0.5 = 21.1, so 21px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        // Same rounding in the other direction: 25px at density 1.5 gives 16.67 + 0.5, so 17dp.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    //屏幕高度（像素）
    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    //屏幕宽度（像素）
    public static int getWindowsWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void loadingDialogDismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next loading dialog starts from
        // null.
        loadingDialog = null;
    }

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }
}
