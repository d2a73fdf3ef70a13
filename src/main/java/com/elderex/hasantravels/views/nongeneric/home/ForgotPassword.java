/*
 * Lets a user request a new password by email. Submitting checks that the address is present and
 * well formed and that the device is online, then starts a BackgroundTask named "TASK_FORGET_PWD".
 * That task drives the StringListener callbacks in this class. runInBackground sends a SOAP
 * "WebForgetPsWService" request carrying "EmailID" and stores the raw reply in responseText.
 * onTaskFinished reads responseText after the call, so it is the only state the two steps share.
 * The reply is split on backticks: a success shows a confirm dialog that closes the screen, and
 * anything else shows a toast.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.ActionListener;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ConfirmDialog;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.LoadingDialog;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.SoapFault;

public class ForgotPassword extends BaseActivity implements View.OnClickListener,StringListener {
    private EditText emailField;
    private Button submitButton;
    private ImageView homeIcon;
    private LoadingDialog loadingDialog;
    /**
     * Starts empty. It is reset before each request, so an old reply is never reused.
     */
    private String responseText = "";

    private void bindViews() {
        emailField = (EditText) findViewById(R.id.etFPEmail);
        submitButton = (Button) findViewById(R.id.btnFPSubmit);
        homeIcon = (ImageView) findViewById(R.id.imgHome);
    }

    /**
     * Creates a dialog only when none is showing, so repeated starts do not stack dialogs.
     */
    private void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
        }
    }

    /**
     * The field is cleared so the next showLoading builds a new dialog.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    @Override
    public void onTaskStarted(String task) {
        showLoading();
    }

    @Override
    public void runInBackground(String task) {
        if (task.equalsIgnoreCase("TASK_FORGET_PWD")) {
            SoapObject soap = new SoapObject("http://tempuri.org/", "WebForgetPsWService");
            soap.addProperty("EmailID",emailField.getText().toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // The ksoap2 dotNet flag formats the request for a .NET-style web service.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soap);
            org.ksoap2.transport.HttpTransportSE androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(getString(R.string.app_service_url));
            // Reset so that a fault or an exception leaves an empty response, which
            // onTaskFinished reports as a connection failure.
            responseText = "";
            try {
                // The SOAP action is the configured action prefix joined to the method name.
                androidHttpTransport.call(getString(R.string.soapAction).concat("WebForgetPsWService"), envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    // a fault reply is not read
                } else {
                    SoapPrimitive resultStr = (SoapPrimitive) envelope.getResponse();
                    responseText = resultStr.toString();
                }
            } catch (Exception e) {
                Log.i("WS Error->", e.toString());
            }

        }
    }

    @Override
    public void onTaskFinished(String task) {
        if (task.equalsIgnoreCase("TASK_FORGET_PWD")) {
            hideLoading();
            String[] responseArray = Utils.splitString(responseText, "`");
            // Success needs Utils.isResponseOk to accept the parts and at least two parts to be
            // present.
            if (Utils.isResponseOk(responseArray) && responseArray.length > 1) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, 1, "New Password", "Your new password has been sent to your mobile number/E-mail", new ActionListener() {
                    @Override
                    public void onPositive() {

                        finish();
                    }

                    @Override
                    public void onNegative() {

                    }
                });
                confirmDialog.setPositiveText("OK");
                confirmDialog.show();
            }else {
                // Used when the reply is not accepted as success. For example, "1`Email not
                // registered|x" splits into ["1", "Email not registered|x"], and the toast shows
                // "Email not registered". Any other shape counts as a connection failure.
                if (responseArray.length > 1 && responseArray[0]!=null && responseArray[0].equalsIgnoreCase("1")) {
                    String[] message = Utils.splitString(responseArray[1], "\\|");
                    ToastHelper.getInstance().showToast(this, message[0], Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.getInstance().showToast(this,"No response or Connection failed. Please try again!",Toast.LENGTH_SHORT);
                }
            }
        }else {
            // Any task name other than the one this screen starts is treated as a failure.
            ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_password;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnFPSubmit){
            // The checks run in order: empty, then format, then connectivity. Each failure puts an
            // error on the field and focuses it, and the request starts only if every check
            // passes.
            if (TextUtils.isEmpty(emailField.getText().toString())) {
                emailField.setError(Utils.createRedText("Please Enter Email "));
                emailField.requestFocus();
            } else {
                emailField.setError(null);
                if (!Utils.isValidEmail(emailField.getText().toString())) {
                    emailField.setError(Utils.createRedText("Email ID Not Valid"));
                    emailField.requestFocus();
                } else {

                    emailField.setError(null);
                    if (Utils.checkInternet(this)) {
                        new BackgroundTask(this,"TASK_FORGET_PWD").execute();
                    }
                }
            }
        }else if (view.getId()==R.id.imgHome){
            Intent goMain = new Intent(getApplicationContext(), MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the back stack and closes
            // the screens above it.
            goMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
            navigatingHome = true;
            startActivity(goMain);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.forgotPasswordToolbar);

        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            // The title goes into the toolbar's own TextView, not the action bar title.
            TextView title = (TextView) myToolbar.findViewById(R.id.baseToolBarTitle);
            title.setText("Password Recovery");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bindViews();
        homeIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so no menu selection reaches the superclass.
        return true;
    }

}
