/*
 * Shows a screen with the text from the intent extra "I" in red, scrollable 12sp type, under a
 * close button. Pressing close finishes the activity and then calls AppExit.exit(). The whole
 * layout is built in code.
 */
package com.zy16163.cloudphone.crash

import android.app.Activity
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.zy16163.cloudphone.core.AppExit

class EscapeTunnelActivity: Activity(){

   /**
    * Calls finish() before AppExit.exit(), so this screen is already closing when the exit call
    * runs.
    */
   private fun onCloseClicked(view: View) {
        finish()
        AppExit.exit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives null, which the TextView shows as empty text.
        val text = intent.getStringExtra("I")
        val textView = TextView(this)
        textView.text = text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        textView.setTextColor(0xffff0000.toInt())
        // ScrollingMovementMethod lets long text scroll inside the TextView itself, with no
        // ScrollView around it.
        textView.movementMethod = ScrollingMovementMethod()

        val closeButton = Button(this)

        val linearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.VERTICAL
        closeButton.text = "close"
        closeButton.setOnClickListener {
            onCloseClicked(it)
        }
        // The button is added first so it sits at the top, and the MATCH_PARENT text below it
        // takes the remaining height.
        linearLayout.addView(closeButton, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        linearLayout.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        setContentView(linearLayout)
    }
}
