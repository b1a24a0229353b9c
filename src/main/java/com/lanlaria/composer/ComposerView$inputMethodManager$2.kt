package com.lanlaria.composer

import android.content.Context
import android.view.inputmethod.InputMethodManager

internal class InputMethodManagerProvider(private val context: Context) : () -> InputMethodManager? {
    /**
     * Resolves the system input method service; the result may be null, so callers use safe calls.
     */
    override fun invoke(): InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
}
