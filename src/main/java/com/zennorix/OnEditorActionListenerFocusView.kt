/*
 * Moves focus to the given view when isOkPressed accepts the editor action, and always returns
 * false so the action is not reported as consumed.
 */
package com.zennorix

import android.view.KeyEvent
import android.view.View
import android.widget.TextView

class OnEditorActionListenerFocusView (private val view: View): TextView.OnEditorActionListener {
    override fun onEditorAction(textView: TextView, id: Int, event: KeyEvent?): Boolean {
        if (isOkPressed(id, event)) {
            view.requestFocus()
        }
        return false
    }
}
