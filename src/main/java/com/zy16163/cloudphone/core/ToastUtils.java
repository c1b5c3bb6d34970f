/*
 * Shows short toasts centred on screen with a custom layout, taking text from a string resource or
 * a String. Every public method builds the toast through makeToast with the context from
 * MainThreadDispatcher's getApplication. The resource and debug variants show nothing unless
 * SessionCleaner reports the foreground, and the two String variants skip null or empty text.
 */
package com.zy16163.cloudphone.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {

    /**
     * 使用自定义布局创建居中显示的Toast
     *
     * @param context  用于解析Context
     * @param text     要显示的文字
     * @param duration 显示时长
     */
    private static Toast makeToast(Context context, CharSequence text, int duration) {
        // Both the Toast and its inflater use the resolved context, not the one passed in.
        Context applicationContext = ContextUtils.resolveContext(context);
        Toast result = new Toast(applicationContext);

        LayoutInflater inflater = (LayoutInflater) applicationContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root has no parent layout parameters; the
        // message view must exist in it or setText throws.
        View v = inflater.inflate(
                com.zy16163.cloudphone.core.LayoutIds2.toastLayout, null);
        TextView tv = (TextView) v.findViewById(com.zy16163.cloudphone.core.ViewIds4.toastMessage);
        tv.setText(text);

        result.setView(v);
        result.setDuration(duration);
        result.setGravity(Gravity.CENTER, 0, 0);

        return result;
    }

    /**
     * 显示字符串资源的Toast
     *
     * @param resId
     */
    public static void showToast(int resId) {
        if (!SessionCleaner.INSTANCE.isForeground()) {
            return;
        }
        MainThreadDispatcher da = MainThreadDispatcher.INSTANCE;
        Toast toast = makeToast(da.getApplication(), da.getApplication().getString(resId), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 显示字符串类型的Toast，文字为空时不显示
     *
     * @param text
     */
    public static void showDebugToast(String text) {
        if (!SessionCleaner.INSTANCE.isForeground()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast toast = makeToast(MainThreadDispatcher.INSTANCE.getApplication(),
                text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 显示字符串类型的Toast
     * @param text
     */
    public static void showToastText(String text) {
        // Unlike the other two, this one shows the toast whatever the foreground state.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast toast = makeToast(MainThreadDispatcher.INSTANCE.getApplication(),
                text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
