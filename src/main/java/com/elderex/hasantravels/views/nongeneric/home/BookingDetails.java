/*
 * Shows a booked ticket in one of two modes chosen in onCreate. With no "status" extra, it fills
 * the screen directly from intent extras. With a status code, it starts a BackgroundTask whose
 * callbacks share the response field: runInBackground sends the code to a SOAP confirmation
 * service and stores the reply string, and onTaskFinished splits that string into ticket, journey,
 * passenger and boarding sections to fill the same views. An empty or failed reply opens a dialog
 * whose OK button, like back, up, close and the home icon, goes to MainActivity.
 */
package com.elderex.hasantravels.views.nongeneric.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.ActionListener;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.BookPassengerDetailsView;
import com.elderex.hasantravels.views.custom.ConfirmDialog;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.LoadingDialog;

import java.text.DecimalFormat;
import java.util.Locale;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class BookingDetails extends BaseActivity implements StringListener {

    private Button closeButton;
    private ImageView homeButton;
    private TextView routeView, ticketNoView, travelDateView, fromToView, depTimeView, busTypeView, boardingView, totalFareView, serviceTaxView;
    private RelativeLayout progressContainer;
    private LinearLayout passengerContainer, gstContainer;
    /**
     * Non-empty only when the intent carried a "status" extra; that choice decides between the
     * extras mode and the service call, and the value is sent as the "msg" parameter.
     */
    private String statusCode = "";
    /**
     * Written by runInBackground and read by onTaskFinished, so it must be set before the finish
     * callback runs.
     */
    private String response;
    private LoadingDialog loadingDialog;

    private void initViews() {
        routeView = (TextView) findViewById(R.id.tvRoute);
        ticketNoView = (TextView) findViewById(R.id.tvTicketNo);
        fromToView = (TextView) findViewById(R.id.tvfromTo);
        travelDateView = (TextView) findViewById(R.id.tvTravelDate);
        depTimeView = (TextView) findViewById(R.id.tvDepTime);
        busTypeView = (TextView) findViewById(R.id.tvBusType);
        boardingView = (TextView) findViewById(R.id.tvBoarding);
        totalFareView = (TextView) findViewById(R.id.tvTotalFare);
        serviceTaxView = (TextView) findViewById(R.id.tvServiceTax);
        progressContainer = (RelativeLayout) findViewById(R.id.pbProgressContainer);
        closeButton = (Button) findViewById(R.id.bbclose);
        homeButton = (ImageView) findViewById(R.id.imgHome);
        gstContainer = (LinearLayout) findViewById(R.id.llBDGSTContainer);
        passengerContainer = (LinearLayout) findViewById(R.id.llBDPassContainer);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and removes the activities above
     * it. The inherited navigatingHome flag is set before the start.
     */
    private void goToHome() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        navigatingHome = true;
        startActivity(intent);
    }

    private void showLoading() {
        // Returns early while a dialog is already showing, so repeated starts never stack
        // spinners.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared after dismissing, so the next showLoading creates a fresh dialog and a
            // repeated hideLoading does nothing.
            loadingDialog = null;
        }
    }

    private void showFailureDialog(String errorMessage) {
        // OK navigates home the same way goToHome does. Negative is left empty, so the dialog
        // offers no way to stay on this screen.
        ConfirmDialog dialog = new ConfirmDialog(BookingDetails.this, 1, "Ticket Booking Failed", errorMessage, new ActionListener() {
            @Override
            public void onPositive() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                navigatingHome = true;
                startActivity(intent);
            }

            @Override
            public void onNegative() {

            }
        });
        dialog.setPositiveText("OK");
        dialog.show();
    }

    @Override
    public void onTaskStarted(String taskName) {
        showLoading();
    }

    @Override
    public void runInBackground(String taskName) {

        // Sends the booking status code as the "msg" parameter with an empty coupon code. The
        // reply string is left in response for onTaskFinished.
        if (taskName.equalsIgnoreCase("TASK_TICK_BOOK_CONFIRM")) {
            final String METHOD_NAME = "WebGetTicketPaymentConfirmationDetailsService";
            final String MSG = "msg";
            final String COUPON = "Couponcode";

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            request.addProperty(MSG, statusCode);
            request.addProperty(COUPON, "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);

            org.ksoap2.transport.HttpTransportSE transportSE = new org.ksoap2.transport.HttpTransportSE(getString(R.string.app_service_url));

            // Reset before the call, so a SOAP fault or a thrown exception leaves it empty.
            // onTaskFinished treats an empty reply as a failed booking.
            response = "";
            try {
                transportSE.call(getString(R.string.soapAction) + METHOD_NAME, soapEnvelope);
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

        if (taskName.equalsIgnoreCase("TASK_TICK_BOOK_CONFIRM")) {

            // The spinner is dismissed before parsing, so it closes on both the success and the
            // failure paths.
            hideLoading();

            if (!TextUtils.isEmpty(response)) {
                // The reply is "status`payload". The payload holds up to four "|"-separated
                // sections: ticket details, journey details, passengers and boarding.
                String[] data = Utils.splitString(response, "`");

                // Success needs Utils.isResponseOk to accept the split reply and a payload after
                // the backtick; otherwise the failure branches below decide the message.
                if (Utils.isResponseOk(data) && data.length > 1) {

                    String[] sections = Utils.splitString(data[1], "\\|");
                    if (sections.length > 0) {
                        // Within the ticket section, "~"-separated field 0 is shown as the ticket
                        // number, field 3 as the total fare and field 14 as the service tax.
                        String[] ticketDetail = Utils.splitString(sections[0], "~");

                        if (ticketDetail.length > 0) {
                            ticketNoView.setText(ticketDetail[0]);
                        }
                        if (ticketDetail.length > 3) {
                            String totalFare = ticketDetail[3];
                            // An empty fare is treated as zero. Examples: "450.5" shows "450.50",
                            // and "" becomes "0" and shows "0.00".
                            if (TextUtils.isEmpty(totalFare)) {
                                totalFare = "0";
                            }
                            double fare = Double.parseDouble(totalFare);
                            totalFare = String.format(Locale.US, "%.2f", fare);
                            totalFareView.setText(totalFare);
                        }
                        // The GST row stays hidden unless the section has at least fifteen fields.
                        if (ticketDetail.length > 14) {
                            gstContainer.setVisibility(View.VISIBLE);
                            serviceTaxView.setText(ticketDetail[14]);
                        }
                    }

                    if (sections.length > 1) {
                        // The journey fields are, in order: route, travel date, departure time,
                        // from, to and bus type.
                        String[] journeyDetail = Utils.splitString(sections[1], "~");

                        if (journeyDetail.length > 0) {
                            routeView.setText(journeyDetail[0]);
                        }
                        if (journeyDetail.length > 1) {
                            travelDateView.setText(journeyDetail[1]);
                        }
                        if (journeyDetail.length > 2) {
                            depTimeView.setText(journeyDetail[2]);
                        }
                        // Both ends are required, which means at least five fields; the screen
                        // shows them as "from - to".
                        if (journeyDetail.length > 3 && journeyDetail.length > 4) {
                            fromToView.setText(journeyDetail[3].concat(" - ").concat(journeyDetail[4]));
                        }
                        if (journeyDetail.length > 5) {
                            busTypeView.setText(journeyDetail[5]);
                        }
                    }

                    if (sections.length > 2) {
                        // Passengers are separated by "^". Empty pieces, such as one after a
                        // trailing "^", are skipped so they produce no blank rows.
                        String[] passengers = Utils.splitString(sections[2], "\\^");
                        for (String passenger : passengers) {
                            if (TextUtils.isEmpty(passenger)) {
                                continue;
                            }
                            // The final argument is false here and true in the intent-extras path
                            // of onCreate.
                            BookPassengerDetailsView passengerDetailsView = new BookPassengerDetailsView(this, passenger, false);
                            passengerContainer.addView(passengerDetailsView);
                        }
                    }

                    if (sections.length > 3) {
                        String[] boardingParts = Utils.splitString(sections[3], "~");
                        String boardingDetails = "";
                        if (boardingParts.length > 0) {
                            boardingDetails = boardingParts[0];
                        }
                        if (boardingParts.length > 1) {
                            // The second boarding field, when present, is appended after a space.
                            boardingDetails += " ".concat(boardingParts[1]);
                        }
                        boardingView.setText(boardingDetails);
                    }
                    // The progress overlay is hidden only here, after every section has been
                    // applied.
                    progressContainer.setVisibility(View.GONE);

                } else if (data.length > 1 && data[0] != null && data[0].equalsIgnoreCase("1") && !TextUtils.isEmpty(data[1])) {
                    // A "1" status with a non-empty payload carries the server's message, and its
                    // first "|"-section is shown in the dialog.
                    showFailureDialog(Utils.splitString(data[1], "\\|")[0]);
                } else {
                    // This covers any other status, a missing payload, or a "1" status with an
                    // empty payload.
                    showFailureDialog("Booking Failed. Unexpected error!");
                }
            } else {
                showFailureDialog("Booking Failed. Unexpected error!");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_booking_details;
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity instead of the previous screen.
        goToHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.bdToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            TextView textView = (TextView) toolbar.findViewById(R.id.baseToolBarTitle);
            textView.setText("Booking Details");
            textView.setGravity(Gravity.CENTER);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        initViews();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                navigatingHome = true;
                startActivity(intent);
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                navigatingHome = true;
                startActivity(intent);
            }
        });
        // An empty status code, whether absent or blank, selects the extras mode and hides the
        // progress overlay at once.
        if (getIntent() != null) {
            if (getIntent().hasExtra("status")) {
                statusCode = getIntent().getStringExtra("status");
            }
            if (TextUtils.isEmpty(statusCode)) {
                progressContainer.setVisibility(View.GONE);
                if (getIntent().hasExtra("routename")) {
                    routeView.setText(getIntent().getStringExtra("routename"));
                }
                if (getIntent().hasExtra("tktno")) {
                    ticketNoView.setText(getIntent().getStringExtra("tktno"));
                }
                if (getIntent().hasExtra("traveldate")) {
                    travelDateView.setText(getIntent().getStringExtra("traveldate"));
                }
                if (getIntent().hasExtra("deptime")) {
                    depTimeView.setText(getIntent().getStringExtra("deptime"));
                }
                // Both ends must be present, because one is concatenated onto the other.
                if ((getIntent().hasExtra("from")) && (getIntent().hasExtra("to"))) {
                    fromToView.setText(getIntent().getStringExtra("from").concat(" - ").concat(getIntent().getStringExtra("to")));
                }
                if ((getIntent().hasExtra("busttype"))) {
                    busTypeView.setText(getIntent().getStringExtra("busttype"));
                }
                if (getIntent().hasExtra("totfare")) {
                    String totalFare = getIntent().getStringExtra("totfare");
                    // Same fare handling as the service path: "1200" shows "1200.00", and an empty
                    // value shows "0.00".
                    if (TextUtils.isEmpty(totalFare)) {
                        totalFare = "0";
                    }
                    double fare = Double.parseDouble(totalFare);
                    totalFare = String.format(Locale.US, "%.2f", fare);
                    totalFareView.setText(totalFare);
                }
                if (getIntent().hasExtra("servicetax")) {
                    gstContainer.setVisibility(View.VISIBLE);
                    double serviceTax = Double.valueOf(getIntent().getStringExtra("servicetax"));
                    // The "#0.00" pattern always prints two decimals and at least one integer
                    // digit, so "18" shows "18.00" and "0.5" shows "0.50".
                    DecimalFormat df = new DecimalFormat("#0.00");
                    serviceTaxView.setText(df.format(serviceTax));
                }
                if ((getIntent().hasExtra("boarding"))) {
                    boardingView.setText(getIntent().getStringExtra("boarding"));
                }
                if ((getIntent().hasExtra("tickets"))) {
                    String[] passengers = Utils.splitString(getIntent().getStringExtra("tickets"), "\\^");
                    for (String passenger : passengers) {
                        if (TextUtils.isEmpty(passenger)) {
                            continue;
                        }
                        BookPassengerDetailsView passengerDetailsView = new BookPassengerDetailsView(this, passenger, true);
                        passengerContainer.addView(passengerDetailsView);
                    }
                }
            } else {
                // The overlay covers the screen until onTaskFinished fills the views from the
                // service reply.
                progressContainer.setVisibility(View.VISIBLE);
                new BackgroundTask(this, "TASK_TICK_BOOK_CONFIRM").execute();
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
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Up goes home like back. Returning true marks every menu item as handled here.
            goToHome();
        }
        return true;
    }
}
