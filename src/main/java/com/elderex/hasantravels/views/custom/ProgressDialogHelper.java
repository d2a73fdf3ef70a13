/*
 * Builds, shows and returns a non-cancelable, untitled spinner LoadingDialog, centred with the
 * background dimmed, so callers get a dialog that is already visible and must dismiss it
 * themselves.
 */
package com.elderex.hasantravels.views.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.elderex.hasantravels.R;
import com.elderex.hasantravels.views.generic.LoadingDialog;

public class ProgressDialogHelper {

	public static LoadingDialog createProgressDialog(Context context,
			String message) {
		// A plain dialog is made first so something is still returned if the styled constructor
		// throws; an exception after that is printed and the partly configured styled dialog is
		// returned.
		LoadingDialog progressDialog = new LoadingDialog(context);
		try {
			progressDialog = new LoadingDialog(context, R.style.ProgressDialog);
			progressDialog.setMessage(message);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			Window window = progressDialog.getWindow();

		    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		    window.setGravity(Gravity.CENTER);

			// Shown before the dim settings are applied; FLAG_DIM_BEHIND is added to the window's
			// existing flags.
			progressDialog.show();
			
			WindowManager.LayoutParams lp = window.getAttributes();
		    // dimAmount runs from 0 for no dimming to 1 for fully dark.
		    lp.dimAmount=0.7f;
		    lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		    progressDialog.getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progressDialog;
	}

}
