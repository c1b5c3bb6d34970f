/*
 * TypeEvaluator for animating a Rect. Each edge is interpolated on its own as start + (end -
 * start) * fraction, cast to int. The result is a new Rect when reusedRect is null, or else that
 * stored Rect refilled.
 */
package com.zy16163.cloudphone.core;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

class RectEvaluator implements TypeEvaluator<Rect> {

    /**
     * 可重用的矩形对象；为 null 时每次 evaluate 都返回新对象。
     */
    private Rect reusedRect;

    /**
     * 评估方法：根据给定的进度计算矩形的动画值。
     *
     * @param fraction  当前动画的插值系数，表示动画的进度。
     * @param startValue 起始矩形。
     * @param endValue   结束矩形。
     * @return 返回一个新矩形或重用的矩形，表示动画当前所处的状态。
     */
    @Override
    public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
        // 获取起始矩形的左边界值，并根据进度计算插值后的左边界
        int startLeft = startValue.left;
        // For example, start left 0, end left 100, fraction 0.25 gives 25. The int cast truncates
        // toward zero, so 2.5 becomes 2 and -2.5 becomes -2.
        int endLeft = startLeft + (int) ((endValue.left - startLeft) * fraction);

        // 获取起始矩形的上边界值，并根据进度计算插值后的上边界
        int startTop = startValue.top;
        int endTop = startTop + (int) ((endValue.top - startTop) * fraction);

        // 获取起始矩形的右边界值，并根据进度计算插值后的右边界
        int startRight = startValue.right;
        int endRight = startRight + (int) ((endValue.right - startRight) * fraction);

        // 获取起始矩形的下边界值，并根据进度计算插值后的下边界
        int startBottom = startValue.bottom;
        int endBottom = startBottom + (int) ((endValue.bottom - startBottom) * fraction);

        // 如果没有重用的矩形对象，则创建一个新的 Rect 对象并返回。
        // 否则，重新设置已有的 Rect 对象的边界并返回。
        if (null == reusedRect) {
            // A fresh Rect per call means earlier results are not altered by later frames.
            return new Rect(endLeft, endTop, endRight, endBottom);
        } else {
            reusedRect.set(endLeft, endTop, endRight, endBottom);
            return reusedRect;
        }
    }
}
