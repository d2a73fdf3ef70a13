/*
 * Lets a logged-in agent or customer change their password through a SOAP service. Pressing submit
 * runs the fields through checks in a fixed order and stops at the first failure. Only when all
 * checks pass and the device is online does it start a BackgroundTask. Its callbacks share the
 * response field: runInBackground sends the request and stores the reply string, and
 * onTaskFinished splits it on "`" and "|" to show the server's message as a toast, clearing the
 * fields on success.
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.SoapFault;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, StringListener {

    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    private Button submitButton;
    private LoadingDialog loadingDialog;
    private ImageView homeButton;
    /**
     * Set by runInBackground and parsed by onTaskFinished; it is reset to empty before each call
     * so a failed call cannot reuse an earlier reply.
     */
    private String response;

    private void initViews() {
        oldPasswordInput = (EditText) findViewById(R.id.etCPOldPassword);
        newPasswordInput = (EditText) findViewById(R.id.etCPNewPassword);
        confirmPasswordInput = (EditText) findViewById(R.id.etCPConfirmPassword);
        submitButton = (Button) findViewById(R.id.btnCPSubmit);
        homeButton = (ImageView) findViewById(R.id.imgHome);
    }

    private void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onTaskStarted(String taskName) {
        showLoading();
    }

    @Override
    public void runInBackground(String taskName) {
        if (taskName.equalsIgnoreCase("TASK_CHANGE_PWD")) {

            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD = "WebChangePsWService";
            final String TYPE = "TransType";
            final String AGENTID = "AgentID";
            final String OLDPWD = "OldPassword";
            final String NEWPWD = "NewPassword";

            SoapObject request = new SoapObject(NAMESPACE, METHOD);
            // The transaction type picks which stored id is sent: "4" sends the agent id and "5"
            // the customer id. Any other type sends an empty id.
            String transType = ((HasanApplication) getApplication()).getTransType();
            String id = "";
            if (transType.equalsIgnoreCase("4")) {
                id = ((HasanApplication) getApplication()).getAgentId();
            } else if (transType.equalsIgnoreCase("5")) {
                id = ((HasanApplication) getApplication()).getCustomerId();
            }

            request.addProperty(TYPE, transType);
            request.addProperty(AGENTID, id);
            request.addProperty(OLDPWD, oldPasswordInput.getText().toString());
            // The confirm field is sent as the new password. onClick starts the task only when it
            // equals the new-password field, so both hold the same text.
            request.addProperty(NEWPWD, confirmPasswordInput.getText().toString());

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);

            org.ksoap2.transport.HttpTransportSE transportSE = new org.ksoap2.transport.HttpTransportSE(getString(R.string.app_service_url));

            // A SOAP fault or a thrown exception leaves this empty, and onTaskFinished then shows
            // the connection-failure toast.
            response = "";
            try {
                transportSE.call(getString(R.string.soapAction) + METHOD, soapEnvelope);
                if (soapEnvelope.bodyIn instanceof SoapFault) {
                    // a fault leaves the response empty
                } else {
                    response = ((SoapPrimitive) soapEnvelope.getResponse()).toString();
                }
            } catch (Exception e) {
                Log.i("WS Error->", e.toString());
            }
        }
    }

    @Override
    public void onTaskFinished(String taskName) {
        if (taskName.equalsIgnoreCase("TASK_CHANGE_PWD")) {

            hideLoading();
            // The reply has the form "status`payload", and the first "|"-section of the payload is
            // the message shown to the user.
            String[] data = Utils.splitString(response, "`");

            // On success all three fields are cleared, so the form does not stay filled with the
            // old and new passwords.
            if (Utils.isResponseOk(data) && data.length > 1) {
                String[] dataValue = Utils.splitString(data[1], "\\|");
                String desc = dataValue[0];
                oldPasswordInput.setText("");
                newPasswordInput.setText("");
                confirmPasswordInput.setText("");
                ToastHelper.getInstance().showToast(this, desc, Toast.LENGTH_SHORT);
            } else if (data.length > 1 && data[0] != null && data[0].equalsIgnoreCase("1")) {
                // A "1" status shows the server's message but keeps the fields, so the user can
                // correct them and submit again.
                String[] dataValue = Utils.splitString(data[1], "\\|");
                String desc = dataValue[0];
                ToastHelper.getInstance().showToast(this, desc, Toast.LENGTH_SHORT);
            } else {
                // Covers an empty reply, a missing payload and any other status.
                ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }

        } else {
            // Reached only for a task name other than TASK_CHANGE_PWD.
            ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnCPSubmit) {

            // The checks run in order: old password present, new password present, new password
            // different from old, confirmation present, confirmation equal to new. The first
            // failing field gets a red error and focus, and the click stops there. Each passing
            // field has its error cleared, so errors left from an earlier submit disappear.
            if (TextUtils.isEmpty(oldPasswordInput.getText().toString())) {
                oldPasswordInput.setError(Utils.createRedText("Please Enter Old Password "));
                oldPasswordInput.requestFocus();
                return;
            } else {
                oldPasswordInput.setError(null);
            }

            if (TextUtils.isEmpty(newPasswordInput.getText().toString())) {
                newPasswordInput.setError(Utils.createRedText("Please Enter New Password "));
                newPasswordInput.requestFocus();
                return;
            }else{
                newPasswordInput.setError(null);
            }
            // Rejects a new password identical to the old one before any request is sent.
            if (newPasswordInput.getText().toString().equals(oldPasswordInput.getText().toString())) {
                newPasswordInput.setError(Utils.createRedText("New and Old Password Are Same"));
                newPasswordInput.requestFocus();
                return;
            }else{
                newPasswordInput.setError(null);
            }

            if (TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
                confirmPasswordInput.setError(Utils.createRedText("Please Confirm Password "));
                confirmPasswordInput.requestFocus();
                return;
            }else{
                confirmPasswordInput.setError(null);
            }
            // The exact, case-sensitive match checked here is what allows runInBackground to send
            // the confirm field as the new password.
            if (!confirmPasswordInput.getText().toString().equals(newPasswordInput.getText().toString())) {
                confirmPasswordInput.setError(Utils.createRedText("Confirm Password Not Matching"));
                confirmPasswordInput.requestFocus();
                return;
            }else{
                confirmPasswordInput.setError(null);
            }

            // When offline, the click stops here: checkInternet shows its message and no task starts.
            if (Utils.checkInternet(this)) {
                new BackgroundTask(this, "TASK_CHANGE_PWD").execute();
            }
        } else if(v.getId() == R.id.imgHome){
            // Returns to an existing MainActivity and removes the activities above it, setting the
            // inherited navigatingHome flag first.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            navigatingHome = true;
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.changePasswordToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            TextView textView = (TextView) toolbar.findViewById(R.id.baseToolBarTitle);
            textView.setText("Change Password");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
        submitButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen and returns to the previous one, unlike the home icon, which
            // goes to MainActivity.
            finish();
        }
        return true;
    }
}
