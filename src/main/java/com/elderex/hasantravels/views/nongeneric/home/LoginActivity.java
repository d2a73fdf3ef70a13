/*
 * Signs an agent or a customer in through three SOAP calls that run one after another, then
 * returns RESULT_OK to the activity that opened it. attemptLogin checks the two fields and starts
 * the login task. Each step's network work runs in runInBackground, and onTaskFinished parses the
 * reply and, on success, starts the next step: login, then profile, then routes. The steps pass
 * data through instance fields. loginType chooses agent ("4") or customer ("5"), agentId from the
 * login reply goes into the profile request, and loginSummary becomes the session id. The profile
 * step writes the session to the application object before the routes step reads it back, and the
 * parsed routes end up in AppState.
 */
package com.elderex.hasantravels.views.nongeneric.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.model.entity.City;
import com.elderex.hasantravels.model.entity.Route;
import com.elderex.hasantravels.model.data.AgentProfile;
import com.elderex.hasantravels.model.data.CustomerProfile;
import com.elderex.hasantravels.model.data.RouteData;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, StringListener {
    private EditText usernameInput, passwordInput;
    private TextInputLayout usernameLayout;
    private TextView agentTab, userTab, titleText, forgotPasswordLink, newUserLink;
    private Button loginButton;
    /**
     * Raw reply of the routes call. It is "" when the call fails or faults, and null once a
     * non-empty reply has been parsed.
     */
    private String routesResponse;

    private LoadingDialog loadingDialog;
    /**
     * Raw replies of the login and profile calls. They follow the same "" on failure, null after
     * parsing rule as routesResponse.
     */
    private String loginResponse, profileResponse;
    /**
     * "4" is the agent tab and "5" the customer tab. It is set by initLoginType and the tab
     * clicks, sent as TransType in the login and profile requests, and stored as the application's
     * trans type after the profile step.
     */
    private String loginType;
    /**
     * Pipe-separated record built from a parsed login reply and stored as the session id in the
     * profile step. It stays "" until a login reply parses.
     */
    String loginSummary = "";
    /**
     * Id sent as AgentID in the profile request. For an agent it is the first '~' field of the
     * login payload, and for a customer it is the eighth about-me field, the customer id. It stays
     * "" if the reply is too short to hold it.
     */
    private String agentId = "";
    /**
     * Part after the first '`' of the last accepted login reply, kept unparsed.
     */
    private String rawLoginData;

    /**
     * Must run before updateTabs, which reads these views. It sends clicks on the button, both
     * tabs and both links to onClick.
     */
    private void bindViews() {
        usernameInput = (EditText) findViewById(R.id.etMAUsername);
        usernameLayout = (TextInputLayout) findViewById(R.id.tlMAUsername);
        passwordInput = (EditText) findViewById(R.id.etMAPassword);
        loginButton = (Button) findViewById(R.id.btnMALogin);
        loginButton.setOnClickListener(this);
        agentTab = (TextView) findViewById(R.id.tvMAAgentTab);
        userTab = (TextView) findViewById(R.id.tvMAUserTab);
        titleText = (TextView) findViewById(R.id.tvMATitle);
        forgotPasswordLink = (TextView) findViewById(R.id.tvMAForgotPass);
        newUserLink = (TextView) findViewById(R.id.tvMANewUser);
        agentTab.setOnClickListener(this);
        userTab.setOnClickListener(this);
        forgotPasswordLink.setOnClickListener(this);
        newUserLink.setOnClickListener(this);
    }

    /**
     * The screen opens on the customer tab.
     */
    private void initLoginType() {
        loginType = "5";
        updateTabs();
    }

    /**
     * Checks the username first and the password second, so only the first empty field gets an
     * error and focus. The login task starts only when the type is "4" or "5" and
     * Utils.checkInternet returns true.
     */
    private void attemptLogin() {
        // check username
        if (usernameInput.getText().toString().length() == 0) {
            usernameInput.setError(Utils.createRedText("Please enter username"));
            usernameInput.requestFocus();
        } else {
            // Removes an error left by an earlier attempt once the field is filled.
            usernameInput.setError(null);
            // check password
            if (passwordInput.getText().toString().length() == 0) {
                passwordInput.setError(Utils.createRedText("Please enter password"));
                passwordInput.requestFocus();
            } else {
                passwordInput.setError(null);
                // valid inputs
                if(loginType.equalsIgnoreCase("4") || loginType.equalsIgnoreCase("5")) {
                    // check internet
                    if (Utils.checkInternet(this)) {
                        // async login task
                        new BackgroundTask(LoginActivity.this, "TASK_LOGIN").execute();
                    }
                } else {
                    ToastHelper.getInstance().showToast(this, "Please select Agent or User", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Selects one tab, sets the title and changes the username hint: "User Name" for agents,
     * "E-Mail ID" for customers. Any other loginType leaves the views as they are.
     */
    private void updateTabs() {
        if (loginType.equalsIgnoreCase("4")) {
            agentTab.setSelected(true);
            agentTab.setTextColor(Color.WHITE);
            userTab.setSelected(false);
            userTab.setTextColor(Color.WHITE);
            titleText.setText("Agent Login");
            usernameLayout.setHint("User Name");
        } else if (loginType.equalsIgnoreCase("5")) {
            agentTab.setSelected(false);
            agentTab.setTextColor(Color.WHITE);
            userTab.setSelected(true);
            userTab.setTextColor(Color.WHITE);
            titleText.setText("Customer Login");
            usernameLayout.setHint("E-Mail ID");
        }
    }

    /**
     * A call made while a dialog is showing keeps that dialog instead of creating a second one.
     */
    private void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
        }
    }

    /**
     * Setting the field to null lets the next showLoading build a fresh dialog.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Every step uses this same dialog. Each onTaskFinished branch hides it before parsing, so the
     * dialog closes and reopens between the login, profile and routes steps.
     */
    @Override
    public void onTaskStarted(String parameter) {
        showLoading();
    }

    @Override
    public void runInBackground(String parameter) {
        // Runs the network request for the step named by parameter. Each step stores its raw reply
        // in its own field, reset to "" first, so a failed or thrown call leaves an empty reply
        // for onTaskFinished to report.
        if (parameter.equalsIgnoreCase("TASK_LOGIN")) {
            SoapObject request = new SoapObject("http://tempuri.org/", "WebLoginService");
            // The login request carries the selected tab's type and the typed credentials as
            // entered, without trimming.
            request.addProperty("TransType", loginType);
            request.addProperty("Username", usernameInput.getText().toString());
            request.addProperty("password", passwordInput.getText().toString());
            // SOAP 1.1 envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Puts ksoap2 into its .NET compatibility mode for encoding the request; the other two
            // steps set it the same way.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            org.ksoap2.transport.HttpTransportSE androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(getString(R.string.app_service_url));
            loginResponse = "";
            try {
                // The SOAPAction is the configured prefix followed by the method name. The profile
                // and routes calls follow the same pattern.
                androidHttpTransport.call(getString(R.string.soapAction) + "WebLoginService", envelope);
                if (envelope.bodyIn instanceof org.ksoap2.SoapFault) {
                    // a fault reply is not read
                } else {
                    // A reply body that is not a primitive makes this cast throw. The catch below
                    // handles it and loginResponse stays "".
                    SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
                    loginResponse = resultString.toString();
                }
            } catch (Exception e) {
                // Errors are only logged. The empty reply is what tells onTaskFinished that the
                // step failed.
                Log.i("WS Error->", e.toString());
            }
        } else if(parameter.equalsIgnoreCase("TASK_PROFILE")) {
            SoapObject request = new SoapObject("http://tempuri.org/", "WebGetCustomerProfileService");
            request.addProperty("TransType", loginType);
            // agentId was filled when the login reply was parsed. For a customer it holds the
            // customer id.
            request.addProperty("AgentID", agentId);
            // SOAP 1.1 envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            org.ksoap2.transport.HttpTransportSE androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(getString(R.string.app_service_url));
            profileResponse = "";
            try {
                androidHttpTransport.call(getString(R.string.soapAction) + "WebGetCustomerProfileService", envelope);
                if (envelope.bodyIn instanceof org.ksoap2.SoapFault) {
                    // a fault reply is not read
                } else {
                    SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
                    profileResponse = resultString.toString();
                }
            } catch (Exception e) {
                Log.i("WS Error->", e.toString());
            }
        } else if(parameter.equalsIgnoreCase("TASK_GET_ROUTES")) {
            SoapObject request = new SoapObject("http://tempuri.org/", "WebGetRoutesService");
            // Reads the type from the application object, which the profile step has just set, not
            // from loginType. Type "4" sends the agent id, "5" the customer id, and any other
            // value sends "0".
            String usertype = ((HasanApplication) getApplication()).getTransType();
            String userId = usertype.equalsIgnoreCase("4") ? ((HasanApplication) getApplication()).getAgentId() :
                    usertype.equalsIgnoreCase("5") ? ((HasanApplication) getApplication()).getCustomerId() : "0";
            request.addProperty("AgentID", userId);
            // SOAP 1.1 envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            org.ksoap2.transport.HttpTransportSE androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(getString(R.string.app_service_url));
            routesResponse = "";
            try {
                androidHttpTransport.call(getString(R.string.soapAction) + "WebGetRoutesService", envelope);
                if (envelope.bodyIn instanceof org.ksoap2.SoapFault) {
                    // a fault reply is not read
                } else {
                    SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
                    this.routesResponse = resultString.toString();
                }
            } catch (Exception e) {
                Log.i("WS Error->", e.toString());
            }
        }
    }

    @Override
    public void onTaskFinished(String parameter) {
        // Every branch follows one pattern. An empty reply shows a generic toast. Otherwise the
        // reply is split on '`'. An ok status parses the data and moves on. A first part of "1"
        // shows the server's message, which is the text before the first '|' of the second part.
        // Anything else shows the generic toast.
        if (parameter.equalsIgnoreCase("TASK_LOGIN")) {
            hideLoading();
            // TextUtils.isEmpty is also true for null, the value a reply is set to after it has
            // been parsed.
            if (!TextUtils.isEmpty(loginResponse)) {
                String[] outerList = Utils.splitString(loginResponse, "`");
                // The length check protects the outerList[1] reads below.
                if (Utils.isResponseOk(outerList) && outerList.length > 1) {
                    if(loginType.equalsIgnoreCase("5")) {
                        CustomerProfile customer = new CustomerProfile();
                        // The customer payload has '|' sections: about-me fields, a city list and
                        // a promo balance. For example, "Ann~555|1~X^2~Y|10" gives name Ann,
                        // mobile 555, two cities and promo balance 10.
                        String[] profileInfo = Utils.splitString(outerList[1], "\\|");
                        rawLoginData = outerList[1];
                        // Fields are set only when present, so a short reply leaves the later ones
                        // unset. The '~' order is name, mobile, email, gender, birth date,
                        // address, city, customer id, status.
                        if (profileInfo.length > 0) {
                            String[] aboutMe = Utils.splitString(profileInfo[0], "~");
                            if (aboutMe.length > 0) {
                                customer.setName(aboutMe[0]);
                            }
                            if (aboutMe.length > 1) {
                                customer.setMobile(aboutMe[1]);
                            }
                            if (aboutMe.length > 2) {
                                customer.setEmail(aboutMe[2]);
                            }
                            if (aboutMe.length > 3) {
                                customer.setGender(aboutMe[3]);
                            }
                            if (aboutMe.length > 4) {
                                customer.setDateOfBirth(aboutMe[4]);
                            }
                            if (aboutMe.length > 5) {
                                customer.setAddress(aboutMe[5]);
                            }
                            if (aboutMe.length > 6) {
                                customer.setCity(aboutMe[6]);
                            }
                            if (aboutMe.length > 7) {
                                customer.setCustomerId(aboutMe[7]);
                                // The customer id is copied into agentId because the profile
                                // request always sends agentId as AgentID.
                                agentId = aboutMe[7];
                            }
                            if (aboutMe.length > 8) {
                                customer.setStatus(aboutMe[8]);
                            }
                        }
                        ArrayList<City> cities = new ArrayList<>();
                        if (profileInfo.length > 1) {
                            String[] citiesList = Utils.splitString(profileInfo[1], "\\^");
                            for (String cityLoop : citiesList) {
                                // Empty entries, for example from "^^", are skipped. An entry with
                                // no '~' gives a city that has only an id.
                                if (!TextUtils.isEmpty(cityLoop)) {
                                    City city = new City();
                                    String[] cityInfo = Utils.splitString(cityLoop, "~");
                                    if (cityInfo.length > 0) {
                                        city.setId(cityInfo[0]);
                                    }
                                    if (cityInfo.length > 1) {
                                        city.setName(cityInfo[1]);
                                    }
                                    cities.add(city);
                                }
                            }
                        }
                        customer.setCities(cities);
                        if (profileInfo.length > 2) {
                            customer.setPromoBalance(profileInfo[2]);
                        }
                        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                        // Calendar.MONTH is zero-based, so 1 is added. Month and day are padded to
                        // two digits, but hour, minute, second and millisecond are not, so the
                        // stamp's length varies. At 9:07:03.045 the time part is "97345".
                        String month = String.format(Locale.US, "%02d", (Calendar.getInstance().get(Calendar.MONTH) + 1));
                        String day = String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                        String min = String.valueOf(Calendar.getInstance().get(Calendar.MINUTE));
                        String sec = String.valueOf(Calendar.getInstance().get(Calendar.SECOND));
                        String millisec = String.valueOf(Calendar.getInstance().get(Calendar.MILLISECOND));
                        // Customer record: "C|", email, an empty field, name, mobile, then the
                        // timestamp and a closing '|'.
                        loginSummary = "C|" + customer.getEmail() + "||" + customer.getName()
                                + "|" + customer.getMobile() + "|" + day + month + year + hour + min + sec + millisec + "|";
                    } else if(loginType.equalsIgnoreCase("4")) {
                        AgentProfile agent = new AgentProfile();
                        // The agent payload is one '~' list: id, name, mobile, email, balance.
                        // Missing trailing fields are left unset.
                        String[] profileInfo = Utils.splitString(outerList[1], "~");
                        rawLoginData = outerList[1];
                        if (profileInfo.length > 0) {
                            agent.setAgentId(profileInfo[0]);
                            agentId = profileInfo[0];
                        }
                        if (profileInfo.length > 1) {
                            agent.setName(profileInfo[1]);
                        }
                        if (profileInfo.length > 2) {
                            agent.setMobile(profileInfo[2]);
                        }
                        if (profileInfo.length > 3) {
                            agent.setEmail(profileInfo[3]);
                        }
                        if (profileInfo.length > 4) {
                            agent.setBalance(profileInfo[4]);
                        }
                        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                        String month = String.format(Locale.US, "%02d", (Calendar.getInstance().get(Calendar.MONTH) + 1));
                        String day = String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                        String min = String.valueOf(Calendar.getInstance().get(Calendar.MINUTE));
                        String sec = String.valueOf(Calendar.getInstance().get(Calendar.SECOND));
                        String millisec = String.valueOf(Calendar.getInstance().get(Calendar.MILLISECOND));
                        // Agent record: "A|", id, an empty field, name, mobile, email, then the
                        // timestamp and a closing '|'.
                        loginSummary = "A|" + agent.getAgentId() + "||" + agent.getName()
                                + "|" + agent.getMobile() + "|" + agent.getEmail() + "|" + day + month + year + hour + min + sec + millisec + "|";
                    }
                    // fetch the profile next
                    new BackgroundTask(LoginActivity.this, "TASK_PROFILE").execute();
                    this.loginResponse = null;
                } else if (outerList.length > 1 && outerList[0] != null && outerList[0].equalsIgnoreCase("1")) {
                    // With no '|' in the second part, the whole part becomes the message.
                    String[] innerList = Utils.splitString(outerList[1], "\\|");
                    String msg = innerList[0];
                    ToastHelper.getInstance().showToast(LoginActivity.this, msg, Toast.LENGTH_SHORT);
                } else {
                    // Also reached when the status is ok but there is no second part, because the
                    // first branch needs a length greater than 1.
                    ToastHelper.getInstance().showToast(LoginActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                }
                this.loginResponse = null;
            } else {
                ToastHelper.getInstance().showToast(LoginActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }
        } else if(parameter.equalsIgnoreCase("TASK_PROFILE")) {
            hideLoading();
            if (!TextUtils.isEmpty(profileResponse)) {
                String[] outerList = Utils.splitString(profileResponse, "`");
                // On success the step stores the raw profile, the trans type, loginSummary as the
                // session id and the typed username on the application object. The trans type has
                // to be stored before the routes task starts, because that task's runInBackground
                // reads it back from there.
                if (Utils.isResponseOk(outerList) && outerList.length > 1) {
                    ((HasanApplication) getApplication()).setProfile(outerList[1]);
                    ((HasanApplication) getApplication()).setTransType(loginType);
                    ((HasanApplication) getApplication()).setSessionId(loginSummary);
                    // save username
                    ((HasanApplication) getApplication()).setLoginName(this.usernameInput.getText().toString());
                    // fetch routes & places next
                    new BackgroundTask(LoginActivity.this, "TASK_GET_ROUTES").execute();
                } else if (outerList.length > 1 && outerList[0] != null && outerList[0].equalsIgnoreCase("1")) {
                    String[] innerList = Utils.splitString(outerList[1], "\\|");
                    String msg = innerList[0];
                    ToastHelper.getInstance().showToast(LoginActivity.this, msg, Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.getInstance().showToast(LoginActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                }
                // Clears the reply so a later profile result cannot reuse a stale one.
                this.profileResponse = null;
            } else {
                ToastHelper.getInstance().showToast(LoginActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }
        } else if(parameter.equalsIgnoreCase("TASK_GET_ROUTES")) {
            hideLoading();
            if (!TextUtils.isEmpty(this.routesResponse)) {
                RouteData itinerary = new RouteData();
                // Routes payload sections, split on '|': origins, routes, states.
                String[] outerList = Utils.splitString(this.routesResponse, "`");
                if (Utils.isResponseOk(outerList)) {
                    // Origins are '^'-separated id~name pairs. Ids that are empty or "0" are
                    // skipped. A repeated id overwrites the earlier name but keeps the earlier
                    // position in the LinkedHashMap.
                    String[] innerList = Utils.splitString(outerList[1], "\\|");
                    // LinkedHashMap keeps the parsed order of the ids until the sort below
                    // reorders them by name.
                    LinkedHashMap<String, String> origins = new LinkedHashMap<>();
                    if (innerList.length > 0) {
                        String[] originList = Utils.splitString(innerList[0], "\\^");
                        for (String origin : originList) {
                            if (!TextUtils.isEmpty(origin)) {
                                String[] originData = Utils.splitString(origin, "~");
                                if (originData.length > 1) {
                                    if (!TextUtils.isEmpty(originData[0]) && !originData[0].equals("0")) {
                                        origins.put(originData[0], originData[1]);
                                    }
                                }
                            }
                        }
                        // case-insensitive ordering
                        Utils.sortMapByValue(origins, new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return o1.compareToIgnoreCase(o2);
                            }
                        });
                    }
                    itinerary.setOrigins(origins);
                    ArrayList<Route> routes = new ArrayList<>();
                    if (innerList.length > 1) {
                        // Each route is a '^' entry of the form origin~destination~destination
                        // name.
                        String[] routeList = Utils.splitString(innerList[1], "\\^");
                        for (String routeStr : routeList) {
                            if (!TextUtils.isEmpty(routeStr)) {
                                Route route = new Route();
                                String[] routeData = Utils.splitString(routeStr, "~");
                                // A route is dropped when its origin or destination code is empty
                                // or "0". For example, "12~0~X" is skipped. "12" on its own is
                                // kept with only an origin, because the destination check needs at
                                // least two fields.
                                if (routeData.length > 0) {
                                    if (!TextUtils.isEmpty(routeData[0]) && !routeData[0].equals("0")) {
                                        route.setOriginCode(routeData[0]);
                                    } else {
                                        continue;
                                    }
                                }
                                if (routeData.length > 1) {
                                    if (!TextUtils.isEmpty(routeData[1]) && !routeData[1].equals("0")) {
                                        route.setDestinationCode(routeData[1]);
                                    } else {
                                        continue;
                                    }
                                }
                                if (routeData.length > 2) {
                                    // The destination name is optional. A two-field entry is added
                                    // without one.
                                    route.setDestinationName(routeData[2]);
                                }
                                routes.add(route);
                            }
                        }
                    }
                    itinerary.setRoutes(routes);
                    ArrayList<City> states = new ArrayList<>();
                    // States use the same '^'-separated id~name form as the login city
                    // list.
                    if (innerList.length > 2) {
                        String[] stateList = Utils.splitString(innerList[2], "\\^");
                        for (String item : stateList) {
                            if (!TextUtils.isEmpty(item)) {
                                City state = new City();
                                String[] data = Utils.splitString(item, "~");
                                if (data.length > 0) {
                                    // A state entry with no '~' keeps only its id, and an empty
                                    // entry is skipped.
                                    state.setId(data[0]);
                                }
                                if (data.length > 1) {
                                    state.setName(data[1]);
                                }
                                states.add(state);
                            }
                        }
                    }
                    itinerary.setStates(states);
                    // The parsed origins, routes and states go into the AppState singleton. The
                    // activity then ends with RESULT_OK.
                    AppState.getInstance().setItinerary(itinerary);
                    finishWithResult();
                } else if (outerList.length > 1 && outerList[0] != null && outerList[0].equalsIgnoreCase("1")) {
                    // The profile step has already written session fields to the application
                    // object, so every failure path of this step calls clearSession.
                    String[] innerList = Utils.splitString(outerList[1], "\\|");
                    String msg = innerList[0];
                    ToastHelper.getInstance().showToast(LoginActivity.this, msg, Toast.LENGTH_SHORT);
                    ((HasanApplication) getApplication()).clearSession();
                } else {
                    ToastHelper.getInstance().showToast(LoginActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                    ((HasanApplication) getApplication()).clearSession();
                }
                this.routesResponse = null;
            } else {
                ((HasanApplication) getApplication()).clearSession();
                // The empty-reply case clears the session the same way, then shows the generic
                // toast.
                ToastHelper.getInstance().showToast(LoginActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        // Layout resource handed to BaseActivity.
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnMALogin) {
            attemptLogin();
        } else if (v.getId() == R.id.tvMAAgentTab) {
            // Switching to the tab that is not selected clears both fields and focuses the
            // username. Clicking the tab that is already selected keeps the text. updateTabs runs
            // in both cases.
            if (!agentTab.isSelected()) {
                this.loginType = "4";
                usernameInput.requestFocus();
                usernameInput.setText("");
                passwordInput.setText("");
            }
            updateTabs();
        } else if (v.getId() == R.id.tvMAUserTab) {
            if (!userTab.isSelected()) {
                this.loginType = "5";
                usernameInput.requestFocus();
                usernameInput.setText("");
                passwordInput.setText("");
            }
            updateTabs();
        } else if (v.getId() == R.id.tvMAForgotPass) {
            // The forgot-password and new-user screens open on top without finishing this one, so
            // Back returns here.
            startActivity(new Intent(this, ForgotPassword.class));
        } else if (v.getId() == R.id.tvMANewUser) {
            startActivity(new Intent(this, NewUser.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar is set up before bindViews, and bindViews must come before initLoginType
        // because updateTabs uses the bound views.
        super.onCreate(savedInstanceState);

        // basic setup
        Toolbar toolbar = (Toolbar) findViewById(R.id.loginToolbar);
        setSupportActionBar(toolbar);

        // setup toolbar
        if (getSupportActionBar() != null) {
            ((TextView)toolbar.findViewById(R.id.baseToolBarTitle)).setText("Sign-In");
            // The up arrow reaches onOptionsItemSelected as android.R.id.home, which closes this
            // screen.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        bindViews();
        // Lets the keyboard's action key on the password field submit the form.
        passwordInput.setOnEditorActionListener(this);
        initLoginType();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        return true;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only GO and DONE submit. Other actions return false and are left to the default
        // handling.
        if (i == EditorInfo.IME_ACTION_GO || i == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Finishes without setResult, so the caller gets Android's default RESULT_CANCELED.
            finish();
        }
        // Returns true for every item, including ones not handled here.
        return true;
    }

    /**
     * Called only after the routes have been stored. The intent carries no extras, so the result
     * code is the only signal.
     */
    public void finishWithResult() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

}
