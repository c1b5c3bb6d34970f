/*
 * Menu container whose PlayMenuPresenter is created together with the view and follows the window
 * lifecycle: show2 runs after each attach and release after each detach.
 */
package com.zy16163.cloudphone.plugin.game.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.zy16163.cloudphone.plugin.game.presenter.PlayMenuPresenter

class PlayMenuView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val presenter = PlayMenuPresenter(this)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.show2()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.release()
    }
}
