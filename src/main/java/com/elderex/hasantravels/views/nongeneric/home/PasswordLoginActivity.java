/*
 * Signs in an agent or customer who has already picked an account type, by running three chained
 * SOAP calls: login, then profile, then routes. A button press or the keyboard's Done/Go action
 * calls attemptLogin, which starts a BackgroundTask named "TASK_LOGIN". runInBackground and
 * onTaskFinished both switch on that task name. Each web call leaves its raw reply in a response
 * field, and onTaskFinished parses it and, on success, starts the next task. agentId and authToken
 * are built while parsing the login reply and used by the later steps. The final step stores the
 * parsed RouteData in AppState and opens MainActivity.
 */
package com.elderex.hasantravels.views.nongeneric.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.model.entity.City;
import com.elderex.hasantravels.model.entity.Route;
import com.elderex.hasantravels.model.data.AgentProfile;
import com.elderex.hasantravels.model.data.CustomerProfile;
import com.elderex.hasantravels.model.data.RouteData;
import com.elderex.hasantravels.callbacks.ActionListener;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ConfirmDialog;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Activity to authenticate agents and customers, then fetch their profile and routes
 */
public class PasswordLoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, StringListener {

    private EditText passwordField;
    private ImageButton loginButton;
    private TextView titleView, logoutView;
    private LoadingDialog loadingDialog;
    /**
     * Raw replies, one per task, written by runInBackground and read by the matching
     * onTaskFinished branch. Each is reset to "" before its call, so an empty value there means
     * the call failed or returned a fault.
     */
    private String loginResponse, profileResponse, routesResponse;

    /**
     * Copied from the application in onCreate. "4" takes the agent parsing branch and "5" the
     * customer branch, and the value is sent as TransType in the login and profile requests.
     */
    private String transType;

    /**
     * Built from the parsed login reply and handed to the application as the session id only after
     * the profile call succeeds.
     */
    String authToken = "";
    /**
     * Set from the login reply (agent field 0 or customer field 7) and sent as AgentID in the
     * profile request, so it must be filled before "TASK_PROFILE" runs.
     */
    private String agentId = "";

    /**
     * Bind UI controls to the xml layout
     */
    private void bindViews() {
        passwordField = (EditText) findViewById(R.id.etPLPassword);       // Password edittext field
        loginButton = (ImageButton) findViewById(R.id.imgBtnPwdLogin);    // Login button
        titleView = (TextView) findViewById(R.id.tvPLTitle);
        logoutView = (TextView) findViewById(R.id.tvPLLogout);
    }

