package com.elderex.hasantravels;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.billdesk.sdk.PaymentOptions;
import com.elderex.hasantravels.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server on the app's service address, with the process-wide AppState
 * emptied (Robolectric keeps static state between tests); AsyncTasks run at execute().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppState state = AppState.getInstance();
        state.setItinerary(null);
        state.setTripInfo(null);
        state.setFilter(null);
        state.setPassengerInfo(null);
        state.setSearchParams(null);
        state.setBookingDetails(null);
        state.setFare(null);
        state.setAccount(null);
    }

    @After
    public void stopServer() {
        PaymentOptions.setPaidForTests(false);
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that {@code from} asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
