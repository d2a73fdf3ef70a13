/*
 * Progress dialog subclass that only forwards its two constructors, with or without a theme, to
 * ProgressDialog.
 */
package com.elderex.hasantravels.views.generic;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }
}
