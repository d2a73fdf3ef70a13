package com.elderex.hasantravels.views.nongeneric.home;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.model.item.BookingItem;
import com.elderex.hasantravels.model.entity.City;
import com.elderex.hasantravels.model.data.BranchProfile;
import com.elderex.hasantravels.model.data.UserProfile;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.ListenerDatePickerDialog;
import com.elderex.hasantravels.views.generic.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Acts as the click listener for the update button, the home image and the date-of-birth label,
 * and as the StringListener that BackgroundTask reports to for both task tags.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, StringListener {

    /**
     * Cities for the current layout, sorted by name; position i here is position i in the city
     * spinner, because the adapter's strings are built from this list after the sort.
     */
    private ArrayList<BookingItem> cities = new ArrayList<>();
    /**
     * States, held as City objects and sorted by name the same way, so spinner positions and list
     * indices line up.
     */
    private ArrayList<City> states = new ArrayList<>();
    /**
     * Index into cities of the current spinner choice; 0 when no saved city matched, and not a
     * valid index when cities is empty, which runInBackground checks before reading it.
     */
    private int selectedCityIndex;
    private int selectedStateIndex;
    private EditText nameInput;
    private EditText emailInput;
    private EditText agentIdInput;
    private EditText branchNameInput;
    private EditText address1Input;
    private EditText address2Input;
    private EditText cityInput;
    private EditText pincodeInput;
    private EditText telephoneInput;
    private EditText mobileInput;
    private TextInputLayout nameLayout;
    private TextInputLayout cityLayout;
    private TextInputLayout branchIdLayout;
    private TextInputLayout branchNameLayout;
    private TextInputLayout address1Layout;
    private TextInputLayout address2Layout;
    private TextInputLayout pincodeLayout;
    private TextInputLayout telephoneLayout;
    private TextInputLayout mobileLayout;
    private TextInputLayout emailLayout;
    private Spinner citySpinner;
    private Spinner stateSpinner;
    private LoadingDialog loadingDialog;
    /**
     * Raw reply text written by runInBackground and read by onTaskFinished; "" means no usable
     * reply, and profileResponse is set to null once it has been handled.
     */
    private String profileResponse;
    private String updateResponse;
    private Button updateButton;
    private ImageView homeImage;
    private RadioButton femaleButton;
    private RadioButton maleButton;
    private RadioGroup genderGroup;
    private LinearLayout userContainer;
    private TextView dobView;
    /**
     * Birth date as dd/MM/yyyy, the same pattern onClick passes to Utils.isOlderThan18.
     */
    private String dobText;
    /**
     * Last picked or loaded birth date as Calendar fields, with the month 0-based; -1 in any of
     * the three means no date yet, and showDatePicker then opens at today minus 18 years.
     */
    private int birthYear = -1;
    private int birthMonth = -1;
    private int birthDay = -1;
    LinearLayout citySpinnerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar myToolbar = findViewById(R.id.profileToolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            TextView titleTextView = myToolbar.findViewById(R.id.baseToolBarTitle);
            titleTextView.setText("My Account");

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // bindViews must run before the listeners are attached and before populateFields, which
        // does nothing while nameLayout is still null.
        bindViews();
        updateButton.setOnClickListener(this);
        homeImage.setOnClickListener(this);
        dobView.setOnClickListener(this);


        // Copying each spinner position into an index field lets the chosen entry be looked up in
        // cities or states when the update request is built.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCityIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedStateIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Fills the form from the profile the application already holds, so it is not blank while
        // the fetch runs; without a connection the fetch is skipped and only this data is shown.
        populateFields();
        if (Utils.checkInternet(ProfileActivity.this)) {
            new BackgroundTask(this, "TASK_PROFILE").execute();
        }
    }

    private void bindViews() {
        nameLayout = findViewById(R.id.tlProfName);
        dobView = findViewById(R.id.tvProfDob);
        cityLayout = findViewById(R.id.tlProfCity);
        branchIdLayout = findViewById(R.id.tlProfBranchID);
        branchNameLayout = findViewById(R.id.tlProfBranchName);
        address1Layout = findViewById(R.id.tlProfAddr1);
        address2Layout = findViewById(R.id.tlProfAddr2);
        pincodeLayout = findViewById(R.id.tlProfPincode);
        telephoneLayout = findViewById(R.id.tlTelNo);
        mobileLayout = findViewById(R.id.tlMobile);
        emailLayout = findViewById(R.id.tlProfMail);
        agentIdInput = findViewById(R.id.etProfBranchID);
        branchNameInput = findViewById(R.id.etProfBranchName);
        nameInput = findViewById(R.id.etProfName);
        emailInput = findViewById(R.id.etProfMail);
        address1Input = findViewById(R.id.etProfAddr1);
        address2Input = findViewById(R.id.etProfAddr2);
        cityInput = findViewById(R.id.etProfCity);
        pincodeInput = findViewById(R.id.etProfPincode);
        telephoneInput = findViewById(R.id.etTelNo);
        mobileInput = findViewById(R.id.etMobile);
        citySpinner = findViewById(R.id.spinneretProfCity);
        stateSpinner = findViewById(R.id.spinneretProfState);
        maleButton = findViewById(R.id.rbProfMale);
        femaleButton = findViewById(R.id.rbProfFemale);
        genderGroup = findViewById(R.id.rgProfileGender);
        citySpinnerContainer = findViewById(R.id.llCitySpinner);
        updateButton = findViewById(R.id.btnProfUpdate);
        userContainer = findViewById(R.id.llProfUserContainer);
        homeImage = findViewById(R.id.imgHome);
    }


    private void showDatePicker() {
        int year;
        int month;
        int day;

        // All three fields must be set, as they are after a pick or a parsed profile date; a
        // single -1 falls back to the default date.
        if (birthYear >= 0 && birthMonth >= 0 && birthDay >= 0) {
            year = birthYear;
            month = birthMonth;
            day = birthDay;
        } else {
            // set default as 18 years older than now
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR,
                    c.get(Calendar.YEAR) - 18); // 18 years ago from now

            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        // The listener's parameters shadow the locals above; they carry the picked date, with
        // monthOfYear 0-based like Calendar.MONTH.
        ListenerDatePickerDialog dialog = new ListenerDatePickerDialog(ProfileActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                // Passing the picked values through a Calendar gives normalized fields before they
                // are stored in the birth fields.
                c.set(year, monthOfYear, dayOfMonth);
                birthYear = c.get(Calendar.YEAR);
                birthMonth = c.get(Calendar.MONTH);
                birthDay = c.get(Calendar.DAY_OF_MONTH);
                // Builds dd/MM/yyyy with two-digit day and month and the month shifted to 1-based:
                // picking 5 March 2000 gives birthDay 5, birthMonth 2, birthYear 2000 and the text
                // "05/03/2000".
                dobText = String.format(Locale.US, "%02d", birthDay).concat("/");
                dobText = dobText.concat(String.format(Locale.US, "%02d", (birthMonth + 1)).concat("/"));
                dobText = dobText.concat(String.valueOf(birthYear));

                updateDobLabel();
            }
        }, year, month, day);

        // set max year to minus 18 years from now
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 18); // 18 years ago from now
        // The picker cannot go past today minus 18 years, the same minimum age onClick checks with
        // Utils.isOlderThan18.
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());

        dialog.show();
    }

    private void updateDobLabel() {
        dobView.setText(dobText);
    }


    private void showLoading() {
        // A new dialog is made only when none is held or the held one is not showing, so a second
        // start while it is visible reuses it.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialogHelper.createProgressDialog(ProfileActivity.this, "Loading...");
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Dropping the reference makes the next showLoading build a new dialog instead of
            // reusing a dismissed one.
            loadingDialog = null;
        }
    }

    @Override
    public void onTaskStarted(String tag) {
        // Both task tags share one loading dialog; onTaskFinished hides it for each.
        showLoading();
    }

    /**
     * Builds and sends the SOAP request for the tagged task and keeps the raw reply for
     * onTaskFinished. transport.call blocks until the server answers, so this must not run on
     * the main thread, where Android throws NetworkOnMainThreadException.
     */
    @Override
    public void runInBackground(String tag) {
        if (tag.equalsIgnoreCase("TASK_UPDATE_PROFILE")) {
            // Both transType branches fill the same property names with blanks where a layout has
            // no field: the branch layout ("4") sends empty name, DoB and gender, and the customer
            // layout ("5") sends empty Address2 and telephone. Any other transType adds no
            // properties.
            SoapObject request = new SoapObject("http://tempuri.org/", "WebUpdateCustomerRegistrationWService");
            String transType = ((HasanApplication) getApplication()).getTransType();
            String agentId = ((HasanApplication) getApplication()).getAgentId();

            if (transType.equalsIgnoreCase("4")) {
                request.addProperty("TransType", transType);
                request.addProperty("EmailID", emailInput.getText().toString());
                request.addProperty("CustomerName", "");
                request.addProperty("Address1", address1Input.getText().toString());
                request.addProperty("Address2", address2Input.getText().toString());
                // Both list guards send "" when the list is empty. The branch layout sends the
                // city's getId() value, the same field populateFields matches the saved city against.
                request.addProperty("City", selectedCityIndex < cities.size() ? cities.get(selectedCityIndex).getId() : "");
                request.addProperty("PinCode", pincodeInput.getText().toString());
                request.addProperty("MobileNo", mobileInput.getText().toString());
                request.addProperty("DoB", "");
                request.addProperty("Gender", "");
                request.addProperty("StateID", selectedStateIndex < states.size() ? states.get(selectedStateIndex).getId() : "");
                // The branch layout sends the AgentID shown in the branch-id field, while the
                // customer layout below sends the one held by the application.
                request.addProperty("AgentID", agentIdInput.getText().toString());
                request.addProperty("TelePhoneNo", telephoneInput.getText().toString());
            } else if (transType.equalsIgnoreCase("5")) {
                request.addProperty("TransType", transType);
                request.addProperty("EmailID", emailInput.getText().toString());
                request.addProperty("CustomerName", nameInput.getText().toString());
                request.addProperty("Address1", address1Input.getText().toString());
                request.addProperty("Address2", "");
                // The customer layout sends the city's getName() value, which is the spinner's display
                // text and the field populateFields matches the saved city against.
                request.addProperty("City", selectedCityIndex < cities.size() ? cities.get(selectedCityIndex).getName() : "");
                request.addProperty("PinCode", pincodeInput.getText().toString());
                request.addProperty("MobileNo", mobileInput.getText().toString());
                // DoB goes out as displayed, in the dd/MM/yyyy form written by showDatePicker or
                // populateFields.
                request.addProperty("DoB", dobView.getText().toString());
                // Gender is "F" only when the female button is checked and "M" otherwise.
                request.addProperty("Gender", femaleButton.isChecked() ? "F" : "M");
                request.addProperty("StateID", selectedStateIndex < states.size() ? states.get(selectedStateIndex).getId() : "");
                request.addProperty("AgentID", agentId);
                request.addProperty("TelePhoneNo", "");
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true makes ksoap2 encode the request the way ASP.NET web services expect,
            // under the tempuri.org namespace given to the request.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // The endpoint URL and the SOAPAction prefix come from string resources; the action is
            // that prefix followed by the method name.
            HttpTransportSE transport = new HttpTransportSE(getString(R.string.app_service_url));

            // Cleared before the call so that a fault or an exception leaves "" rather than the
            // reply from an earlier update.
            updateResponse = "";
            try {
                transport.call(getString(R.string.soapAction).concat("WebUpdateCustomerRegistrationWService"), envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    // a fault reply is not read
                } else {
                    // A reply that is not a SoapPrimitive throws ClassCastException, which the
                    // catch below logs, leaving the reply as "".
                    SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                    updateResponse = result.toString();
                }
            } catch (Exception e) {
                // Errors are only logged; onTaskFinished learns of them from the empty reply.
                Log.i("WS Error->", e.toString());
            }
        } else if (tag.equalsIgnoreCase("TASK_PROFILE")) {
            SoapObject request = new SoapObject("http://tempuri.org/", "WebGetCustomerProfileService");
            String transType = ((HasanApplication) getApplication()).getTransType();
            String agentId = ((HasanApplication) getApplication()).getAgentId();

            // The fetch sends only TransType and AgentID, both taken from the application, not
            // from the form.
            request.addProperty("TransType", transType);
            request.addProperty("AgentID", agentId);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transport = new HttpTransportSE(getString(R.string.app_service_url));
            // Reset for the same reason. A fault or exception leaves "", which onTaskFinished
            // treats as a failed connection.
            profileResponse = "";
            try {
                transport.call(getString(R.string.soapAction).concat("WebGetCustomerProfileService"), envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    // a fault reply is not read
                } else {
                    SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                    profileResponse = result.toString();
                }
            } catch (Exception e) {
                Log.i("WS Error->", e.toString());
            }
        }
    }

    @Override
    public void onTaskFinished(String tag) {
        if (tag.equalsIgnoreCase("TASK_UPDATE_PROFILE")) {
            // Each branch hides the loading dialog first, so it is gone whichever toast follows.
            hideLoading();
            String strError;
            // The reply is split on backticks; success needs Utils.isResponseOk and at least a
            // second field.
            String[] response = Utils.splitString(updateResponse, "`");
            if (Utils.isResponseOk(response) && response.length > 1) {
                ToastHelper.getInstance().showToast(ProfileActivity.this, "Profile Updated", Toast.LENGTH_SHORT);
                // A successful update fetches the profile again so the form shows the stored
                // values; this fetch runs without the connection check used elsewhere.
                new BackgroundTask(this, "TASK_PROFILE").execute();
            } else {
                // A reply whose first field is "1" and that has a second field carries an error
                // message, and the toast shows the first pipe-separated piece of that second
                // field; any other reply gets the generic failure toast.
                if (response.length > 1 && response[0] != null && response[0].equalsIgnoreCase("1")) {
                    String[] temp = Utils.splitString(response[1], "\\|");
                    strError = temp[0];
                    ToastHelper.getInstance().showToast(ProfileActivity.this, strError, Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.getInstance().showToast(ProfileActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                }
            }
        } else if (tag.equalsIgnoreCase("TASK_PROFILE")) {
            String strError;
            hideLoading();
            // The profile reply is checked for emptiness before splitting, so a fault, an
            // exception or a non-primitive reply goes straight to the failure toast.
            if (!TextUtils.isEmpty(profileResponse)) {
                String[] response = Utils.splitString(profileResponse, "`");
                if (Utils.isResponseOk(response) && response.length > 1) {
                    ((HasanApplication) getApplication()).setProfile(response[1]);
                    populateFields();
                } else {
                    if (response.length > 1 && response[0] != null && response[0].equalsIgnoreCase("1")) {
                        String[] temp = Utils.splitString(response[1], "\\|");
                        strError = temp[0];
                        ToastHelper.getInstance().showToast(ProfileActivity.this, strError, Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.getInstance().showToast(ProfileActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                    }
                }
                // Cleared after handling; the next fetch sets it to "" again before calling the
                // service.
                profileResponse = null;
            } else {
                ToastHelper.getInstance().showToast(ProfileActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Supplies the activity's layout resource to BaseActivity.
        return R.layout.activity_profile;
    }

    public void populateFields() {
        // The nameLayout check makes this a no-op until bindViews has run, since every view field
        // is still null before then.
        if (nameLayout != null) {
            // Validation errors from an earlier attempt are cleared each time the form is
            // refilled.
            nameInput.setError(null);
            cityInput.setError(null);
            agentIdInput.setError(null);
            branchNameInput.setError(null);
            address1Input.setError(null);
            address2Input.setError(null);
            pincodeInput.setError(null);
            telephoneInput.setError(null);
            mobileInput.setError(null);
            emailInput.setError(null);

            String transType = ((HasanApplication) getApplication()).getTransType();
            // Only transType "5" and "4" change the form; for any other value it keeps its current
            // state apart from the cleared errors.
            if (transType.equalsIgnoreCase("5")) {
                UserProfile userProfile = ((HasanApplication) getApplication()).buildUserProfile();
                nameLayout.setVisibility(View.VISIBLE);
                dobView.setVisibility(View.VISIBLE);
                cityLayout.setVisibility(View.VISIBLE);
                branchIdLayout.setVisibility(View.GONE);
                branchNameLayout.setVisibility(View.GONE);
                address1Layout.setVisibility(View.VISIBLE);
                address1Layout.setHint("Address");
                address2Layout.setVisibility(View.GONE);
                pincodeLayout.setVisibility(View.VISIBLE);
                pincodeLayout.setHint("Pincode *");
                telephoneLayout.setVisibility(View.GONE);
                mobileLayout.setVisibility(View.VISIBLE);
                mobileLayout.setHint("Contact Number *");
                emailLayout.setVisibility(View.VISIBLE);
                emailLayout.setHint("E-Mail ID *");
                // Email is read-only in the customer layout and editable in the branch layout.
                emailInput.setEnabled(false);
                citySpinnerContainer.setVisibility(View.GONE);
                userContainer.setVisibility(View.VISIBLE);
                genderGroup.setVisibility(View.VISIBLE);

                nameInput.setText(userProfile.getName());
                dobView.setHint("Date Of Birth [DD/MM/YYYY] *");
                // An empty saved date leaves the label blank and the birth fields unchanged, so
                // the picker opens at the default or at the last pick.
                if (TextUtils.isEmpty(userProfile.getDateOfBirth())) {
                    dobView.setText("");
                }else {
                    Date date = null;
                    try {
                        // The service's date is parsed as MM/dd/yyyy and shown as dd/MM/yyyy:
                        // "03/05/2000" becomes "05/03/2000", with birthYear 2000, birthMonth 2
                        // (0-based) and birthDay 5.
                        date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(userProfile.getDateOfBirth());
                        SimpleDateFormat reqDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        dobView.setText(reqDateFormat.format(date));
                        dobText = reqDateFormat.format(date);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        birthYear = calendar.get(Calendar.YEAR);
                        birthMonth = calendar.get(Calendar.MONTH);
                        birthDay = calendar.get(Calendar.DAY_OF_MONTH);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The city text field ends hidden and the city spinner ends shown, so customers
                // choose the city from the list.
                cityLayout.setVisibility(View.GONE);
                agentIdInput.setText("");
                branchNameInput.setText("");
                address1Input.setText(userProfile.getAddress());
                address2Input.setText("");
                pincodeInput.setText(userProfile.getPincode());
                telephoneInput.setText("");
                mobileInput.setText(userProfile.getMobileNo());
                emailInput.setText(userProfile.getEmail());
                // Only "M" or "male" in any case selects male; any other value, null included,
                // checks the female button.
                if(userProfile.getGender() != null && (userProfile.getGender().equalsIgnoreCase("M") || userProfile.getGender().equalsIgnoreCase("male"))){
                    maleButton.setChecked(true);
                }else{
                    femaleButton.setChecked(true);
                }
                citySpinnerContainer.setVisibility(View.VISIBLE);
                cities = new ArrayList<>();
                selectedCityIndex = 0;
                // The profile's list is copied before sorting, so the sort does not reorder the
                // list held by the profile object.
                cities = new ArrayList<>(userProfile.getCities());
                // Sorted case-insensitively by getName(), which is also the text shown in the spinner.
                Collections.sort(cities, new Comparator<BookingItem>() {
                    @Override
                    public int compare(BookingItem city1, BookingItem city2) {
                        return city1.getName().compareToIgnoreCase(city2.getName());
                    }
                });


                List<String> values = new ArrayList<>();
                selectedCityIndex = 0;
                // The customer layout matches the saved city by name, ignoring case; with no match
                // or a null saved city the first sorted entry stays selected, and if several names
                // match the last one wins because the loop does not stop.
                for (int i = 0; i < cities.size(); i++) {
                    if(userProfile.getCity() != null){
                        if(cities.get(i).getName().equalsIgnoreCase(userProfile.getCity())){
                            selectedCityIndex = i;
                        }
                    }
                    values.add(cities.get(i).getName());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(ProfileActivity.this, android.R.layout.simple_spinner_item, values);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The adapter's strings are built in the same order as cities, so
                // setSelection(selectedCityIndex) shows the entry that the index points to.
                citySpinner.setAdapter(adapter);
                citySpinner.setSelection(selectedCityIndex);


                // States are copied and sorted like the cities, then matched on getId() against
                // the saved state id, defaulting to index 0 when nothing matches.
                states = new ArrayList<>(userProfile.getStates());
                Collections.sort(states, new Comparator<City>() {
                    @Override
                    public int compare(City state1, City state2) {
                        return state1.getName().compareToIgnoreCase(state2.getName());
                    }
                });
                List<String> stateValues = new ArrayList<>();
                selectedStateIndex = 0;
                for (int i = 0; i < states.size(); i++) {
                    if(userProfile.getStateId() != null){
                        if(userProfile.getStateId().equalsIgnoreCase(states.get(i).getId())){
                            selectedStateIndex = i;
                        }
                    }
                    stateValues.add(states.get(i).getName());
                }
                ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(ProfileActivity.this,
                        android.R.layout.simple_spinner_item, stateValues);
                stateAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stateSpinner.setAdapter(stateAdapter);
                stateSpinner.setSelection(selectedStateIndex);

            } else if (transType.equalsIgnoreCase("4")) {
                // The branch layout takes its values from the agent profile built by the
                // application and blanks the customer-only fields.
                BranchProfile agentProfile = ((HasanApplication) getApplication()).buildAgentProfile();
                nameLayout.setVisibility(View.GONE);
                dobView.setVisibility(View.GONE);
                cityLayout.setVisibility(View.GONE);
                branchIdLayout.setVisibility(View.VISIBLE);
                branchNameLayout.setVisibility(View.VISIBLE);
                address1Layout.setVisibility(View.VISIBLE);
                address1Layout.setHint("Address1");
                address2Layout.setVisibility(View.VISIBLE);
                pincodeLayout.setVisibility(View.VISIBLE);
                pincodeLayout.setHint("Pincode");
                telephoneLayout.setVisibility(View.VISIBLE);
                telephoneLayout.setHint("Off Telephone *");
                mobileLayout.setVisibility(View.VISIBLE);
                mobileLayout.setHint("Mobile Number *");
                emailLayout.setVisibility(View.VISIBLE);
                emailLayout.setHint("E-Mail ID");
                emailInput.setEnabled(true);
                citySpinnerContainer.setVisibility(View.VISIBLE);
                userContainer.setVisibility(View.GONE);
                genderGroup.setVisibility(View.GONE);

                dobView.setHint("Date Of Birth [DD/MM/YYYY]");
                nameInput.setText("");
                dobView.setText("");
                cityInput.setText("");
                // The branch id shown here is the AgentID that runInBackground sends for an
                // update.
                agentIdInput.setText(agentProfile.getBranchId());
                branchNameInput.setText(agentProfile.getBranchName());
                address1Input.setText(agentProfile.getAddress1());
                address2Input.setText(agentProfile.getAddress2());
                pincodeInput.setText(agentProfile.getPincode());
                telephoneInput.setText(agentProfile.getTelephone());
                mobileInput.setText(agentProfile.getMobileNo());
                emailInput.setText(agentProfile.getEmail());

                // Cities are sorted by name before matching, so the matched index is a position in
                // the sorted list.
                cities = new ArrayList<>(agentProfile.getCities());
                Collections.sort(cities, new Comparator<BookingItem>() {
                    @Override
                    public int compare(BookingItem city1, BookingItem city2) {
                        return city1.getName().compareToIgnoreCase(city2.getName());
                    }
                });
                List<String> values = new ArrayList<>();
                selectedCityIndex = 0;
                for (int i = 0; i < cities.size(); i++) {
                    if(agentProfile.getCityId() != null){
                        // The branch layout matches the saved city on getId(), not on the display
                        // name.
                        if(cities.get(i).getId().equalsIgnoreCase(agentProfile.getCityId())){
                            selectedCityIndex = i;
                        }
                    }
                    values.add(cities.get(i).getName());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(ProfileActivity.this, android.R.layout.simple_spinner_item, values);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                citySpinner.setAdapter(adapter);
                citySpinner.setSelection(selectedCityIndex);


                // States are matched on getId() against the branch's saved state id, the same rule
                // as in the customer layout.
                states = new ArrayList<>(agentProfile.getStates());
                Collections.sort(states, new Comparator<City>() {
                    @Override
                    public int compare(City state1, City state2) {
                        return state1.getName().compareToIgnoreCase(state2.getName());
                    }
                });
                List<String> stateValues = new ArrayList<>();
                selectedStateIndex = 0;
                for (int i = 0; i < states.size(); i++) {
                    if(agentProfile.getStateId() != null){
                        if(agentProfile.getStateId().equalsIgnoreCase(states.get(i).getId())){
                            selectedStateIndex = i;
                        }
                    }
                    stateValues.add(states.get(i).getName());
                }
                ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(ProfileActivity.this,
                        android.R.layout.simple_spinner_item, stateValues);
                stateAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stateSpinner.setAdapter(stateAdapter);
                stateSpinner.setSelection(selectedStateIndex);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves the update button, the home image and the date-of-birth label, told
        // apart by view id.
        if (view.getId() == R.id.btnProfUpdate) {
            String transType = ((HasanApplication) getApplication()).getTransType();
            // Checks run in order and stop at the first failing field, which gets an inline error
            // and focus (a toast for the date of birth); a field that passes has its error
            // cleared. Only transType "4" and "5" are checked before sending.
            if (transType.equalsIgnoreCase("4")) {
                if (TextUtils.isEmpty(telephoneInput.getText().toString())) {
                    telephoneInput.setError(Utils.createRedText("Please Enter Telephone No."));
                    telephoneInput.requestFocus();
                    return;
                }
                telephoneInput.setError(null);
                // A telephone shorter than 8 characters is rejected: "2345678" (7) fails and
                // "22345678" (8) passes.
                if (telephoneInput.getText().toString().length() < 8) {
                    telephoneInput.setError(Utils.createRedText("Enter Valid Telephone No."));
                    telephoneInput.requestFocus();
                    return;
                }
                telephoneInput.setError(null);
                if (TextUtils.isEmpty(mobileInput.getText().toString())) {
                    mobileInput.setError(Utils.createRedText("Please Enter Mobile Number"));
                    mobileInput.requestFocus();
                    return;
                }
                mobileInput.setError(null);
                if (!Utils.isValidMobile(mobileInput.getText().toString())) {
                    mobileInput.setError(Utils.createRedText("Enter Valid Mobile Number"));
                    mobileInput.requestFocus();
                    return;
                }
                mobileInput.setError(null);
            } else if (transType.equalsIgnoreCase("5")) {
                if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    nameInput.setError(Utils.createRedText("Please Enter Name"));
                    nameInput.requestFocus();
                    return;
                }
                nameInput.setError(null);
                // The date of birth is a TextView set through the picker, so its failures are
                // reported by toast rather than an inline error.
                if (TextUtils.isEmpty(dobView.getText().toString())) {
                    ToastHelper.getInstance().showToast(ProfileActivity.this,
                            "Please Enter DOB",Toast.LENGTH_SHORT);
                    return;
                }
                // The pattern matches the dd/MM/yyyy text that showDatePicker and populateFields
                // write into dobView.
                if (!Utils.isOlderThan18("dd/MM/yyyy", dobView.getText().toString())) {
                    ToastHelper.getInstance().showToast(ProfileActivity.this,
                            "Minimum Age Should Be 18 Years",Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(pincodeInput.getText().toString())) {
                    pincodeInput.setError(Utils.createRedText("Please Enter Pincode"));
                    pincodeInput.requestFocus();
                    return;
                }
                pincodeInput.setError(null);
                if (TextUtils.isEmpty(mobileInput.getText().toString())) {
                    mobileInput.setError(Utils.createRedText("Please Enter Mobile Number"));
                    mobileInput.requestFocus();
                    return;
                }
                mobileInput.setError(null);
                if (!Utils.isValidMobile(mobileInput.getText().toString())) {
                    mobileInput.setError(Utils.createRedText("Please Enter Valid Mobile Number"));
                    mobileInput.requestFocus();
                    return;
                }
                mobileInput.setError(null);
            }
            // Without a connection no update is sent.
            if(Utils.checkInternet(ProfileActivity.this)){
                new BackgroundTask(this, "TASK_UPDATE_PROFILE").execute();
            }
        } else if (view.getId() == R.id.imgHome) {
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings back the MainActivity already in the task, if there
            // is one, and finishes the activities above it, this one included.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            navigatingHome = true;
            startActivity(mainIntent);
        } else if (view.getId() == R.id.tvProfDob) {
            showDatePicker();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow only closes this activity, and returning true reports every item
        // as handled, including those from commonmenu.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
