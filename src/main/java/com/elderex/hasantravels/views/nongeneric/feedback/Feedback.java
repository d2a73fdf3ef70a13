/*
 * Collects a name, e-mail, phone number, feedback type and comment, checks them and posts them to
 * the WebFeedBackService SOAP operation, finishing the screen on success. onCreate prefills name,
 * e-mail and phone from the user profile when the trans type is 5. Submit checks the fields one at
 * a time and starts a BackgroundTask keyed by TASK_FEEDBACK only when every check passes and
 * Utils.checkInternet allows it. runInBackground reads the values straight from the views, and
 * onTaskFinished shows the outcome as a toast. response is emptied before each call and again
 * after each result is handled, so an old reply never counts for a new submit.
 */
package com.elderex.hasantravels.views.nongeneric.feedback;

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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.model.data.UserProfile;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.LoadingDialog;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Feedback form that checks its fields in a fixed order and posts them to the WebFeedBackService
 * operation. The response field carries the reply from runInBackground to onTaskFinished.
 */
public class Feedback extends BaseActivity implements View.OnClickListener, StringListener {

	private EditText nameEdit, emailEdit, phoneEdit, commentEdit;
	private Spinner feedbackTypeSpinner;
	private Button submitButton, cancelButton;
	private ImageView homeImage;
	/**
	 * Null until the first request; runInBackground sets it to empty before calling the service.
	 */
	private String response;
	/**
	 * Null whenever no progress dialog is held; showLoading and hideLoading keep to that rule.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toolbar toolbar = (Toolbar) findViewById(R.id.feedbackToolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			TextView mTitle = (TextView) toolbar.findViewById(R.id.baseToolBarTitle);
			mTitle.setText("Feedback");
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		initViews();
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		homeImage.setOnClickListener(this);
		
		String transType = ((HasanApplication)getApplication()).getTransType();
		// Only trans type 5 prefills. Each profile value that is null or empty leaves its field as
		// the layout has it, so a partial profile fills only the fields it has.
		if(transType.equalsIgnoreCase("5")) {
			UserProfile profile = ((HasanApplication)getApplication()).buildUserProfile();
			if(!TextUtils.isEmpty(profile.getName()))
				nameEdit.setText(profile.getName());
			if(!TextUtils.isEmpty(profile.getEmail()))
				emailEdit.setText(profile.getEmail());
			if(!TextUtils.isEmpty(profile.getMobileNo()))
				phoneEdit.setText(profile.getMobileNo());
		}
	}
	
	private void initViews() {
		nameEdit = (EditText) this.findViewById(R.id.etFBName);
		emailEdit = (EditText) this.findViewById(R.id.etFBEmail);
		phoneEdit = (EditText) this.findViewById(R.id.etFBPhoneNo);
		commentEdit = (EditText) this.findViewById(R.id.etFBComment);
		submitButton = (Button) this.findViewById(R.id.btnFBSubmit);
		cancelButton = (Button) this.findViewById(R.id.btnFBCancel);
		feedbackTypeSpinner = (Spinner) this.findViewById(R.id.spinnerFBType);
		homeImage = (ImageView) this.findViewById(R.id.imgHome);
	}
	
	private void showLoading() {
		if(loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
		}
	}
	
	private void hideLoading() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnFBSubmit) {
			// Checks stop at the first failing rule, in this order: name present, e-mail present,
			// e-mail valid, phone present, phone valid, comment present. Each passed field has its
			// error cleared before the next is checked. Fields after the failing one keep whatever
			// error they showed from an earlier submit.
			if (TextUtils.isEmpty(nameEdit.getText().toString())) {
				nameEdit.setError(Utils.createRedText("Please Enter Name"));
				nameEdit.requestFocus();
			} else {
				nameEdit.setError(null);
				if (TextUtils.isEmpty(emailEdit.getText().toString())) {
					emailEdit.setError(Utils.createRedText("Please Enter E-Mail"));
					emailEdit.requestFocus();
				} else {
					emailEdit.setError(null);
					if (!Utils.isValidEmail(emailEdit.getText().toString())) {
						emailEdit.setError(Utils.createRedText("Please Enter Valid E-Mail"));
						emailEdit.requestFocus();
					} else {
						emailEdit.setError(null);
						if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
							phoneEdit.setError(Utils.createRedText("Please Enter Phone Number"));
							phoneEdit.requestFocus();
						} else {
							phoneEdit.setError(null);
							if (!Utils.isValidMobile(phoneEdit.getText().toString())) {
								phoneEdit.setError(Utils.createRedText("Please Enter Valid Mobile Number"));
								phoneEdit.requestFocus();
							} else {
								phoneEdit.setError(null);
								if (TextUtils.isEmpty(commentEdit.getText().toString())) {
									commentEdit.setError(Utils.createRedText("Please Enter Feedback Comment"));
									commentEdit.requestFocus();
								} else {
									commentEdit.setError(null);
									// If Utils.checkInternet fails, no task starts and the filled
									// fields stay as they are.
									if (Utils.checkInternet(this)) {
										new BackgroundTask(this, "TASK_FEEDBACK").execute();
									}
								}
							}
						}
					}
				}
			}
		} else if (v.getId() == R.id.btnFBCancel) {
			// Cancel finishes without checking or sending anything.
			finish();
		} else if (v.getId() == R.id.imgHome) {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP finishes the activities above an existing MainActivity. navigatingHome is
			// a BaseActivity field set just before the jump.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			navigatingHome = true;
			startActivity(i);
		}
	}

	@Override
	public void onTaskStarted(String action) {
		showLoading();
	}

	@Override
	public void runInBackground(String action) {
		if (action.equalsIgnoreCase("TASK_FEEDBACK")) {
			SoapObject request = new SoapObject("http://tempuri.org/", "WebFeedBackService");
			// FType is the spinner's zero-based position, not its text; for example, the third
			// entry sends "2".
			request.addProperty("FType", String.valueOf(feedbackTypeSpinner.getSelectedItemPosition()));
			request.addProperty("Name", nameEdit.getText().toString());
			request.addProperty("EMail", emailEdit.getText().toString());
			request.addProperty("MobileNo", phoneEdit.getText().toString());
			request.addProperty("Comments", commentEdit.getText().toString());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet switches ksoap2 to the serialization that .NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(getString(R.string.app_service_url));
			// Cleared before the call, so a SOAP fault or an exception leaves it empty for
			// onTaskFinished.
			response = "";
			try {
				// The SOAP action is the configured soapAction prefix followed by the operation
				// name.
				httpTransport.call(getString(R.string.soapAction).concat("WebFeedBackService"), envelope);
				if (envelope.bodyIn instanceof SoapFault) {
					// a fault reply is not read
				} else  
					response = ((SoapPrimitive) envelope.getResponse()).toString();
			} catch (Exception exception) {
				// Failures are only logged; the user learns of them through the generic toast in
				// onTaskFinished.
				Log.i("WS Error->", exception.toString());
			}
		}
	}

	@Override
	public void onTaskFinished(String action) {
		if (action.equalsIgnoreCase("TASK_FEEDBACK")) {
			hideLoading();
			// The reply is split on backticks. On success the first "|" piece of the second part
			// is shown and the screen finishes. When the first part is "1", the same piece is
			// shown but the screen stays open, so the user can edit and resend. Anything else gets
			// the generic message.
			String[] responseArray = Utils.splitString(response, "`");
			if (Utils.isResponseOk(responseArray) && responseArray.length > 1) {
				String[] temp = Utils.splitString(responseArray[1], "\\|");
				String successMsg = temp[0];
				ToastHelper.getInstance().showToast(this, successMsg, Toast.LENGTH_SHORT);
				finish();
			} else if(responseArray.length > 1 && responseArray[0] != null && responseArray[0].equalsIgnoreCase("1")) {
				String[] temp = Utils.splitString(responseArray[1], "\\|");
				String errorMsg = temp[0];
				ToastHelper.getInstance().showToast(this, errorMsg, Toast.LENGTH_SHORT);
			} else {
				ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
			}
			// Emptied after handling, so this reply can't be read again by a later result.
			response = "";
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

		// The toolbar's up arrow finishes the screen. Every item returns true, so none is passed
		// on.
		if (id == android.R.id.home) {
			finish();
		}

		return true;
	}

}
