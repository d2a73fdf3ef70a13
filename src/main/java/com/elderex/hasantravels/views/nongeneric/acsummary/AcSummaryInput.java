/*
 * Lets the user pick a From and To date and a date basis (the booking radio or the other choice),
 * asks a SOAP web service for the account summary of that range, and opens AcSummaryList with the
 * parsed rows. Each date is held twice: as year, zero-based month and day ints, with -1 meaning
 * none picked, and as a dd/MM/yyyy string that is sent to the service and parsed back for the
 * label; the pickers keep both forms in step. onClick validates the range and starts a
 * BackgroundTask under the id TASK_GET_AC_SUMMARY. runInBackground stores the raw reply in
 * response, and onTaskFinished splits it into AcSummaryRecord objects, puts them in AppState and
 * starts the list screen.
 */
package com.elderex.hasantravels.views.nongeneric.acsummary;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.model.entity.AcSummaryRecord;
import com.elderex.hasantravels.model.data.AcSummaryHolder;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.ListenerDatePickerDialog;
import com.elderex.hasantravels.views.generic.LoadingDialog;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * <Br>
 * Responsibility : Account Summary date range input screen
 */
public class AcSummaryInput extends BaseActivity implements View.OnClickListener, StringListener
{
	private RadioGroup bookingTypeGroup;
	private RadioButton bookingRadio;
	
	private TextView		fromDateText;
	private TextView		toDateText;
	private Button			viewButton;
	private ImageView		homeButton;
	private LoadingDialog	loadingDialog;
	
	/**
	 * Raw reply text, written by runInBackground and read by onTaskFinished. It is the empty
	 * string when the call threw or came back as a fault.
	 */
	private String	response;
	/**
	 * Range ends as dd/MM/yyyy strings with a one-based month. An empty string means the date was
	 * rejected by a picker, and onClick then refuses to send the request.
	 */
	private String	fromDate;
	private String	toDate;
	
	/**
	 * -1 marks an unpicked part, and the picker then opens on today. Months are zero-based, as
	 * Calendar uses them.
	 */
	private int	fromYear	= -1;
	private int	fromMonth	= -1;
	private int	fromDay		= -1;
	
	private int	toYear	= -1;
	private int	toMonth	= -1;
	private int	toDay	= -1;
	
	/**
	 * Must run before onCreate attaches the listeners, since every field it fills is used there.
	 */
	private void bindViews()
	{
		homeButton = (ImageView) findViewById(R.id.imgHome);	
		fromDateText = (TextView) findViewById(R.id.tvASIFromDate);
		toDateText = (TextView) findViewById(R.id.tvASIToDate);
		bookingRadio = (RadioButton) findViewById(R.id.rbASIBooking);
		bookingTypeGroup = (RadioGroup) findViewById(R.id.radioGroup);
		viewButton = (Button) findViewById(R.id.btnASIView);
	}
	
	/**
	 * Sets both ends of the range to today and throws away any earlier picks; it runs at start-up
	 * and again whenever the radio choice changes. Example: day 5 and Calendar month 2 give
	 * "05/03/" followed by the year, because the month is shifted to one-based.
	 */
	private void initDates()
	{
		Calendar calendar = Calendar.getInstance();
		fromYear = toYear = calendar.get(Calendar.YEAR);
		fromMonth = toMonth = calendar.get(Calendar.MONTH);
		fromDay = toDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		fromDate = String.format(Locale.US, "%02d", fromDay).concat("/");
		fromDate += String.format(Locale.US, "%02d", fromMonth + 1).concat("/");
		fromDate += String.valueOf(fromYear);
		// Both strings start equal, so the first range is a single day and passes the order check
		// in onClick.
		toDate = fromDate;
		
		updateFromDateLabel();
		updateToDateLabel();
	}
	
	/**
	 * Compares calendar dates only. toCalendar copies fromCalendar's time of day before its date
	 * is replaced, so equal dates compare as not after, instead of differing by the milliseconds
	 * between two getInstance calls.
	 */
	private boolean isFromDateAfterToDate()
	{
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.set(Calendar.YEAR, fromYear);
		fromCalendar.set(Calendar.MONTH, fromMonth);
		fromCalendar.set(Calendar.DAY_OF_MONTH, fromDay);
		
		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(fromCalendar.getTime());
		toCalendar.set(Calendar.YEAR, toYear);
		toCalendar.set(Calendar.MONTH, toMonth);
		toCalendar.set(Calendar.DAY_OF_MONTH, toDay);
		
		return (fromCalendar.after(toCalendar));
	}
	
