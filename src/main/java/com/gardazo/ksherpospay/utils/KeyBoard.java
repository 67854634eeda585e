/*
 * Opens the soft keyboard on a given field: focus is requested first because showSoftInput acts on
 * the focused view, and a missing input service is skipped.
 */
package com.gardazo.ksherpospay.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoard {

    public static void show(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
