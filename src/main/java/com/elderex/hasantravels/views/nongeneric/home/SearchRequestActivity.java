/*
 * Lets a user request seats on a trip chosen on an earlier screen. onCreate reads the trip details
 * from the launching Intent, shows them and offers a seat count of 1 to 5. Submit checks the form
 * fields one at a time and starts the request task only when all of them pass and a connection is
 * available. The loading dialog brackets the task, shown in onTaskStarted and hidden in
 * onTaskFinished, and the reply text decides which toast appears and whether the screen closes.
 */
package com.elderex.hasantravels.views.nongeneric.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.LoadingDialog;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Screen for requesting a ticket on a chosen trip. It runs BackgroundTask under the name
 * "TASK_SEARCH_REQUEST". The call is made in runInBackground, which leaves the reply in
 * serverResponse, and onTaskFinished reads it from there.
 */
public class SearchRequestActivity extends BaseActivity implements View.OnClickListener,
        StringListener {
    private TextView tripNameView,
            dateView,
            busTimeView,
            busTypeView;
    private EditText passNameInput,
            emailInput,
            phoneInput,
            remarksInput;
    private Spinner seatSpinner;
    private Button submitButton,
            cancelButton;
    /**
     * These are filled from the launching Intent in onCreate and sent as-is in the request. The
     * city names are used only for display; only the codes reach the service.
     */
    private String tripId, originCode, destinationCode, travelDate;
    /**
     * At most one dialog is referenced at a time. The field is null whenever no dialog is in use.
     */
    private LoadingDialog loadingDialog;
    private ImageView homeImage;
    /**
     * Hands the reply from runInBackground to onTaskFinished. It is emptied before each
     * call and after each read, so an old reply is never shown again.
     */
    private String serverResponse;

    /**
     * This must run before onCreate attaches listeners or sets text, because every view field is
     * null until then.
     */
    private void findViews() {
        tripNameView = (TextView) findViewById(R.id.tvRequestTripName);
        dateView = (TextView) findViewById(R.id.tvRequestDate);
        busTimeView = (TextView) findViewById(R.id.tvRequestBusTime);
        busTypeView = (TextView) findViewById(R.id.tvRequestBusType);
        passNameInput = (EditText) findViewById(R.id.etRequestPassName);
        emailInput = (EditText) findViewById(R.id.etRequestPassEmail);
        phoneInput = (EditText) findViewById(R.id.etRequestPassPhoneNo);
        remarksInput = (EditText) findViewById(R.id.etRequestPassRemarks);
        seatSpinner = (Spinner) findViewById(R.id.spinnerRequestSeat);
        submitButton = (Button) findViewById(R.id.btnRequestSubmit);
        cancelButton = (Button) findViewById(R.id.btnRequestCancel);
        homeImage = (ImageView) findViewById(R.id.imgHome);
    }

    private void showLoading() {
        // A new dialog is created only when none is held or the held one is no longer showing.
        // Repeated starts therefore do not stack visible dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialogHelper
                    .createProgressDialog(this, "Loading...");
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // The reference is cleared so that the next showLoading builds a fresh dialog instead
            // of reusing a dismissed one.
            loadingDialog = null;
        }
    }

    @Override
    public void onTaskStarted(final String task) {
        showLoading();
    }

    @Override
    public void runInBackground(final String task) {
        // Any other task name is ignored, and serverResponse keeps its last value.
        if (task.equalsIgnoreCase("TASK_SEARCH_REQUEST")) {

            String NAMESPACE = "http://tempuri.org/";
            String URL = getString(R.string.app_service_url);
            String SOAP_ACTION = getString(R.string.soapAction);
            SoapObject request = new SoapObject(NAMESPACE, "WebGetSearchRequestDetailsService");

            // The spinner holds the strings "1" to "5", so the selected item is sent as text, for
            // example "3".
            String seatCount = String.valueOf(seatSpinner.getSelectedItem());
            request.addProperty("Origin", originCode);
            request.addProperty("Destination", destinationCode);
            request.addProperty("TripID", tripId);
            request.addProperty("TotSeats", seatCount);
            request.addProperty("ContactNo", phoneInput.getText().toString());
            request.addProperty("ContactName", passNameInput.getText().toString());
            request.addProperty("MailID", emailInput.getText().toString());
            request.addProperty("RequestRemarks", remarksInput.getText().toString());

            // The reference is "0" unless the application's transaction type is "5", in which case
            // the stored customer id is sent instead.
            String userRefId = "0";
            if (((HasanApplication) getApplication()).getTransType().equalsIgnoreCase("5")) {
                userRefId = ((HasanApplication) getApplication()).getCustomerId();
            }

            request.addProperty("UserRefID", userRefId);
            request.addProperty("TravelDate", travelDate);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // This makes ksoap2 follow .NET conventions when it encodes the request for the
            // service.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            // The reply is cleared before the call, so a fault, an exception or a non-primitive
            // reply all leave it empty for onTaskFinished.
            serverResponse = "";
            try {
                // The SOAP action is the configured prefix with the method name appended, for
                // example prefix plus "WebGetSearchRequestDetailsService".
                androidHttpTransport.call(SOAP_ACTION.concat("WebGetSearchRequestDetailsService"),
                        envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    // a fault reply is not read
                } else {
                    // If the response is not a SoapPrimitive, the cast throws. The exception is
                    // caught below, and serverResponse stays empty.
                    SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                    serverResponse = result.toString();
                }

            } catch (Exception exception) {
                // Errors are only logged; the user sees the generic failure toast in
                // onTaskFinished.
                Log.i("WS Error->", exception.toString());
            }
        }
    }

    @Override
    public void onTaskFinished(final String task) {
        if (task.equalsIgnoreCase("TASK_SEARCH_REQUEST")) {
            hideLoading();
            // The reply is split on backticks. In the success branch, the second part is split on
            // "~". For example, a second part of "x~Posted" shows "Posted", while a second part
            // with no "~" shows the default message.
            String[] response = Utils.splitString(serverResponse, "`");
            if (Utils.isResponseOk(response) &&
                    response.length > 1) {
                String[] replyFields = Utils.splitString(response[1], "~");
                String msg = replyFields.length > 1 ? replyFields[1] : "Request has been successfully posted";
                ToastHelper.getInstance().showToast(this, msg, Toast.LENGTH_SHORT);
                // Only the success path closes the screen. The other paths keep the filled form so
                // the user can retry.
                finish();
            } else if (response.length > 1 && response[0] != null &&
                    response[0].equalsIgnoreCase("1")) {
                String[] msgArray = Utils.splitString(response[1], "\\|");
                String msg = msgArray[0];
                ToastHelper.getInstance().showToast(this, msg, Toast.LENGTH_SHORT);
            } else {
                ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!",
                        Toast.LENGTH_SHORT);
            }
            // The reply is cleared after it is read, whichever branch ran.
            serverResponse = "";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_request;
    }

    @Override
    public void onClick(View v) {
        // The checks run in a fixed order: name filled, email filled, email valid, phone filled,
        // phone valid, remarks filled. The first failure shows an error on that field, moves focus
        // there and stops. Each field that passes has its earlier error cleared, so only one field
        // shows an error at a time.
        if (v.getId() == R.id.btnRequestSubmit) {
            if (TextUtils.isEmpty(passNameInput.getText().toString())) {
                passNameInput.setError(Utils.createRedText(
                        "Please Enter Name"));
                passNameInput.requestFocus();
            } else {
                passNameInput.setError(null);
                if (TextUtils.isEmpty(emailInput.getText().toString())) {
                    emailInput.setError(Utils.createRedText(
                            "Please Enter E-Mail"));
                    emailInput.requestFocus();
                } else {
                    emailInput.setError(null);
                    if (!Utils.isValidEmail(emailInput.getText().toString())) {
                        emailInput.setError(Utils.createRedText(
                                "Please Enter Valid E-Mail"));
                        emailInput.requestFocus();
                    } else {
                        emailInput.setError(null);
                        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                            phoneInput.setError(Utils.createRedText(
                                    "Please Enter Phone Number"));
                            phoneInput.requestFocus();
                        } else {
                            phoneInput.setError(null);
                            if (!Utils.isValidMobile(phoneInput.getText().toString())) {
                                phoneInput.setError(Utils.createRedText(
                                        "Please Enter Valid Mobile Number"));
                                phoneInput.requestFocus();
                            } else {
                                phoneInput.setError(null);
                                if (TextUtils.isEmpty(remarksInput.getText().toString())) {
                                    remarksInput.setError(Utils.createRedText(
                                            "Please Enter Remarks"));
                                    remarksInput.requestFocus();
                                } else {
                                    remarksInput.setError(null);
                                    // With no connection, no task is started and the form stays as
                                    // it is.
                                    if (Utils.checkInternet(this)) {
                                        BackgroundTask backgroundTask = new BackgroundTask(this,
                                                "TASK_SEARCH_REQUEST");
                                        backgroundTask.execute();
                                    }
                                }
                            }
                        }

                    }
                }

            }
        } else if (v.getId() == R.id.btnRequestCancel) {
            finish();
        } else if (v.getId() == R.id.imgHome) {
            Intent intentHome = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity forward and removes the activities above
            // it, including this one.
            intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The inherited navigatingHome flag is set before the home screen is started.
            navigatingHome = true;
            startActivity(intentHome);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.requestToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            ((TextView) toolbar.findViewById(R.id.baseToolBarTitle))
                    .setText("Request Ticket");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        findViews();
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        homeImage.setOnClickListener(this);
        Intent intent = getIntent();
        tripId = intent.getStringExtra("selectedTripID");
        String selectedFromCity = intent.getStringExtra("selectedFromCity");
        originCode = intent.getStringExtra("selectedFromCityCode");
        String selectedToCity = intent.getStringExtra("selectedToCity");
        destinationCode = intent.getStringExtra("selectedToCityCode");
        // The trip title is built as "From - To", for example "CityA - CityB".
        String selectedTripName = selectedFromCity
                .concat(" - ").concat(selectedToCity);
        String selectedTime = intent.getStringExtra("selectedTime");
        travelDate = intent.getStringExtra("selectedDate");
        String busType = intent.getStringExtra("selectedBusType");
        tripNameView.setText(selectedTripName);
        dateView.setText(travelDate);
        busTimeView.setText(selectedTime);
        busTypeView.setText(busType);
        // The loop fills slots 0 to 4 with "1" to "5". Selecting index 0 makes one seat the
        // default.
        String[] seats = new String[5];
        for (int i = 0; i < seats.length; i++) {
            seats[i] = String.valueOf(i + 1);
        }
        ArrayAdapter<String> seatAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                seats);
        seatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seatSpinner.setAdapter(seatAdapter);
        seatSpinner.setSelection(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle action bar item clicks here.
        int id = item.getItemId();
        // The toolbar's Home/Up button closes this screen. Every item returns true, so each
        // selection counts as handled even when nothing is done for it.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

}
