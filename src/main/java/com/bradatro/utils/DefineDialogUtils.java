package com.bradatro.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.Window;

/**
 * Dialogs made from a layout; the caller finds the views in it and shows it.
 */
public class DefineDialogUtils {

    public static Dialog createDialog(Context context, @LayoutRes int layoutId) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        return dialog;
    }
}