    /**
     * Show logout dialog that asks user to confirm whether to logout or not
     */
    private void showLogoutDialog() {
        // Create a confirm dialog and show
        ConfirmDialog dialog = new ConfirmDialog(PasswordLoginActivity.this, 2, "Alert", "Do you want to logout?", new ActionListener() {
            // Logging out clears the application session and the cached itinerary before going
            // back to MainActivity, so the next screen does not see stale profile or route data.
            @Override
            public void onPositive() {
                // Clear the application session
                ((HasanApplication) getApplication()).clearSession();
                AppState.getInstance().setItinerary((RouteData) null);
                // Finish this activity and move to the main screen
                Intent mainIntent = new Intent(PasswordLoginActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }

            @Override
            public void onNegative() {

            }
        });
        // The "No" choice goes through onNegative, which does nothing, so the user simply stays on
        // this screen.
        dialog.setPositiveText("Yes");
        dialog.setNeutralText("No");
        dialog.show();
    }

    /**
     * Finishing this activity after starting MainActivity removes the login screen from the back
     * stack.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * An empty password stops here with an inline error and focus on the field. A non-empty one
     * starts the login chain only when Utils.checkInternet allows it; otherwise nothing is sent
     * from this method.
     */
    private void attemptLogin() {
        // If password is blank then show proper error
        if (passwordField.getText().toString().length() == 0) {
            passwordField.setError(Utils.createRedText("Please enter password"));
            passwordField.requestFocus();
        }
        else {
            passwordField.setError(null);
            // Attempt login webservice call
            if(Utils.checkInternet(this)) {
                // The task name string is the key that runInBackground and onTaskFinished switch
                // on, so it must match their comparisons (case is ignored).
                new BackgroundTask(PasswordLoginActivity.this, "TASK_LOGIN").execute();
            }
        }
    }

    /**
     * A new dialog is created only when none is showing, so calls that overlap do not stack
     * several spinners.
     */
    private void showLoading() {
        if(loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
        }
    }

    /**
     * Nulling the reference lets the next showLoading create a fresh dialog. Each task hides the
     * spinner when it finishes, and the next task in the chain shows it again.
     */
    private void hideLoading() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onTaskStarted(String taskName) {
        showLoading();
    }

    /**
     * Runs one blocking SOAP request per task name and stores the reply text in that task's
     * response field. Parsing waits for onTaskFinished.
     */
    @Override
    public void runInBackground(String taskName) {
        // Make web service call and get the response string
        if(taskName.equalsIgnoreCase("TASK_LOGIN")) {
            String namespace = "http://tempuri.org/";
            String methodName = "WebLoginService";
            SoapObject soapRequest = new SoapObject(namespace, methodName);
            // The user name comes from the application, and only the password is read from this
            // screen.
            soapRequest.addProperty("TransType", transType);
            soapRequest.addProperty("Username", ((HasanApplication)getApplication()).getLoginName());
            soapRequest.addProperty("password", passwordField.getText().toString());
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 encodes the request in the form .NET SOAP services expect.
            // All three calls use this same setup.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(soapRequest);
            HttpTransportSE ht = new HttpTransportSE(getString(R.string.app_service_url));
            // Cleared before the call so that a fault, an exception or a missing reply all leave
            // an empty string, which onTaskFinished reports as a connection failure.
            loginResponse = "";
            try {
                // The SOAP action is the soapAction string resource with the method name appended.
                ht.call(getString(R.string.soapAction) + "WebLoginService", soapEnvelope);
                if(soapEnvelope.bodyIn instanceof SoapFault) {
                    // a fault reply is not read
                }
                else {
                    // The reply is read as a single primitive value, and its text is the
                    // backtick-delimited string parsed later.
                    SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();
                    loginResponse = result.toString();
                }
            }
            catch (Exception e) {
                Log.i("WS Error->", e.toString());
            }
        }
        // Make web service call and get the response string
        else if(taskName.equalsIgnoreCase("TASK_PROFILE")) {
            String namespace = "http://tempuri.org/";
            String methodName = "WebGetCustomerProfileService";
            SoapObject soapRequest = new SoapObject(namespace, methodName);
            soapRequest.addProperty("TransType", transType);
            // agentId must already be set by the login parsing in onTaskFinished, which starts
            // this task only after that parsing.
            soapRequest.addProperty("AgentID", agentId);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(soapRequest);
            HttpTransportSE ht = new HttpTransportSE(getString(R.string.app_service_url));
            // Reset for the same reason as loginResponse: an empty value afterwards marks failure.
            profileResponse = "";
            try {
                ht.call(getString(R.string.soapAction)+"WebGetCustomerProfileService", soapEnvelope);
                if(soapEnvelope.bodyIn instanceof SoapFault) {
                    // a fault reply is not read
                }
                else {
                    SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();
                    profileResponse = result.toString();
                }
            }
            catch (Exception e) {
                Log.i("WS Error->", e.toString());
            }
        }

        // Make web service call and get the response string
        else if(taskName.equalsIgnoreCase("TASK_GET_ROUTES")) {
            String namespace = "http://tempuri.org/";
            String methodName = "WebGetRoutesService";
            SoapObject soapRequest = new SoapObject(namespace, methodName);
            // This local reads the application's trans type, which the profile step has just set
            // from the field of the same name.
            String transType = ((HasanApplication)getApplication()).getTransType();
            // Sends the agent id for "4", the customer id for "5", and "0" for any other type.
            soapRequest.addProperty("AgentID", transType.equalsIgnoreCase("4") ? ((HasanApplication) getApplication()).getAgentId() :
                    (transType.equalsIgnoreCase("5") ? ((HasanApplication) getApplication()).getCustomerId() : "0"));
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(soapRequest);
            HttpTransportSE ht = new HttpTransportSE(getString(R.string.app_service_url));
            // Reset so that a failed routes call shows up as an empty reply.
            routesResponse = "";
            try {
                ht.call(getString(R.string.soapAction)+"WebGetRoutesService", soapEnvelope);
                if(soapEnvelope.bodyIn instanceof SoapFault) {
                    // a fault reply is not read
                }
                else {
                    SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();
                    routesResponse = result.toString();
                }
            }
            catch (Exception e) {
                Log.i("WS Error->", e.toString());
            }
        }

    }

    /**
     * Parses the reply for the finished task, and on success starts the next one: login, then
     * profile, then routes, then MainActivity. At each step a "1" status with a message shows that
     * message, and anything else shows the generic failure toast.
     */
    @Override
    public void onTaskFinished(String taskName) {
        if(taskName.equalsIgnoreCase("TASK_LOGIN")) {
            // If response is not blank then parse the response
            hideLoading();
            // Replies are split on a backtick: token 0 carries the status checked by
            // Utils.isResponseOk, and token 1 carries the data.
            if (!TextUtils.isEmpty(loginResponse)) {
                String[] tokens = Utils.splitString(loginResponse, "`");
                if (Utils.isResponseOk(tokens) && tokens.length > 1) {
                    // Customer data has "|"-separated sections: section 0 holds "~" fields for the
                    // profile, section 1 holds "^"-separated "id~name" cities, and section 2 holds
                    // the promo balance.
                    if (transType.equalsIgnoreCase("5")) {
                        CustomerProfile customer = new CustomerProfile();
                        String[] sections = Utils.splitString(tokens[1], "\\|");

                        if (sections.length > 0) {
                            // Each field is set only if present, so a short reply leaves the later
                            // profile fields unset instead of failing.
                            String[] fields = Utils.splitString(sections[0], "~");
                            if(fields.length > 0) customer.setId(fields[0]);
                            if(fields.length > 1) customer.setName(fields[1]);
                            if(fields.length > 2) customer.setCode(fields[2]);
                            if(fields.length > 3) customer.setPhone(fields[3]);
                            if(fields.length > 4) customer.setEmail(fields[4]);
                            if(fields.length > 5) customer.setAddress(fields[5]);
                            if(fields.length > 6) customer.setCity(fields[6]);
                            // For a customer, field 7 gives both the customer id and the agentId
                            // that the profile request sends.
                            if(fields.length > 7) { customer.setCustomerId(fields[7]); agentId = fields[7]; }
                            if(fields.length > 8) customer.setStatus(fields[8]);
                        }
                        // Entries that are blank, for example from a trailing "^", are skipped. An
                        // entry with only an id gets a City with no name.
                        ArrayList<City> cities = new ArrayList<City>();
                        if(sections.length > 1) {
                            String[] entries = Utils.splitString(sections[1], "\\^");
                            for(String entry : entries) {
                                if(!TextUtils.isEmpty(entry)) {
                                    City city = new City();
                                    String[] parts = Utils.splitString(entry, "~");
                                    if(parts.length > 0) city.setId(parts[0]);
                                    if(parts.length > 1) city.setName(parts[1]);
                                    cities.add(city);
                                }
                            }
                        }
                        customer.setCities(cities);
                        if(sections.length > 2) customer.setPromoBalance(sections[2]);

                        // Day and month are zero-padded to two digits, but hour, minute, second
                        // and millisecond are not. For example, hour 9, minute 7, second 3 and
                        // millisecond 45 append "97345" after the day, month and year digits.
                        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                        String month = String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.MONTH) + 1);
                        String day = String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                        String min = String.valueOf(Calendar.getInstance().get(Calendar.MINUTE));
                        String sec = String.valueOf(Calendar.getInstance().get(Calendar.SECOND));
                        String milli = String.valueOf(Calendar.getInstance().get(Calendar.MILLISECOND));

                        // Customer token layout: "C|code||id|name|timestamp|". Fields missing from
                        // the reply come through as whatever the CustomerProfile getters return.
                        authToken = "C|"+customer.getCode()+"||"+customer.getId()+"|"+customer.getName()+"|"+day+month+year+hour+min+sec+milli+"|";
                    }
                    else if(transType.equalsIgnoreCase("4")) {
                        AgentProfile agent = new AgentProfile();
                        // An agent reply has no sections: token 1 is one "~" list of id, name,
                        // code, phone and email.
                        String[] fields = Utils.splitString(tokens[1], "~");

                        // For an agent, field 0 gives both the agent id and the agentId used by
                        // the profile request.
                        if (fields.length > 0) { agent.setAgentId(fields[0]); agentId = fields[0]; }
                        if (fields.length > 1) agent.setName(fields[1]);
                        if (fields.length > 2) agent.setCode(fields[2]);
                        if (fields.length > 3) agent.setPhone(fields[3]);
                        if (fields.length > 4) agent.setEmail(fields[4]);

                        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                        String month = String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.MONTH) + 1);
                        String day = String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                        String min = String.valueOf(Calendar.getInstance().get(Calendar.MINUTE));
                        String sec = String.valueOf(Calendar.getInstance().get(Calendar.SECOND));
                        String milli = String.valueOf(Calendar.getInstance().get(Calendar.MILLISECOND));

                        // Agent token layout: "A|id||name|code|phone|timestamp|", with the same
                        // timestamp digits as the customer branch.
                        authToken = "A|"+agent.getAgentId()+"||"+agent.getName()+"|"+agent.getCode()+"|"+agent.getPhone()+"|"+day+month+year+hour+min+sec+milli+"|";
                    }

                    // The profile call is started for any accepted reply. With a trans type other
                    // than "4" or "5", agentId and authToken keep their earlier values.
                    new BackgroundTask(PasswordLoginActivity.this, "TASK_PROFILE").execute();
                    loginResponse = null;
                } else if (tokens.length > 1 && tokens[0] != null && tokens[0].equalsIgnoreCase("1")) {
                    String message = Utils.splitString(tokens[1], "\\|")[0];
                    ToastHelper.getInstance().showToast(PasswordLoginActivity.this, message, Toast.LENGTH_SHORT);
                } else {
                    // A rejected status with no message, or a reply with no data token, gets the
                    // generic failure toast.
                    ToastHelper.getInstance().showToast(PasswordLoginActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                }
                loginResponse = null;
            } else {
                ToastHelper.getInstance().showToast(PasswordLoginActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }
        }
        else if(taskName.equalsIgnoreCase("TASK_PROFILE")) {
            // Hides the loading dialog started for the profile call, so the routes task can show
            // its own.
            hideLoading();
            if(!TextUtils.isEmpty(profileResponse)) {
                String[] tokens = Utils.splitString(profileResponse, "`");
                // On success, the raw profile data, the trans type and the authToken built at
                // login are stored in the application. That is what turns the login into a
                // session, and it happens before the routes call reads the trans type back.
                if(Utils.isResponseOk(tokens) && tokens.length > 1) {
                    ((HasanApplication)getApplication()).setProfile(tokens[1]);
                    ((HasanApplication)getApplication()).setTransType(transType);

                    ((HasanApplication)getApplication()).setSessionId(authToken);

                    // The routes request depends on the trans type and ids now held by the
                    // application.
                    new BackgroundTask(PasswordLoginActivity.this, "TASK_GET_ROUTES").execute();
                }
                else if(tokens.length > 1 && tokens[0] != null && tokens[0].equalsIgnoreCase("1")) {
                    String message = Utils.splitString(tokens[1], "\\|")[0];
                    ToastHelper.getInstance().showToast(PasswordLoginActivity.this, message, Toast.LENGTH_SHORT);
                }
                else {
                    ToastHelper.getInstance().showToast(PasswordLoginActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                }
                profileResponse = null;
            }
            else {
                ToastHelper.getInstance().showToast(PasswordLoginActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }
        }

        else if(taskName.equalsIgnoreCase("TASK_GET_ROUTES")) {
            hideLoading();
            if(!TextUtils.isEmpty(routesResponse)) {
                // Route data has "|"-separated sections: origins, routes and states, each a "^"
                // list of "~" fields.
                RouteData itinerary = new RouteData();
                String[] tokens = Utils.splitString(routesResponse, "`");
                // The routes success check reads token 1 without the length test used in the other
                // two branches.
                if(Utils.isResponseOk(tokens)) {
                    // If response is not blank then parse the response
                    String[] sections = Utils.splitString(tokens[1], "\\|");
                    // Parsing origins
                    LinkedHashMap<String, String> origins = new LinkedHashMap<String, String>();
                    if(sections.length > 0) {
                        String[] entries = Utils.splitString(sections[0], "\\^");
                        for(String entry : entries) {
                            if(!TextUtils.isEmpty(entry)) {
                                String[] parts = Utils.splitString(entry, "~");
                                // Origins need both an id and a name, and an empty or "0" id is
                                // dropped. A repeated id keeps the name of its last entry, while
                                // its place in the map stays where it was first inserted.
                                if(parts.length > 1 && !TextUtils.isEmpty(parts[0]) && !parts[0].equals("0")) {
                                    origins.put(parts[0], parts[1]);
                                }
                            }
                        }
                        // The origins map is passed to Utils.sortMapByValue with a
                        // case-insensitive name comparator.
                        Utils.sortMapByValue(origins, new Comparator<String>() {
                            @Override
                            public int compare(String s, String s2) {
                                return s.compareToIgnoreCase(s2);
                            }
                        });
                    }
                    itinerary.setOrigins(origins);
                    // Parsing routes
                    ArrayList<Route> routes = new ArrayList<Route>();
                    // Each route is "originCode~destinationCode~destinationName". Missing trailing
                    // fields are left unset and the route is still added.
                    if(sections.length > 1) {
                        String[] entries = Utils.splitString(sections[1], "\\^");
                        for(String entry : entries) {
                            if(!TextUtils.isEmpty(entry)) {
                                Route route = new Route();
                                String[] parts = Utils.splitString(entry, "~");
                                if(parts.length > 0) route.setOriginCode(parts[0]);
                                if(parts.length > 1) route.setDestinationCode(parts[1]);
                                if(parts.length > 2) route.setDestinationName(parts[2]);
                                routes.add(route);
                            }
                        }
                    }
                    itinerary.setRoutes(routes);
                    // Parsing states
                    ArrayList<City> states = new ArrayList<City>();
                    // A state is added only when its id and, if present, its name are neither
                    // empty nor "0". For example, "0~Any" is skipped by the continue, while "12"
                    // alone is added with no name.
                    if(sections.length > 2) {
                        String[] entries = Utils.splitString(sections[2], "\\^");
                        for(String entry : entries) {
                            if(!TextUtils.isEmpty(entry)) {
                                City state = new City();
                                String[] parts = Utils.splitString(entry, "~");
                                if(parts.length > 0) {
                                    if(!TextUtils.isEmpty(parts[0]) && !parts[0].equals("0"))
                                        state.setId(parts[0]);
                                    else continue;
                                }
                                if(parts.length > 1) {
                                    if(!TextUtils.isEmpty(parts[1]) && !parts[1].equals("0"))
                                        state.setName(parts[1]);
                                    else continue;
                                }
                                states.add(state);
                            }
                        }
                    }
                    itinerary.setStates(states);

                    // The itinerary is shared through the AppState singleton, which logout clears
                    // again.
                    AppState.getInstance().setItinerary(itinerary);

                    // MainActivity is opened only after all three calls succeed. Any failure
                    // leaves the user here to retry.
                    goToMain();
                }
                else if(tokens.length > 1 && tokens[0] != null && tokens[0].equalsIgnoreCase("1")) {
                    // The "1" status message handling is the same as in the login and profile
                    // branches.
                    String message = Utils.splitString(tokens[1], "\\|")[0];
                    ToastHelper.getInstance().showToast(PasswordLoginActivity.this, message, Toast.LENGTH_SHORT);
                }
                else {
                    ToastHelper.getInstance().showToast(PasswordLoginActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                }
                routesResponse = null;
            }
            else {
                ToastHelper.getInstance().showToast(PasswordLoginActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Supplies this screen's layout to BaseActivity.
        return R.layout.activity_password_login;
    }

    /**
     * Back never just closes this screen. It always asks whether to log out, and leaving goes
     * through clearing the session.
     */
    @Override
    public void onBackPressed() {
        // User pressed back, then show logout dialog
        showLogoutDialog();
    }

    @Override
    public void onClick(View view) {
        // Do login processing when login button is clicked
        if(view.getId() == R.id.imgBtnPwdLogin) {
            attemptLogin();
        }
        // Both checks run separately, so each clickable view gets its own action.
        if(view.getId() == R.id.tvPLLogout) showLogoutDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViewById finds nothing until the layout is set, so bindViews comes after
        // super.onCreate.
        super.onCreate(savedInstanceState);
        bindViews();                // Bind to the views
        loginButton.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        passwordField.setOnEditorActionListener(this);

        // The title shows the profile name for "4" and "Welcome " plus the profile id for "5". Any
        // other type goes straight to the logout prompt, because the login branches only parse
        // those two types.
        transType = ((HasanApplication)getApplication()).getTransType();
        if(transType.equalsIgnoreCase("4")) titleView.setText(((HasanApplication)getApplication()).getProfileName());
        else if(transType.equalsIgnoreCase("5")) titleView.setText("Welcome ".concat(((HasanApplication)getApplication()).getProfileId()));
        else showLogoutDialog();


    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Done and Go both submit and consume the event. Other editor actions return false and
        // keep their default handling.
        if(i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_GO) {
            attemptLogin();
            return true;
        }
        return false;
    }
}
