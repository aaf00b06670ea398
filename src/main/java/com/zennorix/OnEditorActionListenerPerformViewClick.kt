package com.zennorix

import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.zennorix.operations.ifNullLog

/**
 * Clicks the given view when the editor action key is pressed. The click happens only if the
 * condition holds and the text is non-empty, unless empty text is allowed.
 */
class OnEditorActionListenerPerformViewClick: TextView.OnEditorActionListener {
    private val view: View
    private var condition: Condition? = null
    /**
     * Defaults to false, so empty text blocks the click unless a constructor passes true.
     */
    private var isEditTextEmptyAllowed: Boolean = false

    constructor(view: View, condition: Condition?) {
        this.view = view
        this.condition = condition
    }

    constructor(view: View) {
        this.view = view
    }

    constructor(view: View, condition: Condition?, isEditTextEmptyAllowed: Boolean) {
        this.view = view
        this.condition = condition
        this.isEditTextEmptyAllowed = isEditTextEmptyAllowed
    }

    constructor(view: View, isEditTextEmptyAllowed: Boolean) {
        this.view = view
        this.isEditTextEmptyAllowed = isEditTextEmptyAllowed
    }

    /**
     * Called when an action is about to be performed.
     * @param textView The view that was clicked.
     * @param id       Identifier of the action.  This will be either the
     * identifier you supplied, or [EditorInfo.IME_NULL] if
     * being called due to the enter key being pressed. May be one of:
     *
     * * [EditorInfo.IME_ACTION_UNSPECIFIED]
     * * [EditorInfo.IME_ACTION_NONE]
     * * [EditorInfo.IME_ACTION_GO]
     * * [EditorInfo.IME_ACTION_SEARCH]
     * * [EditorInfo.IME_ACTION_SEND]
     * * [EditorInfo.IME_ACTION_NEXT]
     * * [EditorInfo.IME_ACTION_DONE]
     * * [EditorInfo.IME_ACTION_PREVIOUS]
     * @param event    If triggered by an enter key, this is the event;
     * otherwise, this is null.
     * @return Return true if you have consumed the action, else false.
     */
    override fun onEditorAction(textView: TextView, id: Int, event: KeyEvent?): Boolean {
        if (!isOkPressed(id, event)) return false
        val condition = this.condition
        // A null condition means there is no extra check.
        if (condition != null && !condition.isTrue()) {
            return false
        }
        if (!isEditTextEmptyAllowed && textView.length() == 0) {
            return false
        }
        // A disabled view is never clicked.
        if (!ifNullLog(view) && view.isEnabled) {
            view.performClick()
        }
        // Always false, even after a click, so the action is never consumed.
        return false
    }
}
