/*
 * Shows the tickets of one booking as PnrDetailsView rows, lets the user tick the rows whose
 * status does not mention cancel, and sends the ticked ones to the
 * WebGetCancelTicketDetailsService SOAP operation. onCreate picks the ticket list by the
 * application's trans type, builds one row per ticket and chooses between a cancel mode and a
 * close-only mode. Every tick, whether from a row through onCancelToggled or from the select-all
 * box, recomputes the penalty, gross and net refund texts from the rows' checked state. The cancel
 * button asks for confirmation and then starts a BackgroundTask keyed by TASK_CANCEL_TICKET.
 * runInBackground builds and sends the request, and onTaskFinished reads the reply and either goes
 * home or shows a toast.
 */
package com.elderex.hasantravels.views.nongeneric.cancellation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.model.entity.PassengerInfo;
import com.elderex.hasantravels.callbacks.ActionListener;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ConfirmDialog;
import com.elderex.hasantravels.views.custom.PnrDetailsView;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.LoadingDialog;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Lists the tickets of one booking, lets the user tick the ones not yet cancelled, shows refund
 * totals for the ticked ones and sends the cancellation. The response field carries the service
 * reply from runInBackground to onTaskFinished.
 */
public class SelectTicket extends BaseActivity implements View.OnClickListener, StringListener, PnrDetailsView.OnCancelToggleListener {

