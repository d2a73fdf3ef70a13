/*
 * Sign-up screen that collects a new customer's details, checks them field by field on submit, and
 * sends them to a SOAP registration service through a BackgroundTask tagged "TASK_CUS_REGIS". The
 * activity is also that task's StringListener: onTaskStarted shows a loading dialog,
 * runInBackground builds the request from the form and keeps the reply text in response, and
 * onTaskFinished dismisses the dialog and turns the reply into a confirm dialog or a toast. The
 * date picker fills the dob fields, and the state spinner's listener keeps selectedStateIndex.
 * Both are read later by validation and by the request.
 */
package com.elderex.hasantravels.views.nongeneric.home;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.ActionListener;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.model.entity.City;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ConfirmDialog;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.ListenerDatePickerDialog;
import com.elderex.hasantravels.views.generic.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Handles its own clicks and task callbacks, so every button, the home image and the date label
 * share the single onClick dispatcher.
 */
public class NewUser extends BaseActivity implements View.OnClickListener, StringListener {


    /**
     * Bound in initViews. They stay null until onCreate runs, so no method that reads them may run
     * earlier.
     */
    private EditText emailEdit,passwordEdit,confirmPasswordEdit,nameEdit,addressEdit,cityEdit,pinCodeEdit, phoneEdit;
    private TextView dobView;
    private Button submitButton,cancelButton;
    private Spinner titleSpinner, genderSpinner, stateSpinner;
    /**
     * Raw reply from the registration call. runInBackground clears it before each call, so a fault
     * or an exception leaves it empty instead of holding an older reply.
     */
    private String response= "";
    /**
     * Position in the sorted states list, not in the unsorted AppState list. It starts at 0,
     * onCreate moves it to a Tamil Nadu entry if one exists, and the spinner listener updates it
     * afterwards.
     */
    private int selectedStateIndex = 0;
    /**
     * onCreate replaces this with a sorted copy, so it is empty only when the itinerary has no
     * states.
     */
    private ArrayList<City> states = new ArrayList<>();
    private ImageView homeImage;
    /**
     * Null whenever no dialog is held. dismissLoadingDialog restores that.
     */
    private LoadingDialog loadingDialog;

    /**
     * onCreate calls this first because every listener it attaches uses these fields right away.
     */
    private void initViews() {
        emailEdit=(EditText)findViewById(R.id.etNWEmail);
        passwordEdit=findViewById(R.id.etNWPass);
        confirmPasswordEdit=findViewById(R.id.etNWConfPass);
        nameEdit=findViewById(R.id.etNWName);
        dobView = findViewById(R.id.tvProfDob);
        addressEdit=findViewById(R.id.etNWAddress);
        cityEdit=findViewById(R.id.etNWCity);
        pinCodeEdit=findViewById(R.id.etNWPinCode);
        phoneEdit=findViewById(R.id.etNWPhoneNo);
        submitButton=findViewById(R.id.btnNWSubmit);
        cancelButton=findViewById(R.id.btnNWCancel);
        genderSpinner = findViewById(R.id.spinnerNWGender);
        titleSpinner = findViewById(R.id.spinnerNWTitle);
        stateSpinner = findViewById(R.id.spinnerNWState);
        homeImage = findViewById(R.id.imgHome);
    }

    /**
     * A value of -1 means no date has been picked yet. dobText stays empty until the picker's
     * callback fills it, and that empty text is what onClick then validates.
     */
    private int dobYear = -1;
    private int dobMonth = -1;
    private int dobDay = -1;
    private String dobText = "";

