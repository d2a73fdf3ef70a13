/*
 * Robolectric tests that drive the account screens against a test server. They launch the main
 * screen, open login, registration, password and profile screens from the drawer, and then check
 * the header, drawer titles, toasts and app state. The static helpers run the activity lifecycle
 * by hand: opening a screen pauses and stops the main screen, and back restarts and resumes it,
 * passing on the login result. The other test classes reuse launch, menu and signedIn, and most
 * steps end in idle so queued background work finishes before the next assertion.
 */
package com.elderex.hasantravels;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.elderex.hasantravels.model.menu.NavMenuItem;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.views.generic.SideBarBaseActivity;
import com.elderex.hasantravels.views.nongeneric.home.ChangePasswordActivity;
import com.elderex.hasantravels.views.nongeneric.home.ForgotPassword;
import com.elderex.hasantravels.views.nongeneric.home.LoginActivity;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;
import com.elderex.hasantravels.views.nongeneric.home.NewUser;
import com.elderex.hasantravels.views.nongeneric.home.PasswordLoginActivity;
import com.elderex.hasantravels.views.nongeneric.home.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends ServerTestBase {

    /**
     * Builds MainActivity from a launcher intent and runs it to resumed with setup. The idle
     * afterwards lets the main screen's startup work finish before the caller asserts on it.
     */
    static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), MainActivity.class.getName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main;
    }

    /**
     * Reads the title of each top-level drawer group in adapter order. Child entries are left out,
     * so a check like contains("Logout") looks only at groups.
     */
    static List<String> menu(SideBarBaseActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.navMenu.getExpandableListAdapter().getGroupCount(); i++) {
            titles.add(((NavMenuItem) activity.navMenu.getExpandableListAdapter().getGroup(i)).getTitle());
        }
        return titles;
    }

    /** Taps a drawer entry; an opened screen pauses the main screen. */
    static <T extends Activity> T menu(ActivityController<MainActivity> main, String title, Class<T> opens) {
        entry(main.get(), title);
        // Entries such as Logout open no screen, so the main screen stays in front and is neither
        // paused nor stopped.
        if (opens == null) {
            return null;
        }
        T screen = next(main.get(), opens);
        // Stopping as well as pausing lets back drive the main screen through restart and resume
        // later, as when a covering screen closes.
        main.pause().stop();
        return screen;
    }

    /** The main screen comes back after {@code from} finished, with its result. */
    static void back(ActivityController<MainActivity> main, Activity from) {
        assertTrue(from.isFinishing());
        // Only the login screen's result is handed to the main screen, which is how a successful
        // sign-in reaches it; other screens just finish.
        if (from instanceof LoginActivity) {
            shadowOf(main.get()).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        }
        main.restart().resume();
        idle();
    }

    static void signIn(LoginActivity login, boolean agent, String user, String password) {
        if (agent) {
            // The agent tab is tapped before anything is typed, because switching tabs empties
            // both fields.
            click(login, R.id.tvMAAgentTab);
        }
        type(login, R.id.etMAUsername, user);
        type(login, R.id.etMAPassword, password);
        click(login, R.id.btnMALogin);
    }

    /**
     * Launches, opens My Account, signs in and returns, leaving the main screen resumed with the
     * given user signed in.
     */
    static ActivityController<MainActivity> signedIn(boolean agent, String user, String password) {
        ActivityController<MainActivity> main = launch();
        LoginActivity login = menu(main, "My Account", LoginActivity.class);
        signIn(login, agent, user, password);
        back(main, login);
        return main;
    }

    /** Ravi's old password is refused, the new one signs him in. */
    static void oldRefusedNewSignsIn(ActivityController<MainActivity> main, LoginActivity login, String password) {
        // The stale password is tried first on the same login screen. Because that attempt fails,
        // the screen stays open for the second attempt with the new password.
        signIn(login, false, "ravi@example.com", "ravi123");
        assertEquals("Invalid username or password", toast());
        type(login, R.id.etMAPassword, password);
        click(login, R.id.btnMALogin);
        back(main, login);
        assertEquals("Welcome Mr Ravi Kumar", header(main.get()));
    }

    static String header(Activity main) {
        // Returns null when the header block is hidden, so a null header means nobody is signed
        // in; otherwise it returns the first title line.
        return main.findViewById(R.id.rlSBTitleHeader).getVisibility() == View.VISIBLE ? text(main, R.id.tvSBUserTitle1) : null;
    }

    @Test
    public void signInAsCustomerAfterAWrongPassword() {
        ActivityController<MainActivity> main = launch();
        LoginActivity login = menu(main, "My Account", LoginActivity.class);
        signIn(login, false, "ravi@example.com", "wrong");
        assertEquals("Invalid username or password", toast());
        // A refused sign-in leaves the login screen open and the transaction type at the
        // signed-out value "6".
        assertFalse(login.isFinishing());
        assertEquals("6", app().getTransType());

        // Only the password is retyped; the username typed earlier stays in its field.
        type(login, R.id.etMAPassword, "ravi123");
        click(login, R.id.btnMALogin);
        back(main, login);
        assertEquals("Welcome Mr Ravi Kumar", header(main.get()));
        assertTrue(menu(main.get()).contains("Logout"));
    }

    @Test
    public void signInAsAgent() {
        ActivityController<MainActivity> main = signedIn(true, "agent1", "agent123");
        // An agent sign-in sets the transaction type to "4", and the header shows the agency name
        // instead of a welcome line.
        assertEquals("4", app().getTransType());
        assertEquals("Hasan Agency", header(main.get()));
        assertTrue(menu(main.get()).contains("Logout"));
    }

    @Test
    public void passwordScreenAtLaunchSignsInAgainOrLogsOut() {
        // A full sign-in whose main screen is then destroyed, so the next launch meets the stored
        // session.
        signedIn(true, "agent1", "agent123").pause().stop().destroy();

        MainActivity first = launch().get();
        PasswordLoginActivity screen = next(first, PasswordLoginActivity.class);
        // With a stored session, the launched main screen finishes itself and hands over to the
        // password screen, which shows the user's title.
        assertTrue(first.isFinishing());
        assertEquals("Hasan Agency", text(screen, R.id.tvPLTitle));
        type(screen, R.id.etPLPassword, "wrong");
        click(screen, R.id.imgBtnPwdLogin);
        assertEquals("Invalid username or password", toast());
        type(screen, R.id.etPLPassword, "agent123");
        click(screen, R.id.imgBtnPwdLogin);
        // The right password finishes the password screen and opens a fresh main screen that is
        // already signed in.
        assertTrue(screen.isFinishing());
        MainActivity main = next(screen, MainActivity.class);
        assertFalse(main.isFinishing());
        assertEquals("Hasan Agency", header(main));

        // A second launch meets the password screen again because the session survived; this time
        // the user logs out.
        screen = next(launch().get(), PasswordLoginActivity.class);
        click(screen, R.id.tvPLLogout);
        confirm("Do you want to logout?");
        assertEquals("6", app().getTransType());
        main = next(screen, MainActivity.class);
        assertEquals(null, header(main));
        assertTrue(menu(main).contains("Reprint/Cancel"));
    }

    @Test
    public void registerThenSignInAsTheNewCustomer() {
        ActivityController<MainActivity> main = launch();
        LoginActivity login = menu(main, "My Account", LoginActivity.class);
        click(login, R.id.tvMANewUser);
        NewUser form = next(login, NewUser.class);
        type(form, R.id.etNWEmail, "asha@example.com");
        type(form, R.id.etNWPass, "asha123");
        type(form, R.id.etNWConfPass, "asha123");
        ((Spinner) form.findViewById(R.id.spinnerNWTitle)).setSelection(2);
        type(form, R.id.etNWName, "Asha Devi");
        pickDate(form, R.id.tvProfDob, LocalDate.of(1995, 6, 15));
        // The picked date is shown as day/month/year with a two-digit day and month, so 15 June
        // 1995 becomes 15/06/1995.
        assertEquals("15/06/1995", text(form, R.id.tvProfDob));
        type(form, R.id.etNWAddress, "3 Lake Road");
        type(form, R.id.etNWCity, "Madurai");
        type(form, R.id.etNWPinCode, "625001");
        type(form, R.id.etNWPhoneNo, "9123400000");
        click(form, R.id.btnNWSubmit);
        confirm("Profile successfully created");
        // Registration only closes its form. Signing in is a separate step on the same login
        // screen, which stayed open underneath.
        assertTrue(form.isFinishing());

        signIn(login, false, "asha@example.com", "asha123");
        back(main, login);
        assertEquals("Welcome Ms Asha Devi", header(main.get()));
        ProfileActivity profile = menu(main, "My Account", ProfileActivity.class);
        assertTrue(((RadioButton) profile.findViewById(R.id.rbProfFemale)).isChecked());
        assertEquals("15/06/1995", text(profile, R.id.tvProfDob));
    }

    @Test
    public void forgottenPasswordIsSentAndSignsIn() {
        ActivityController<MainActivity> main = launch();
        LoginActivity login = menu(main, "My Account", LoginActivity.class);
        click(login, R.id.tvMAForgotPass);
        ForgotPassword forgot = next(login, ForgotPassword.class);
        type(forgot, R.id.etFPEmail, "ravi@example.com");
        click(forgot, R.id.btnFPSubmit);
        confirm("Your new password has been sent to your mobile number/E-mail");
        assertTrue(forgot.isFinishing());
        // The newest message in the server outbox is the one just sent, and it begins with the
        // recipient address.
        String sent = server.outbox().get(server.outbox().size() - 1);
        assertTrue(sent, sent.startsWith("To ravi@example.com"));

        // The new password is taken as the last space-separated word of that message.
        oldRefusedNewSignsIn(main, login, sent.substring(sent.lastIndexOf(' ') + 1));
    }

    @Test
    public void changedPasswordSignsInAndTheOldIsRefused() {
        ActivityController<MainActivity> main = signedIn(false, "ravi@example.com", "ravi123");
        ChangePasswordActivity change = menu(main, "Change Password", ChangePasswordActivity.class);
        type(change, R.id.etCPOldPassword, "ravi123");
        type(change, R.id.etCPNewPassword, "ravi456");
        type(change, R.id.etCPConfirmPassword, "ravi456");
        click(change, R.id.btnCPSubmit);
        assertEquals("Password changed successfully", toast());
        // A successful change empties the old-password field.
        assertEquals("", text(change, R.id.etCPOldPassword));
        change.onBackPressed();
        back(main, change);

        // Passing null means Logout opens no screen; confirm then answers its dialog.
        menu(main, "Logout", null);
        confirm("Do you want to logout?");
        LoginActivity login = menu(main, "My Account", LoginActivity.class);
        oldRefusedNewSignsIn(main, login, "ravi456");
    }

    @Test
    public void profileShownAndUpdated() {
        ActivityController<MainActivity> main = signedIn(false, "ravi@example.com", "ravi123");
        ProfileActivity profile = menu(main, "My Account", ProfileActivity.class);
        assertEquals("Mr Ravi Kumar", text(profile, R.id.etProfName));
        assertEquals("12 Main St", text(profile, R.id.etProfAddr1));
        assertEquals("05/03/1990", text(profile, R.id.tvProfDob));
        assertEquals("9876543210", text(profile, R.id.etMobile));
        // The city and state spinners are preselected from the stored profile.
        assertEquals("Chennai", ((Spinner) profile.findViewById(R.id.spinneretProfCity)).getSelectedItem());
        assertEquals("Tamil Nadu", ((Spinner) profile.findViewById(R.id.spinneretProfState)).getSelectedItem());

        type(profile, R.id.etProfAddr1, "7 Lake View");
        type(profile, R.id.etMobile, "9000000001");
        ((Spinner) profile.findViewById(R.id.spinneretProfCity)).setSelection(2);
        // Lets work triggered by the city selection settle before the update is submitted.
        idle();
        click(profile, R.id.btnProfUpdate);
        assertEquals("Profile Updated", toast());

        profile.onBackPressed();
        back(main, profile);
        ProfileActivity again = menu(main, "My Account", ProfileActivity.class);
        assertEquals("7 Lake View", text(again, R.id.etProfAddr1));
        assertEquals("9000000001", text(again, R.id.etMobile));
        // The city is compared by the item at position 2 of the first profile's spinner, so the
        // check does not depend on how the city list is ordered.
        assertEquals(((Spinner) profile.findViewById(R.id.spinneretProfCity)).getItemAtPosition(2),
                ((Spinner) again.findViewById(R.id.spinneretProfCity)).getSelectedItem());
    }

    @Test
    public void logoutFromTheDrawer() {
        ActivityController<MainActivity> main = signedIn(true, "agent1", "agent123");
        // Kept so the test can show that logout replaces the itinerary object instead of keeping
        // the signed-in one.
        Object routes = AppState.getInstance().getItinerary();
        menu(main, "Logout", null);
        confirm("Do you want to logout?");
        assertEquals("6", app().getTransType());
        assertEquals("", app().getSessionId());
        assertEquals(null, header(main.get()));
        assertFalse(menu(main.get()).contains("Logout"));
        assertTrue(menu(main.get()).contains("Reprint/Cancel"));
        // After logout the itinerary is a different object, and it is still not null.
        assertNotSame(routes, AppState.getInstance().getItinerary());
        assertNotNull(AppState.getInstance().getItinerary());
    }
}