	private LinearLayout ticketContainer, summaryContainer;
	private TextView routeText, travelDateText, bookedDateText, penaltyText, grossRefundText, netRefundText;
	private CheckedTextView selectAllCheckBox;
	private Button cancelButton;
	private ImageView homeImage;
	/**
	 * A copy of the chosen ticket list, filled in onCreate. ticketViews holds one row per entry in
	 * the same order, and the refund sums and the request read ticketViews rather than this list.
	 */
	private ArrayList<PassengerInfo> tickets = new ArrayList<PassengerInfo>();
	/**
	 * Each row keeps its PassengerInfo, reachable through getTicketDet, together with its own
	 * checked state.
	 */
	private ArrayList<PnrDetailsView> ticketViews = new ArrayList<PnrDetailsView>();
	/**
	 * response starts empty. userType is the trans type read in onCreate; it is later sent as
	 * TransType and decides which id goes into UserRefID.
	 */
	private String response = "", userType;
	/**
	 * Set when at least one ticket has a non-empty status without "cancel". It decides the button
	 * label, whether the select-all box and summary are shown, and what the button does.
	 */
	boolean hasCancellableTickets = false;
	/**
	 * Null whenever no progress dialog is held; showLoading and hideLoading keep to that rule.
	 */
	private LoadingDialog loadingDialog;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_select_ticket;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_ticket);
		Toolbar toolbar = (Toolbar) findViewById(R.id.stToolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			// The title goes into the toolbar's own TextView, and only when the support action bar
			// was set.
			TextView mTitle = (TextView) toolbar.findViewById(R.id.baseToolBarTitle);
			mTitle.setText("Ticket Details");
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		initViews();
		cancelButton.setOnClickListener(this);
		homeImage.setOnClickListener(this);
		
		// Each of the three extras fills its text when present and hides its view when absent.
		if(getIntent() != null) {
			if(getIntent().hasExtra("travelDate")) {
				String date = getIntent().getStringExtra("travelDate");
				travelDateText.setText("Travel Date : ".concat(date));
			} else 
				travelDateText.setVisibility(View.GONE);
			
			if(getIntent().hasExtra("bookedDate")) {
				String date = getIntent().getStringExtra("bookedDate");
				bookedDateText.setText("Booked Date & time : ".concat(date));
			} else 
				bookedDateText.setVisibility(View.GONE);
			
			if(getIntent().hasExtra("fromTo")) {
				String fromTo = getIntent().getStringExtra("fromTo");
				routeText.setText(fromTo);
			} else
				routeText.setVisibility(View.GONE);
		}
		
		userType = ((HasanApplication) getApplication()).getTransType();
		// Trans types 4 and 5 read tickets from the booking details and 6 reads them from the
		// search params. Any other type calls finish(), but the rest of onCreate still runs with
		// the empty initial list, so no rows are added and the screen falls into close mode.
		if(userType.equalsIgnoreCase("4") || userType.equalsIgnoreCase("5"))
			tickets = new ArrayList<PassengerInfo>(AppState.getInstance().getBookingDetails().getTickets());
		else if(userType.equalsIgnoreCase("6"))
			tickets = new ArrayList<PassengerInfo>(AppState.getInstance().getSearchParams().getTickets());
		else
			finish();
		
		for(PassengerInfo ticket : tickets) {
			PnrDetailsView ticketView = new PnrDetailsView(this, ticket, this);
			ticketContainer.addView(ticketView);
			ticketViews.add(ticketView);
			// A ticket counts as cancellable when its status is non-empty and its lowercased form
			// doesn't contain "cancel". For example, "Booked" counts and "Cancelled" doesn't. A
			// null or empty status never sets the flag.
			if(!TextUtils.isEmpty(ticket.getStatus()) && !ticket.getStatus().toLowerCase().contains("cancel"))
				hasCancellableTickets = true;
		}
		
		if(hasCancellableTickets) {
			cancelButton.setText("CANCEL");
			selectAllCheckBox.setVisibility(View.VISIBLE);
			summaryContainer.setVisibility(View.VISIBLE);
			
			selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener reads the box's current state, flips it itself, pushes the new
					// state to every cancellable row and then refreshes the totals.
					if(selectAllCheckBox.isChecked()) {
						selectAllCheckBox.setChecked(false);
						setAllTicketsChecked(false);
					} else {
						selectAllCheckBox.setChecked(true);
						setAllTicketsChecked(true);
					}
					
					updateRefundSummary();
				}
			});
		} else {
			cancelButton.setText("CLOSE");
			selectAllCheckBox.setVisibility(View.GONE);
			summaryContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only rows whose status lacks "cancel" are changed, so ticking select-all never ticks an
	 * already cancelled ticket.
	 */
	private void setAllTicketsChecked(boolean isChecked) {
		for(PnrDetailsView ticketView : ticketViews) {
			if(!ticketView.getTicketDet().getStatus().toLowerCase().contains("cancel"))
				ticketView.setCancelTicketChecked(isChecked);
		}
	}
	
	private void initViews() {
		cancelButton = (Button) this.findViewById(R.id.btnSTCancel);
		ticketContainer = (LinearLayout) this.findViewById(R.id.llSelectTicketContainer);
		summaryContainer = (LinearLayout) this.findViewById(R.id.viewPRNSummaryContainer);
		homeImage = (ImageView) findViewById(R.id.imgHome);
		
		penaltyText = (TextView) findViewById(R.id.tvPDPNRPenality);
		selectAllCheckBox = (CheckedTextView) findViewById(R.id.chktvPDPNRAll);
		grossRefundText = (TextView) findViewById(R.id.tvPDPNRGrossRefund);
		netRefundText = (TextView) findViewById(R.id.tvPDPNRNetRefund);
		
		routeText = (TextView) findViewById(R.id.tvPDPNRRoute);
		travelDateText = (TextView) findViewById(R.id.tvPDPNRTravelDate);
		bookedDateText = (TextView) findViewById(R.id.tvPDPNRBookedDate);
	}
	
	/**
	 * Sums the fare of every ticked row; for example, fares "500" and "350" give 850.0. A fare
	 * that Float.parseFloat can't read throws, and updateRefundSummary catches it.
	 */
	private float calculateGrossRefund() {
		float grossRefund = 0f;
		for(PnrDetailsView ticketView : ticketViews) {
			if(ticketView.isCancelTicketChecked()) {
				grossRefund += Float.parseFloat(ticketView.getTicketDet().getFare());
			}
		}
		return grossRefund;
	}
	
	/**
	 * Walks the rows the same way as calculateGrossRefund, but adds the cancellation charge of
	 * each ticked row.
	 */
	private float calculatePenalty() {
		float penalty = 0f;
		for(PnrDetailsView ticketView : ticketViews) {
			if(ticketView.isCancelTicketChecked()) {
				penalty += Float.parseFloat(ticketView.getTicketDet().getCancellationCharge());
			}
		}
		return penalty;
	}
	
	/**
	 * Writes both sums and their difference with two decimals in Locale.US, so a dot is always the
	 * separator. For example, gross 850 and penalty 85 show 850.00, 85.00 and 765.00. Both sums
	 * are computed before any text is set, so if either throws, all three texts keep their old
	 * values and the trace is only printed.
	 */
	private void updateRefundSummary() {
		try {
			float sum = calculateGrossRefund();
			float penalty = calculatePenalty();
			
			penaltyText.setText(String.format(Locale.US,"%.2f",penalty));
			grossRefundText.setText(String.format(Locale.US,"%.2f",sum));
			netRefundText.setText(String.format(Locale.US,"%.2f",sum-penalty));
		} catch(Exception e) { 
			e.printStackTrace(); 
		}
	}

	@Override
	public void onClick(View v) {
		// In cancel mode at least one ticked row is needed before the confirm dialog appears. In
		// close mode the button just finishes.
		if (v.getId() == R.id.btnSTCancel) {
			if(hasCancellableTickets) {
				boolean isTicketSelected = false;
				for(PnrDetailsView ticketView : ticketViews) {
					if(ticketView.isCancelTicketChecked())
						isTicketSelected = true;
				}
				
				if(!isTicketSelected) {
					ToastHelper.getInstance().showToast(this, "Please select ticket to cancel", Toast.LENGTH_SHORT);
					return;
				}
				
				// Kept because inside the anonymous ActionListener, this would refer to the
				// listener.
				final Context activity = this;
				// The request starts only on YES and only when Utils.checkInternet passes. NO does
				// nothing, and the ticks stay as they were.
				ConfirmDialog confirmDialog = new ConfirmDialog(this, 2, "Cancellation", "Do you want to cancel tickets?",
						new ActionListener() {

							@Override
							public void onPositive() {
								if (Utils.checkInternet(activity))
									new BackgroundTask(SelectTicket.this, "TASK_CANCEL_TICKET").execute();
							}
							
							@Override
							public void onNegative() { }
						});
				confirmDialog.setPositiveText("YES");
				confirmDialog.setNeutralText("NO");
				confirmDialog.show();
			} 
			else
				finish();
		} else if (v.getId() == R.id.imgHome) {
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP finishes the activities above an existing MainActivity in the task instead
			// of stacking another one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			navigatingHome = true;
			startActivity(intent);
		}
	}
	
	private void showLoading() {
		// A new dialog is made only when none is held or the held one isn't showing, so repeated
		// task starts don't stack dialogs.
		if(loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
		}
	}
	
	/**
	 * Dismisses the dialog and drops the reference, so the next showLoading builds a fresh one.
	 */
	private void hideLoading() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onCancelToggled(boolean isChecked, PassengerInfo ticket) {
		// Recounts all rows on each toggle instead of tracking the change, so the isChecked and
		// ticket arguments go unused. Select-all is ticked only when the ticked count equals the
		// cancellable count and is non-zero; for example, 2 of 3 cancellable rows ticked leaves it
		// clear.
		int selectedTicket = 0, cancellableTickets = 0;
		for(PnrDetailsView ticketView : ticketViews) {
			if(ticketView.isCancelTicketChecked())
				selectedTicket++;
			if(!ticketView.getTicketDet().getStatus().toLowerCase().contains("cancel"))
				cancellableTickets++;
		}
		if(selectedTicket == cancellableTickets && selectedTicket != 0)
			selectAllCheckBox.setChecked(true);
		else
			selectAllCheckBox.setChecked(false);
		
		updateRefundSummary();
	}
	
	@Override
	public void onTaskStarted(String action) {
		showLoading();
	}

	@Override
	public void runInBackground(String action) {
		if (action.equalsIgnoreCase("TASK_CANCEL_TICKET")) {
			SoapObject request = new SoapObject("http://tempuri.org/", "WebGetCancelTicketDetailsService");
			
			// Trans type 4 sends the agent id, 5 sends the customer id, and any other type sends
			// "0".
			String refId = "";
			if(userType.equalsIgnoreCase("4"))
				refId = ((HasanApplication)getApplication()).getAgentId();
			else if(userType.equalsIgnoreCase("5"))
				refId = ((HasanApplication)getApplication()).getCustomerId();
			else
				refId = "0";
			
			// Each selected ticket is sent as "ticketNo~charge,"
			String cancelInfo = "", travelDate = "";
			// For example, ticked tickets T1 with charge 50 and T2 with charge 30 give
			// "T1~50,T2~30," with a trailing comma. travelDate ends up as the date of the last
			// ticked row.
			for (PnrDetailsView ticketView : ticketViews) {
				if (ticketView.isCancelTicketChecked()) {
					cancelInfo += ticketView.getTicketDet().getTicketNo().concat("~");
					cancelInfo += ticketView.getTicketDet().getCancellationCharge().concat(",");
					travelDate = ticketView.getTicketDet().getTravelDate();
				}
			}
			
			request.addProperty("TravelDate", travelDate);
			request.addProperty("CancelInfo", cancelInfo);
			request.addProperty("TransType", userType);
			request.addProperty("UserRefID", refId);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet switches ksoap2 to the serialization that .NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(getString(R.string.app_service_url));

			// Cleared first, so a call that throws leaves an empty response rather than an earlier one.
			response = "";
			try {
				// The SOAP action is the configured soapAction prefix followed by the operation
				// name.
				httpTransport.call(getString(R.string.soapAction).concat("WebGetCancelTicketDetailsService"), envelope);
				// A SOAP fault clears response. An exception is only logged.
				if (envelope.bodyIn instanceof SoapFault) {
					response = "";
				} else  
					response = ((SoapPrimitive) envelope.getResponse()).toString();
			} catch (Exception exception) {
				Log.i("WS Error->", exception.toString());
			}
		}
	}

	@Override
	public void onTaskFinished(String action) {
		if (action.equalsIgnoreCase("TASK_CANCEL_TICKET")) {
			hideLoading();
			// The reply is split on backticks. Success needs Utils.isResponseOk on the parts and
			// at least two parts. A first part of "1" with a second part shows the first "|" piece
			// of that second part; for example, "1`No seats|x" shows "No seats". Everything else
			// gets the generic message.
			String[] responseArray = Utils.splitString(response, "`");
			if (Utils.isResponseOk(responseArray) && responseArray.length > 1) {
				ConfirmDialog confirmDialog = new ConfirmDialog(this, 1, "Cancellation", "Ticket has been cancelled", new ActionListener() {
					@Override
					public void onPositive() {
						// OK goes home the same way the home icon does, clearing the screens above
						// MainActivity.
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						navigatingHome = true;
						startActivity(i);
					}
					
					@Override
					public void onNegative() { }
				});
				confirmDialog.setPositiveText("OK");
				confirmDialog.show();
			} else if(responseArray.length > 1 && responseArray[0] != null && responseArray[0].equalsIgnoreCase("1")) {
				String[] messageParts = Utils.splitString(responseArray[1], "\\|");
				String errorMsg = messageParts[0];
				ToastHelper.getInstance().showToast(this, errorMsg, Toast.LENGTH_SHORT);
			} else {
				ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
			}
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
