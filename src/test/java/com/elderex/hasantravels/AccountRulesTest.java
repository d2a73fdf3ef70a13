/*
 * Robolectric tests of what the account screens refuse. They cover the sign-in form's field checks
 * and tab switch, the registration form's checks in the order it applies them, ending with the
 * server's refusal, and the password screen's handling of a failed follow-up request. They reuse
 * the launch, menu and signedIn helpers from AccountJobsTest.
 */
package com.elderex.hasantravels;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.elderex.hasantravels.views.nongeneric.home.LoginActivity;
import com.elderex.hasantravels.views.nongeneric.home.NewUser;
import com.elderex.hasantravels.views.nongeneric.home.PasswordLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.elderex.hasantravels.AccountJobsTest.launch;
import static com.elderex.hasantravels.AccountJobsTest.menu;
import static com.elderex.hasantravels.AccountJobsTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class AccountRulesTest extends ServerTestBase {

    @Test
    public void signInFormChecksAndTabSwitch() {
        LoginActivity login = menu(launch(), "My Account", LoginActivity.class);
        assertEquals("Customer Login", text(login, R.id.tvMATitle));
        click(login, R.id.btnMALogin);
        assertEquals("Please enter username", error(login, R.id.etMAUsername));
        type(login, R.id.etMAUsername, "agent1");
        click(login, R.id.btnMALogin);
        // Filling the username clears its error, and the next empty field, the password, is
        // reported instead.
        assertNull(error(login, R.id.etMAUsername));
        assertEquals("Please enter password", error(login, R.id.etMAPassword));
        type(login, R.id.etMAPassword, "agent123");
        // Switching to the agent tab retitles the form and empties both fields, but it leaves the
        // transaction type unchanged.
        click(login, R.id.tvMAAgentTab);
        assertEquals("Agent Login", text(login, R.id.tvMATitle));
        assertEquals("", text(login, R.id.etMAUsername));
        assertEquals("", text(login, R.id.etMAPassword));
        assertEquals("6", app().getTransType());
    }

    @Test
    public void registrationFormChecksThenServerRefusal() {
        LoginActivity login = menu(launch(), "My Account", LoginActivity.class);
        click(login, R.id.tvMANewUser);
        NewUser form = next(login, NewUser.class);
        click(form, R.id.btnNWSubmit);
        assertEquals("Please Enter Email ID", error(form, R.id.etNWEmail));
        type(form, R.id.etNWEmail, "ravi.example.com");
        click(form, R.id.btnNWSubmit);
        assertEquals("Email ID Not Valid", error(form, R.id.etNWEmail));
        type(form, R.id.etNWEmail, "ravi@example.com");
        type(form, R.id.etNWPass, "ravi999");
        type(form, R.id.etNWConfPass, "ravi998");
        click(form, R.id.btnNWSubmit);
        // A valid email clears its error, and the mismatch between password and confirmation is
        // the next check reported.
        assertNull(error(form, R.id.etNWEmail));
        assertEquals("Confirm password not matching", error(form, R.id.etNWConfPass));
        type(form, R.id.etNWConfPass, "ravi999");
        type(form, R.id.etNWName, "Ravi");
        click(form, R.id.btnNWSubmit);
        // The date of birth, still unset, is reported by a toast instead of a field error.
        assertEquals("Enter valid date of birth", toast());

        click(form, R.id.tvProfDob);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(form, R.id.btnNWSubmit);
        assertEquals("Please Enter Address", error(form, R.id.etNWAddress));
        type(form, R.id.etNWAddress, "1 Road");
        type(form, R.id.etNWCity, "Chennai");
        type(form, R.id.etNWPinCode, "600001");
        type(form, R.id.etNWPhoneNo, "9876543211");
        click(form, R.id.btnNWSubmit);
        // All local checks pass, so the request reaches the server, which refuses an address
        // already registered; the form stays open.
        assertEquals("Email ID already registered", toast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void passwordScreenHidesItsLoadingWhenRoutesFail() {
        // Leaves a stored customer session behind, so the next launch opens the password screen.
        signedIn(false, "ravi@example.com", "ravi123").pause().stop().destroy();
        PasswordLoginActivity screen = next(launch().get(), PasswordLoginActivity.class);
        assertEquals("Welcome Mr Ravi Kumar", text(screen, R.id.tvPLTitle));
        int[] calls = {0};
        // Counts background tasks and stops the server just before the third one runs, so the
        // first two succeed and the third fails to connect.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (++calls[0] == 3) {
                server.stop();
            }
            task.run();
        });
        type(screen, R.id.etPLPassword, "ravi123");
        click(screen, R.id.imgBtnPwdLogin);
        // Exactly three tasks ran, so the failure started no further request.
        assertEquals(3, calls[0]);
        assertEquals("No response or Connection failed. Please try again!", toast());
        // The loading dialog shown for the request is dismissed on failure, and the screen stays
        // open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
