/*
 * Shared helper that shows one toast at a time: each later call cancels the previous call's toast
 * before showing the new one, so quick messages replace each other instead of queueing.
 */
package com.elderex.hasantravels.views.custom;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	private Toast toast;
	
	private static final ToastHelper instance = new ToastHelper();
	
	private ToastHelper()
	{
		
	}
	
	public static ToastHelper getInstance()
	{
		return instance;
	}
	
	public void showToast(Context context, String message, int duration)
	{
		if(toast == null)
		{
			toast = Toast.makeText(context, message, duration);
			toast.show();
		}else
		{
			toast.cancel();
			toast = Toast.makeText(context, message, duration);
			toast.show();
		}
	}
}
