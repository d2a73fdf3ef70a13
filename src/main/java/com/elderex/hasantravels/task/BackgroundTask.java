/*
 * Runs one named job through a StringListener on the AsyncTask lifecycle. onTaskStarted runs on
 * the UI thread before the work, runInBackground runs on the worker thread, and onTaskFinished
 * runs back on the UI thread afterwards. The task name is both the argument to every callback and
 * the String result.
 */
package com.elderex.hasantravels.task;

import android.os.AsyncTask;

import com.elderex.hasantravels.callbacks.StringListener;

public class BackgroundTask extends AsyncTask<Void, Void, String> {

	private StringListener callback;
	private String taskName;
	
	public BackgroundTask(final StringListener callback, final String taskName)
	{
		this.callback = callback;
		this.taskName = taskName;
	}
	protected String runTask(Void... params) {
		callback.runInBackground(taskName);
		return taskName;
	}

	protected void postResult(final String result)
	{
		super.onPostExecute(result);
		callback.onTaskFinished(taskName);
	}
	
	@Override
	protected void onPreExecute(){
        super.onPreExecute();
        callback.onTaskStarted(taskName);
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