	/**
	 * Opens the picker on the held From date, or on today when any part is unset (-1).
	 */
	private void showFromDatePicker()
	{
		int mYear, mMonth, mDay;
		if((fromYear >= 0) && (fromMonth >= 0) && (fromDay >= 0))
		{
			mYear = fromYear;
			mMonth = fromMonth;
			mDay = fromDay;
		}
		else
		{
			Calendar calendar = Calendar.getInstance();
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
		ListenerDatePickerDialog fromDatePickerDlg = new ListenerDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth)
			{
				// Today is stretched to 23:59 so that a pick of today, which carries the current
				// time of day, is not counted as future. The future-date refusal applies only
				// while the booking radio is checked.
				Calendar today = Calendar.getInstance();
				today.set(Calendar.HOUR_OF_DAY, 23);
				today.set(Calendar.MINUTE, 59);
				
				Calendar selected = Calendar.getInstance();
				selected.set(year, monthOfYear, dayOfMonth);
				if(selected.after(today) && bookingRadio.isChecked())
				{
					// Resetting to -1 makes the next picker open on today rather than on the
					// rejected date. No From date is held until one is picked.
					fromYear = -1;
					fromMonth = -1;
					fromDay = -1;
					fromDate = "";
					fromDateText.setText("");
					ToastHelper.getInstance().showToast(view.getContext(), "Selected date not allowed", Toast.LENGTH_SHORT);
				}
				else if((year != fromYear) || (monthOfYear != fromMonth) || (dayOfMonth != fromDay))
				{
					// The picked values pass through Calendar, so the stored ints and the string
					// come from one normalised date. Picking the same date again changes nothing.
					Calendar calendar = Calendar.getInstance();
					calendar.set(year, monthOfYear, dayOfMonth);
					
					fromYear = calendar.get(Calendar.YEAR);
					fromMonth = calendar.get(Calendar.MONTH);
					fromDay = calendar.get(Calendar.DAY_OF_MONTH);
					
					fromDate = String.format(Locale.US, "%02d", fromDay).concat("/");
					fromDate += String.format(Locale.US, "%02d", fromMonth + 1).concat("/");
					fromDate += String.valueOf(fromYear);
					updateFromDateLabel();
				
					// Keeps From no later than To: a From date past the held To date drags To
					// along to the same day. Example: To on the 10th and From picked as the 12th
					// leaves both on the 12th.
					if(isFromDateAfterToDate())
					{
						toYear = fromYear;
						toMonth = fromMonth;
						toDay = fromDay;
						
						toDate = fromDate;
						
						updateToDateLabel();
					}
				}
			}
		}, mYear, mMonth, mDay);
		
		// On these devices the picker itself stops later days in booking mode; the check in
		// onDateSet still rejects them on any device.
		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && bookingRadio.isChecked())
		{
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 23);
			today.set(Calendar.MINUTE, 59);
			
			fromDatePickerDlg.getDatePicker().setMaxDate(today.getTimeInMillis());
		}
		
		fromDatePickerDlg.show();
	}
	
	/**
	 * Turns the dd/MM/yyyy string into a US English label with day, short month name, year and
	 * weekday. When fromDate is empty the parse fails, the stack trace is printed and the label
	 * keeps its current text.
	 */
	private void updateFromDateLabel()
	{
		try {
			Date originalDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(fromDate);
			DateFormat destFormat = new SimpleDateFormat("dd MMM yyyy EEEE", Locale.US);
			String formattedDate = destFormat.format(originalDate);
			fromDateText.setText(formattedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private void showToDatePicker()
	{
		int mYear, mMonth, mDay;
		if((toYear >= 0) && (toMonth >= 0) && (toDay >= 0))
		{
			mYear = toYear;
			mMonth = toMonth;
			mDay = toDay;
		}
		else
		{
			Calendar calendar = Calendar.getInstance();
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
		ListenerDatePickerDialog toDatePickerDlg = new ListenerDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth)
			{
				// Same future-date rule as the From picker: it applies in booking mode only, with
				// today extended to 23:59.
				Calendar today = Calendar.getInstance();
				today.set(Calendar.HOUR_OF_DAY, 23);
				today.set(Calendar.MINUTE, 59);
				
				Calendar selected = Calendar.getInstance();
				selected.set(year, monthOfYear, dayOfMonth);
				
				if(selected.after(today) && bookingRadio.isChecked())
				{
					toYear = -1;
					toMonth = -1;
					toDay = -1;
					toDate = "";
					toDateText.setText("");
					ToastHelper.getInstance().showToast(view.getContext(), "Selected date not allowed", Toast.LENGTH_SHORT);
				}
				else if((year != toYear) || (monthOfYear != toMonth) || (dayOfMonth != toDay))
				{
					Calendar calendar = Calendar.getInstance();
					calendar.set(year, monthOfYear, dayOfMonth);				
				
					// fromCalendar borrows the picked date's time of day, so a To date equal to
					// From is not counted as before it.
					Calendar fromCalendar = Calendar.getInstance();
					fromCalendar.setTime(calendar.getTime());
					fromCalendar.set(Calendar.YEAR, fromYear);
					fromCalendar.set(Calendar.MONTH, fromMonth);
					fromCalendar.set(Calendar.DAY_OF_MONTH, fromDay);
				
					// A To date earlier than From is refused with a toast, and the previous To
					// date stays as it was.
					if(calendar.before(fromCalendar))
					{
						ToastHelper.getInstance().showToast(view.getContext(), "'To date' smaller than 'From Date' ", Toast.LENGTH_SHORT);
					}
					else
					{
						toYear = calendar.get(Calendar.YEAR);
						toMonth = calendar.get(Calendar.MONTH);
						toDay = calendar.get(Calendar.DAY_OF_MONTH);
						
						toDate = String.format(Locale.US, "%02d", toDay).concat("/");
						toDate += String.format(Locale.US, "%02d", toMonth + 1).concat("/");
						toDate += String.valueOf(toYear);
						
						updateToDateLabel();
					}
				}
			}
		}, mYear, mMonth, mDay);
		
		// The minimum date of From is set in both modes, so the picker already hides earlier days
		// on these devices; the maximum of today is added only in booking mode.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			if(bookingRadio.isChecked())
			{
				Calendar today = Calendar.getInstance();
				today.set(Calendar.HOUR_OF_DAY, 23);
				today.set(Calendar.MINUTE, 59);
			
				toDatePickerDlg.getDatePicker().setMaxDate(today.getTimeInMillis());
			}
			
			Calendar fromCalendar = Calendar.getInstance();
			fromCalendar.set(Calendar.YEAR, fromYear);
			fromCalendar.set(Calendar.MONTH, fromMonth);
			fromCalendar.set(Calendar.DAY_OF_MONTH, fromDay);
			
			toDatePickerDlg.getDatePicker().setMinDate(fromCalendar.getTimeInMillis());
		}
		toDatePickerDlg.show();
	}
	
	/**
	 * Same conversion as updateFromDateLabel, applied to toDate; an empty toDate leaves the label
	 * unchanged.
	 */
	private void updateToDateLabel()
	{
		try {
			Date originalDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(toDate);
			DateFormat destFormat = new SimpleDateFormat("dd MMM yyyy EEEE", Locale.US);
			String formattedDate = destFormat.format(originalDate);
			toDateText.setText(formattedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A new dialog is made only when none is held or the held one is not showing, so repeated
	 * calls while it is up create no second dialog.
	 */
	private void showLoading()
	{
		if((loadingDialog == null) || !loadingDialog.isShowing())
		{
			loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
		}
	}
	
	/**
	 * Clearing the reference lets the next showLoading build a fresh dialog.
	 */
	private void hideLoading()
	{
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	@Override
    public void onTaskStarted(String taskId) {
          showLoading();
    }

    @Override
    public void runInBackground(final String taskId) {

          // The request runs inside the BackgroundTask started from onClick. The result is kept in
          // response so onTaskFinished can parse it.
          if (taskId.equalsIgnoreCase("TASK_GET_AC_SUMMARY")) {

                SoapObject request = new SoapObject("http://tempuri.org/", "WebGetAccountSummaryService");
                // The agent id is sent only when the application's transaction type is "4";
                // otherwise AgentID goes out as an empty string.
                String transType = ((HasanApplication) getApplication()).getTransType();
                String sAgentID = transType.equalsIgnoreCase("4") ? ((HasanApplication) getApplication())
                            .getAgentId() : "";
                // datewise is "1" for the booking radio and "2" otherwise; onTaskFinished works
                // out the same code again for AcSummaryList.
                String sDateWise = bookingRadio.isChecked() ? "1" : "2";
                request.addProperty("AgentID", sAgentID);
                request.addProperty("FromDate", fromDate);
                request.addProperty("ToDate", toDate);
                request.addProperty("datewise", sDateWise);

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
                // dotNet makes ksoap2 encode the request in the style .NET web services expect.
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(request);
                org.ksoap2.transport.HttpTransportSE httpTransport = new org.ksoap2.transport.HttpTransportSE(
                            getString(R.string.app_service_url));
                // Cleared first, so a call that throws, or whose body is a SoapFault, leaves an
                // empty response rather than a previous one.
                response = "";
                try {
                      // The SOAP action is the configured prefix string followed by the method
                      // name.
                      httpTransport.call(
                                  getString(R.string.soapAction).concat(
                                              "WebGetAccountSummaryService"), soapEnvelope);
                      if (soapEnvelope.bodyIn instanceof org.ksoap2.SoapFault) {
                            // a fault reply is not read
                      } else {
                            // If the reply is not a SoapPrimitive, the cast throws and the catch
                            // below leaves response empty.
                            SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();
                            response = result.toString();
                      }
                } catch (Exception ex) {
                      Log.i("WS Error->", ex.toString());
                }
          }

    }

    @Override
    public void onTaskFinished(String taskId) {

          if (taskId.equalsIgnoreCase("TASK_GET_AC_SUMMARY")) {
                hideLoading();
                // The status part comes before the first backtick and the records after it; the
                // records are then split on | and their fields on ~. Parts after the second are
                // not read.
                String[] delimitedResponse = Utils.splitString(response, "`");

                if(Utils.isResponseOk(delimitedResponse) && (delimitedResponse.length > 1))
                {
                      String[] summaryList;
                AcSummaryHolder summaryHolder = new AcSummaryHolder();
                      ArrayList<AcSummaryRecord> summaryRecords = new ArrayList<AcSummaryRecord>();
                    if(delimitedResponse.length > 1)
                    {
                    // Empty pieces, such as one left after a trailing |, are skipped below and
                    // produce no record.
                    summaryList = Utils.splitString(delimitedResponse[1], "\\|");
                                      for(String summary : summaryList)
                                      {
                                            if(!TextUtils.isEmpty(summary))
                                            {
                                                  AcSummaryRecord summaryRecord = new AcSummaryRecord();
                                                  String[] splittedSummary = Utils.splitString(summary, "~");
                                                  // Fields are positional, from index 0 (PNR) to index
                                                  // 11 (net amount). A record with fewer fields leaves
                                                  // the rest unset. Example: "P1~a~b" fills only the
                                                  // PNR, booked date and travel date.
                                                  if(splittedSummary.length > 0)
                                                  {
                                                        summaryRecord.setPnrNo(splittedSummary[0]);
                                                  }
                                                  if(splittedSummary.length > 1)
                                                  {
                                                        summaryRecord.setBookedDate(splittedSummary[1]);
                                                  }
                                                  if(splittedSummary.length > 2)
                                                  {
                                                        summaryRecord.setTravelDate(splittedSummary[2]);
                                                  }
                                                  if(splittedSummary.length > 3)
                                                  {
                                                        summaryRecord.setDeparture(splittedSummary[3]);
                                                  }
                                                  if(splittedSummary.length > 4)
                                                  {
                                                        summaryRecord.setFrom(splittedSummary[4]);
                                                  }
                                                  if(splittedSummary.length > 5)
                                                  {
                                                        summaryRecord.setTo(splittedSummary[5]);
                                                  }
                                                  if(splittedSummary.length > 6)
                                                  {
                                                        summaryRecord.setGrossAmt(splittedSummary[6]);
                                                  }
                                                  if(splittedSummary.length > 7)
                                                  {
                                                        summaryRecord.setCommision(splittedSummary[7]);
                                                  }
                                                  if(splittedSummary.length > 8)
                                                  {
                                                        summaryRecord.setPenalty(splittedSummary[8]);
                                                  }
                                                  if(splittedSummary.length > 9)
                                                  {
                                                        summaryRecord.setCancelAmt(splittedSummary[9]);
                                                  }
                                                  if(splittedSummary.length > 10)
                                                  {
                                                        summaryRecord.setCancelAgntComm(splittedSummary[10]);
                                                  }
                                                  if(splittedSummary.length > 11)
                                                  {
                                                        summaryRecord.setNetAmtAgntComm(splittedSummary[11]);
                                                  }
                                                  summaryRecords.add(summaryRecord);
                                            }
                                      }
                    }
                      // The records go into AppState before the list screen starts, because only
                      // the datewise code travels in the intent.
                      if(summaryRecords.size() > 0)
                      {
                summaryHolder.setRecords(summaryRecords);
                AppState.getInstance().setAcSummary(summaryHolder);
                Intent intent = new Intent(AcSummaryInput.this, AcSummaryList.class);
                intent.putExtra("datewise", bookingRadio.isChecked() ? "1" : "2");
                startActivity(intent);
                            }
                            else
                            {
                                  ToastHelper.getInstance().showToast(this, "No Summary Data", Toast.LENGTH_SHORT);
                            }
                }
                else if((delimitedResponse.length > 1) && (delimitedResponse[0] != null) && (delimitedResponse[0].equalsIgnoreCase("1")))
                {
                      // Reached when the reply did not pass isResponseOk but its status part is
                      // "1". The text before the first | in the second part is shown as the
                      // message.
                      String message = Utils.splitString(delimitedResponse[1], "\\|")[0];
                      ToastHelper.getInstance().showToast(this, message, Toast.LENGTH_SHORT);
                }
                else
                {
                      // Anything else, including the empty response left by a failed call, gets
                      // the generic retry message.
                      ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                }
          }
    }
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_acsummaryinput;
	}
	
	@Override
	public void onClick(View view)
	{
		// Checks run in order: From present, To present, From not after To, then the network
		// check. The request starts only when all of them pass, and nothing is started here if
		// checkInternet fails.
		if(view.getId() == R.id.btnASIView)
		{
			if(TextUtils.isEmpty(fromDate))
			{
				ToastHelper.getInstance().showToast(view.getContext(), "Please select From Date", Toast.LENGTH_SHORT);
			}
			else if(TextUtils.isEmpty(toDate))
			{
				ToastHelper.getInstance().showToast(view.getContext(), "Please select To Date", Toast.LENGTH_SHORT);
			}
			else if(isFromDateAfterToDate())
			{
				ToastHelper.getInstance().showToast(view.getContext(), "'From Date is bigger than 'To Date''", Toast.LENGTH_SHORT);
			}
			else if(Utils.checkInternet(this))
			{
				// The task id must match the string tested in runInBackground and
				// onTaskFinished.
				new BackgroundTask(AcSummaryInput.this, "TASK_GET_AC_SUMMARY").execute();
			}
		}
		else if(view.getId() == R.id.tvASIFromDate)
		{
			showFromDatePicker();
		}
		else if(view.getId() == R.id.tvASIToDate)
		{
			showToDatePicker();
		}
		else if(view.getId() == R.id.imgHome)
		{
			// Same home jump as on the details screen: MainActivity is brought forward with the
			// screens above it cleared, and navigatingHome is set before the start.
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
			AcSummaryInput.this.navigatingHome = true;
			startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.accSummInToolbar);
		setSupportActionBar(toolbar);
		if(getSupportActionBar() != null)
		{
			((TextView) toolbar.findViewById(R.id.baseToolBarTitle)).setText("Account Summary");
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		bindViews();
		homeButton.setOnClickListener(this);
		fromDateText.setOnClickListener(this);
		toDateText.setOnClickListener(this);
		viewButton.setOnClickListener(this);
		// Switching the date basis resets both dates to today, so a range picked under one basis
		// never carries over to the other.
		bookingTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				initDates();
			}
		});
		
		// Fills both dates and labels with today once the views are bound and the listeners are
		// attached.
		initDates();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.commonmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True is returned for every item id, so items from commonmenu other than the up arrow are
		// reported as handled without doing anything.
		if(item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return true;
	}
}