    private void showDatePicker() {
        int year, month, day;
        // Reopens the picker on the date chosen before only when all three parts are set.
        // Otherwise it starts from today shifted back 18 years.
        if ((dobYear > -1) && (dobMonth > -1) && (dobDay > -1)) {
            year = dobYear;
            month = dobMonth;
            day = dobDay;
        } else {
            Calendar c = Calendar.getInstance();

            // set minimum allowed age
            c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 18);
            // For a current year Y, the fallback opens on today's day and month in year Y−18,
            // which is also the latest date the picker allows.
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        ListenerDatePickerDialog datePickerDialog = new ListenerDatePickerDialog(
                this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Passing the chosen date through a Calendar and reading it back gives zero-based
                // months, the same form the picker itself takes when reopened.
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                dobYear = c.get(Calendar.YEAR);
                dobMonth = c.get(Calendar.MONTH);
                dobDay = c.get(Calendar.DAY_OF_MONTH);

                // Builds the text in dd/MM/yyyy, the pattern onClick checks against. For day 5 and
                // month index 2 it produces "05/03/" followed by the four-digit year. The +1 is
                // there because Calendar months start at 0.
                dobText = "";
                dobText += String.format(Locale.US, "%02d", dobDay).concat("/");
                dobText += String.format(Locale.US, "%02d", dobMonth + 1).concat("/");
                dobText += String.valueOf(dobYear);

                updateDobText();
            }

        }, year, month, day);

        // set minimum age allowed
        final Calendar c = Calendar.getInstance();
        // Caps the picker at 18 years before today so later dates cannot be chosen. onClick still
        // checks the age again with isOlderThan18 before submitting.
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 18);
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());

        datePickerDialog.show();
    }

    private void updateDobText() {
        this.dobView.setText(this.dobText);
    }

    private void showLoadingDialog() {
        // A new dialog is created only when none is held or the held one is not showing. A second
        // task start during loading therefore keeps the current dialog.
        if (this.loadingDialog == null || !this.loadingDialog.isShowing()) {
            this.loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
        }
    }

    private void dismissLoadingDialog() {
        if (this.loadingDialog != null) {
            // Clearing the reference lets the next showLoadingDialog create a new dialog rather
            // than reuse the dismissed one.
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    @Override
    public void onTaskStarted(String tag) {
        showLoadingDialog();
    }

    @Override
    public void runInBackground(String tag) {
        if (tag.equalsIgnoreCase("TASK_CUS_REGIS")) {
            // Runs only for the registration tag and fills this.response, which onTaskFinished
            // reads afterwards. The request is built from the form fields as they stand at this
            // point.
            SoapObject soapObject = new SoapObject("http://tempuri.org/", "WebCustomerRegistrationWService");

            // Prefixes the selected title and a space. A title "Mr" and name text "Name" give "Mr
            // Name". With no title item, only the typed name is sent.
            String name = "";
            if (this.titleSpinner.getSelectedItem() != null) {
                name += (String) this.titleSpinner.getSelectedItem();
                name += " ";
            }

            soapObject.addProperty("Name", name + nameEdit.getText().toString());
            soapObject.addProperty("Address", addressEdit.getText().toString());
            soapObject.addProperty("City", cityEdit.getText().toString());
            soapObject.addProperty("Pincode", pinCodeEdit.getText().toString());
            soapObject.addProperty("MobileNo", phoneEdit.getText().toString());
            soapObject.addProperty("Email", emailEdit.getText().toString());
            soapObject.addProperty("Password", passwordEdit.getText().toString());
            // Maps spinner position to a fixed word: 0 gives Male, 1 gives Female, and any other
            // position keeps the Male default.
            String gender = "Male";
            if (genderSpinner.getSelectedItemPosition() == 0) {
                gender = "Male";
            } else if (genderSpinner.getSelectedItemPosition() == 1) {
                gender = "Female";
            }
            soapObject.addProperty("Gender", gender);
            soapObject.addProperty("Dateofbirth", this.dobText);
            // Sends the id of the state at selectedStateIndex in the sorted list. With an empty
            // list the index 0 fails the size check, and an empty string is sent.
            soapObject.addProperty("state",
                    (this.selectedStateIndex < this.states.size()) ? this.states.get(this.selectedStateIndex).getId() : "");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Tells ksoap2 to serialize the request in the form .NET SOAP services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObject);

            HttpTransportSE httpSOAPTransport = new HttpTransportSE(getString(R.string.app_service_url));

            this.response = "";
            try {
                // The SOAP action is the string resource with the method name appended, and it
                // matches the method name used for the request object.
                httpSOAPTransport.call(getString(R.string.soapAction).concat("WebCustomerRegistrationWService"), envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    // a fault reply is not read
                } else {
                    // Expects a simple string result. A reply of any other shape fails the cast,
                    // is caught below, and leaves response empty.
                    SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                    this.response = result.toString();
                }

            } catch (Exception exception) {
                // Failures are only logged. The still-empty response then goes through the same
                // parsing in onTaskFinished.
                Log.i("WS Error->", exception.toString());
            }
        }
    }

    /**
     * Dismisses the dialog opened in onTaskStarted, then reports the outcome of the response.
     */
    @Override
    public void onTaskFinished(String tag) {
        if (tag.equalsIgnoreCase("TASK_CUS_REGIS")) {
            dismissLoadingDialog();
            // The reply is split on backquotes. Success needs Utils.isResponseOk to accept the
            // parts and at least two parts to be present.
            String[] arrResponse = Utils.splitString(response, "`");
            if (Utils.isResponseOk(arrResponse) && arrResponse.length > 1) {
                // Confirming closes the sign-up screen. Declining leaves the user on the filled
                // form.
                ConfirmDialog confirmDialog = new ConfirmDialog(this, 1, "Registration", "Profile successfully created",
                        new ActionListener() {
                            @Override
                            public void onPositive() {
                                finish();
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
                confirmDialog.setPositiveText("Yes");
                confirmDialog.show();
                return;
            } else if ((arrResponse.length > 1)
                    && ((arrResponse[0] != null) && (arrResponse[0].equalsIgnoreCase("1")))) {
                String[] messages = Utils.splitString(arrResponse[1], "\\|");
                ToastHelper.getInstance().showToast(this, messages[0], Toast.LENGTH_SHORT);
                return;
            }
            // Reached for any other reply, including an empty one after a failed call.
            ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
        } else {
            // Any tag other than registration also gets the failure toast. This branch does not
            // dismiss the loading dialog.
            ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_user;
    }

    @Override
    public void onBackPressed() {

        // Back does not leave at once. It asks first, and only the positive choice finishes the
        // activity.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, 2, "Confirmation", "Do you want to discard Sign-up?",
                new ActionListener() {
                    @Override
                    public void onPositive() {
                        finish();
                    }

                    @Override
                    public void onNegative() {

                    }
                });
        confirmDialog.setPositiveText("OK");
        confirmDialog.setNeutralText("CANCEL");
        confirmDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Checks run in a fixed order, and each runs only after all earlier ones pass. The first
        // failing field gets the error and the focus, and passing fields have their errors
        // cleared. Date-of-birth problems are shown as toasts because the date is a TextView, not
        // an editable field.
        if (view.getId() == R.id.btnNWSubmit) {
            if (TextUtils.isEmpty(emailEdit.getText().toString())) {
                emailEdit.setError(Utils.createRedText("Please Enter Email ID"));
                emailEdit.requestFocus();
            } else {
                emailEdit.setError(null);
                if (!Utils.isValidEmail(emailEdit.getText().toString())) {
                    emailEdit.setError(Utils.createRedText("Email ID Not Valid"));
                    emailEdit.requestFocus();
                } else {
                    emailEdit.setError(null);
                    if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                        passwordEdit.setError(Utils.createRedText("Please Enter Password"));
                        passwordEdit.requestFocus();
                    } else {
                        passwordEdit.setError(null);
                        if (TextUtils.isEmpty(confirmPasswordEdit.getText().toString())) {
                            confirmPasswordEdit.setError(Utils.createRedText("Please Confirm Password"));
                            confirmPasswordEdit.requestFocus();
                        } else {
                            confirmPasswordEdit.setError(null);
                            if (!confirmPasswordEdit.getText().toString().equals(passwordEdit.getText().toString())) {
                                confirmPasswordEdit.setError(Utils.createRedText("Confirm password not matching"));
                                confirmPasswordEdit.requestFocus();
                            } else {
                                confirmPasswordEdit.setError(null);
                                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                                    nameEdit.setError(Utils.createRedText("Please Enter Name"));
                                    nameEdit.requestFocus();
                                } else {
                                    nameEdit.setError(null);

                                    if (!Utils.isValidDate("dd/MM/yyyy", this.dobText)) {
                                        ToastHelper.getInstance().showToast(this, "Enter valid date of birth", Toast.LENGTH_SHORT);
                                    } else if (!Utils.isOlderThan18("dd/MM/yyyy", this.dobText)) {
                                        ToastHelper.getInstance().showToast(this, "Minimum Age Should Be 18 Years", Toast.LENGTH_SHORT);
                                    } else {
                                        if (TextUtils.isEmpty(addressEdit.getText().toString())) {
                                            addressEdit.setError(Utils.createRedText("Please Enter Address"));
                                            addressEdit.requestFocus();
                                        } else {
                                            addressEdit.setError(null);
                                            if (TextUtils.isEmpty(cityEdit.getText().toString())) {
                                                cityEdit.setError(Utils.createRedText("Please Enter City"));
                                                cityEdit.requestFocus();
                                            } else {
                                                cityEdit.setError(null);
                                                if (TextUtils.isEmpty(pinCodeEdit.getText().toString())) {
                                                    pinCodeEdit.setError(Utils.createRedText("Please Enter Pin Code"));
                                                    pinCodeEdit.requestFocus();
                                                } else {
                                                    pinCodeEdit.setError(null);
                                                    if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                                                        phoneEdit.setError(Utils.createRedText("Please Enter Phone.NO"));
                                                        phoneEdit.requestFocus();
                                                    } else {
                                                        phoneEdit.setError(null);
                                                        // The task starts only when Utils.checkInternet
                                                        // returns true. Otherwise submit does nothing
                                                        // further here.
                                                        if (Utils.checkInternet(this)) {
                                                            new BackgroundTask(this, "TASK_CUS_REGIS").execute();
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }


        } else if (view.getId() == R.id.btnNWCancel) {
            finish();
        }else if (view.getId() == R.id.imgHome) {
            // CLEAR_TOP brings an existing MainActivity forward and removes the activities above
            // it, this screen included.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Sets the inherited navigatingHome flag before starting MainActivity.
            navigatingHome = true;
            startActivity(intent);
        } else if (view.getId() == R.id.tvProfDob) {
            showDatePicker();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        Toolbar toolbar = findViewById(R.id.newUserToolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            TextView toolbarTitle = toolbar.findViewById(R.id.baseToolBarTitle);
            toolbarTitle.setText("Sign Up");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        this.homeImage.setOnClickListener(this);
        this.dobView.setOnClickListener(this);

        // Copies the itinerary's states into a new list, so the sort below reorders only this
        // screen's list.
        states = new ArrayList<>(AppState.getInstance().getItinerary().getStates());

        // Sorts by name without regard to case. stateNames is filled in this same order, so a
        // spinner position is also an index into states.
        Collections.sort(states, new Comparator<City>() {
            @Override
            public int compare(City a, City b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        String[] stateNames = new String[states.size()];
        for (int sI = 0; sI < this.states.size(); sI++) {
            // Picks the default state by either spelling, ignoring case. If several match, the
            // last one wins. If none match, the default stays at index 0.
            if (states.get(sI).getName().equalsIgnoreCase("tamilnadu")
            || states.get(sI).getName().equalsIgnoreCase("tamil nadu")) {
                this.selectedStateIndex = sI;
            }
            stateNames[sI] = states.get(sI).getName();
        }

        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, stateNames);
        stateAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        stateSpinner.setAdapter(stateAdapter);

        // Skips selection on an empty list, because position 0 would not exist in the adapter.
        if (this.states.size() > 0) {
            this.stateSpinner.setSelection(this.selectedStateIndex);
        }

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps selectedStateIndex in step with the spinner, because runInBackground
                // reads the index rather than the spinner.
                selectedStateIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The title drives the gender. Title position 0 selects gender position 0, and any other
        // title selects position 1. The user can still change the gender afterwards.
        titleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    genderSpinner.setSelection(0);
                } else {
                    genderSpinner.setSelection(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Fills the toolbar menu from the shared commonmenu resource.
        menuInflater.inflate(R.menu.commonmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the toolbar's up button does anything, and it closes the screen without the discard
        // prompt that back shows. Every item is still reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return true;
    }
}
