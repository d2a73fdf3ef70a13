package com.elderex.hasantravels.task;

import android.os.AsyncTask;

import com.elderex.hasantravels.callbacks.StringListener;

/**
 * Callback hooks run in AsyncTask order: onTaskStarted on the main thread, runInBackground on a
 * worker thread, then onTaskFinished on the main thread.
 */
public class BackgroundTask extends AsyncTask<Void, Void, String> {

	private StringListener callback;
	private String message;
	
	public BackgroundTask(final StringListener callback, final String message)
	{
		this.callback = callback;
		this.message = message;
	}
	protected String runTask(Void... params) {
		callback.runInBackground(message);
		return message;
	}

	protected void postResult(final String result)
	{
		super.onPostExecute(result);
		callback.onTaskFinished(message);
	}
	
	@Override
	protected void onPreExecute(){
        super.onPreExecute();
        callback.onTaskStarted(message);
    }
	
	@Override
	protected String doInBackground(Void... params) {
		return runTask(params);
	}

	@Override
	protected void onPostExecute(String result) {
		postResult(result);
	}

}
