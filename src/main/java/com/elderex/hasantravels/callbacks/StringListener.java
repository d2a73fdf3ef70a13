package com.elderex.hasantravels.callbacks;

/**
 * Receives the name of a BackgroundTask at each of its three stages.
 */
public interface StringListener {
    void onTaskStarted(String taskName);
    void runInBackground(String taskName);
    void onTaskFinished(String taskName);
}
