/*
 * Builds a title-free, transparent dialog holding only a spinner, shows it and hands it back; the
 * caller owns dismissing it.
 */
package com.brinedex.appdroid.tools.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinning progress wheel on a clear dialog, shown while a request runs. show returns the
 * dialog already shown; callers dismiss it and show it again for later requests.
 */
public class LoadingDialogs {

    public static Dialog show(Context context) {
        Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because window features
        // can't change once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps don't close it, but back still can, since setCancelable is left at its
        // default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
