/*
 * Collects passenger and contact details for the seats already chosen, books them through a SOAP
 * service, and then either shows the ticket or moves on to a payment screen. onCreate reads the
 * selected trip, seats and fares from AppState and adds one PassengerDetailsView per seat. The
 * book button validates the form and, after a confirmation dialog, starts a BackgroundTask named
 * TASK_TICK_BOOK. runInBackground leaves each service reply in a field, and onTaskFinished parses
 * that field and decides the next step. A cash booking opens BookingDetails, while the BillDesk
 * types chain a TASK_CHECKSUM_GEN call whose reply is handed to PaymentOptions.
 */
package com.elderex.hasantravels.views.nongeneric.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.billdesk.sdk.PaymentOptions;
import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.ActionListener;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.model.booking.BookingResponse;
import com.elderex.hasantravels.model.booking.FareDetails;
import com.elderex.hasantravels.model.data.UserProfile;
import com.elderex.hasantravels.model.entity.BoardingItem;
import com.elderex.hasantravels.model.entity.PassengerInfo;
import com.elderex.hasantravels.data.model.Seat;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ConfirmDialog;
import com.elderex.hasantravels.views.custom.PassengerDetailsView;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.LoadingDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Handles clicks on the boarding label, the book button and the home image. As a StringListener it
 * also handles the three task names used here: TASK_TICK_BOOK, TASK_CHECKSUM_GEN and
 * TASK_AGENT_BALANCE.
 */
public class PassengerDetails extends BaseActivity implements View.OnClickListener, StringListener {

    private TextView tripNameView, tripDepTimeView;
    private EditText mailIdInput, mobileNoInput;
    /**
     * Stays null until onCreate finds exactly one boarding point or BoardingList returns one.
     * validateAndBook refuses to book while it is null, and its value closes every passenger entry
     * in BOOKINGINFO.
     */
    private String boardingId;
    private TextView boardingView, totalFareView, promoAmtView, netAmtView, pgChargeView, serviceTaxView;
    private LoadingDialog loadingDialog;
    private LinearLayout passengerContainer;
    /**
     * Holds one view per selected seat. The same list is validated in validateAndBook and
     * serialized into BOOKINGINFO.
     */
    private ArrayList<PassengerDetailsView> passengers = new ArrayList<>();
    private Button bookNowButton;
    private String totalAmount;
    /**
     * transType and sessionId are loaded in onCreate. userTrackId is set per booking and
     * reused by the checksum request.
     */
    private String transType = "", sessionId = "", userTrackId = "";

    /**
     * Holds the raw checksum reply. It is emptied before each call and again after onTaskFinished
     * reads it, so an empty value means the call gave nothing usable.
     */
    private String checkSumResponse;
    /**
     * Holds the payload after the first '`' of an accepted checksum reply. It is sent unchanged as
     * the "msg" extra to PaymentOptions.
     */
    private String paymentMessage = "";

    private RelativeLayout titleHeaderLayout;
    private ImageView homeImage;

    private TextView welcomeView, balanceView, checkBalanceView;
    /**
     * Holds the raw reply from HasanApplication.fetchAgentBalance. It is parsed in onTaskFinished
     * and is not cleared afterwards.
     */
    private String agentBalanceResponse = "";
    /**
     * Holds the raw booking reply, which is read and then emptied by onTaskFinished.
     */
    private String bookingResponse;

    /**
     * Used only for the cash flow. Each field is overwritten only when the parsed reply has a
     * non-empty value for it, so a missing field keeps its earlier value, which starts out empty.
     */
    private String ticketNo = "", routeName = "", fromPlace = "", toPlace = "", travelDate = "",
            departureTime = "", busType = "", boardingPlace = "", totalFare = "", serviceTax = "";

    /**
     * Refers to this activity. The confirmation dialog's listener uses it for the internet check.
     */
    private Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_passenger_details;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the BoardingList screen, and its result counts only with RESULT_OK.
        // boardingId takes whatever the "boardingId" extra holds, while the label changes only for
        // a non-null place.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                boardingId = bundle.getString("boardingId");
                String boardingData = bundle.getString("boardingPlace");
                if (boardingData != null) {
                    boardingView.setText(boardingData);
                }
            }
        }
        // Request code 1 is the PaymentOptions screen. Any return through this method, with any
        // result code, shows the failure dialog.
        if (requestCode == 1) {
            showErrorDialog("Payment has been cancelled or failed");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the boarding label opens the picker with request code 11, the
        // button runs validation, and the home image returns to MainActivity.
        if (v.getId() == R.id.tvPDBoarding) {
            Intent intent = new Intent(v.getContext(), BoardingList.class);
            startActivityForResult(intent, 11);
        } else if (v.getId() == R.id.btnPDBookNow) {
            validateAndBook();
        } else if (v.getId() == R.id.imgHome) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and finishes the
            // activities above it, including this one. navigatingHome is a BaseActivity flag set
            // just before leaving.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            navigatingHome = true;
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Expects AppState's filter to hold a selected trip. Its place names make a toolbar title
        // such as "A - B".
        String fromSubPlaceName = AppState.getInstance().getFilter().getSelectedTrip().getFromPlaceName();
        String toSubPlaceName = AppState.getInstance().getFilter().getSelectedTrip().getToPlaceName();

        Toolbar toolbar = (Toolbar) findViewById(R.id.passengerDetailsToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            ((TextView) toolbar.findViewById(R.id.baseToolBarTitle)).setText(fromSubPlaceName.concat(" - ".concat(toSubPlaceName)));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bindViews();
        boardingView.setOnClickListener(this);
        bookNowButton.setOnClickListener(this);
        homeImage.setOnClickListener(this);

        tripNameView.setText(AppState.getInstance().getFilter().getSelectedTrip().getTripName());
        // The arrival time is shown only when it has more than two characters. For example,
        // departure "08:00" and arrival "10:30" give "<date>   ( 08:00 - 10:30 )". A shorter or
        // null arrival gives "<date>   ( 08:00 )".
        if (AppState.getInstance().getFilter().getSelectedTrip().getArrivalTime() != null && AppState.getInstance().getFilter().getSelectedTrip().getArrivalTime().length() > 2) {
            tripDepTimeView.setText(AppState.getInstance().getFilter().getTravelDate() + "   ( " + AppState.getInstance().getFilter().getSelectedTrip().getDepartureTime().concat(" - ").concat(AppState.getInstance().getFilter().getSelectedTrip().getArrivalTime()) + " )");
        } else {
            tripDepTimeView.setText(AppState.getInstance().getFilter().getTravelDate() + "   ( " + AppState.getInstance().getFilter().getSelectedTrip().getDepartureTime() + " )");
        }

        // Iterates a copy of the selected-seat map and adds one PassengerDetailsView per seat, in
        // the map's iteration order. Each view is both added to the container and kept in
        // passengers.
        HashMap<?, Seat> seats = new HashMap<>(AppState.getInstance().getFilter().getSelectedSeats());
        for (Map.Entry<?, Seat> entry : seats.entrySet()) {
            PassengerDetailsView pdv = new PassengerDetailsView(this);
            pdv.bind(entry.getValue(), false);
            passengerContainer.addView(pdv);
            passengers.add(pdv);
        }

        ArrayList<BoardingItem> boardingItems = new ArrayList<>(AppState.getInstance().getPassengerInfo().getBoardingItems());
        // With exactly one boarding point it is preselected. With none or several, boardingId
        // stays null until the user picks one through BoardingList.
        if (boardingItems.size() == 1) {
            boardingId = boardingItems.get(0).getBoardingId();
            String boardingData = boardingItems.get(0).getBoardingPlace();
            if (boardingData != null) {
                boardingView.setText(boardingData);
            }
        }

        // The transaction type drives the flow: "4" pays by cash, while "5" and "6" go through
        // BillDesk. The session id is a '|'-separated string whose fields are picked per type in
        // runInBackground.
        transType = ((HasanApplication) getApplication()).getTransType();
        sessionId = ((HasanApplication) getApplication()).getSessionId();
        // For type "5" the contact fields are prefilled from the user profile, and each field is
        // set only when the profile value is non-empty.
        if (transType.equalsIgnoreCase("5")) {
            UserProfile profile = ((HasanApplication) getApplication()).buildUserProfile();
            if (!TextUtils.isEmpty(profile.getEmail())) {
                mailIdInput.setText(profile.getEmail());
            }
            if (!TextUtils.isEmpty(profile.getMobileNo())) {
                mobileNoInput.setText(profile.getMobileNo());
            }
        }

        // Each fare figure is parsed with Double.valueOf and shown with two decimals in the
        // default locale, so "12.5" becomes "12.50". A value that is not numeric throws
        // NumberFormatException. When fareDetails itself is null, no fare is shown and no dialog
        // appears.
        FareDetails fareDetails = AppState.getInstance().getFilter().getFareDetails();
        if (fareDetails != null) {
            if (fareDetails.getTotalPgCharge() != null) {
                double data = Double.valueOf(fareDetails.getTotalPgCharge());
                DecimalFormat formatter = new DecimalFormat("#0.00");
                pgChargeView.setText(formatter.format(data));
            }
            if (fareDetails.getTotalFare() != null) {
                double data = Double.valueOf(fareDetails.getTotalFare());
                DecimalFormat formatter = new DecimalFormat("#0.00");
                totalFareView.setText(formatter.format(data));
            }
            if (fareDetails.getDiscountFare() != null) {
                double data = Double.valueOf(fareDetails.getDiscountFare());
                DecimalFormat formatter = new DecimalFormat("#0.00");
                promoAmtView.setText(formatter.format(data));
            }
            if (fareDetails.getServiceTax() != null) {
                double data = Double.valueOf(fareDetails.getServiceTax());
                DecimalFormat formatter = new DecimalFormat("#0.00");
                serviceTaxView.setText(formatter.format(data));
            }
            if (fareDetails.getNetAmount() != null) {
                double data = Double.valueOf(fareDetails.getNetAmount());
                DecimalFormat formatter = new DecimalFormat("#0.00");
                netAmtView.setText(formatter.format(data));
                // The net amount, for example "450.00", is what the checksum request sends as
                // TotalAmount, with a dot in any locale. It stays null when the net amount is
                // missing or fareDetails is null.
                totalAmount = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(data);
            } else {
                // A missing net amount shows the failure dialog, whose Ok button returns to
                // MainActivity.
                showErrorDialog("Please try again!");
            }
        }

        // Passing false shows the profile name rather than the balance when the screen first
        // opens.
        updateBalanceView(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow finishes the activity. Returning true for every item marks every
        // menu selection as handled here.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Fades the from view from full to zero opacity over 15000 ms, that is 15 seconds, with an
     * accelerating curve. Once the fade ends, from is set to GONE and to becomes VISIBLE.
     * updateBalanceView uses it to go from the balance back to the name.
     */
    private void crossFade(final TextView from, final TextView to) {

        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(15000);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                from.setVisibility(View.GONE);
                to.setVisibility(View.VISIBLE);
            }
        });
        from.startAnimation(anim);
    }

    /**
     * Every failure path in this activity ends here. The dialog offers only an Ok button, which
     * returns to MainActivity with CLEAR_TOP, and onNegative does nothing.
     */
    private void showErrorDialog(String msg) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, 1,
                "Ticket Booking Failed", msg, new ActionListener() {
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
        confirmDialog.setPositiveText("Ok");
        confirmDialog.show();
    }

    /**
     * Must run before anything touches these fields, which is why onCreate calls it before
     * attaching listeners. The four tvSB/rlSB views make up the header that updateBalanceView
     * drives.
     */
    private void bindViews() {
        mailIdInput = (EditText) findViewById(R.id.etPDMailID);
        mobileNoInput = (EditText) findViewById(R.id.etPDMobileNo);
        boardingView = (TextView) findViewById(R.id.tvPDBoarding);
        totalFareView = (TextView) findViewById(R.id.tvPDTotFare);
        pgChargeView = (TextView) findViewById(R.id.tvTotalPGCharge);
        promoAmtView = (TextView) findViewById(R.id.tvPDPromoAmt);
        serviceTaxView = (TextView) findViewById(R.id.tvServiceTax);
        netAmtView = (TextView) findViewById(R.id.tvPDNetAmt);
        passengerContainer = (LinearLayout) findViewById(R.id.llPassengerContainer);
        bookNowButton = (Button) findViewById(R.id.btnPDBookNow);
        tripDepTimeView = (TextView) findViewById(R.id.tvPDTripDepTime);
        tripNameView = (TextView) findViewById(R.id.tvPDTripName);
        homeImage = (ImageView) findViewById(R.id.imgHome);

        welcomeView = (TextView) findViewById(R.id.tvSBUserTitle1);
        balanceView = (TextView) findViewById(R.id.tvSBUserTitle2);
        checkBalanceView = (TextView) findViewById(R.id.tvSBCheckBalance);
        titleHeaderLayout = (RelativeLayout) findViewById(R.id.rlSBTitleHeader);
    }

    /**
     * Checks run in a fixed order: boarding point, then each passenger, then email, then mobile.
     * The first failure puts an error on the field, requests focus and stops, so later fields keep
     * their old error state until the earlier ones pass.
     */
    private void validateAndBook() {
        if (boardingId != null) {
            for (PassengerDetailsView pdv : passengers) {
                // Stops at the first passenger whose validate() returns false, and later
                // passengers are not checked in that pass.
                if (!pdv.validate()) {
                    return;
                }
            }
            // An empty email and a badly formed one get different messages. A passing field has
            // its error cleared with setError(null).
            if (!TextUtils.isEmpty(mailIdInput.getText().toString())) {
                mailIdInput.setError(null);
                if (Utils.isValidEmail(mailIdInput.getText().toString())) {
                    mailIdInput.setError(null);
                } else {
                    mailIdInput.setError(Utils.createRedText("Please enter valid email"));
                    mailIdInput.requestFocus();
                    return;
                }
            } else {
                mailIdInput.setError(Utils.createRedText("Contact Email required"));
                mailIdInput.requestFocus();
                return;
            }
            if (!TextUtils.isEmpty(mobileNoInput.getText().toString())) {
                mobileNoInput.setError(null);
                if (Utils.isValidMobile(mobileNoInput.getText().toString())) {
                    mobileNoInput.setError(null);
                } else {
                    mobileNoInput.setError(Utils.createRedText("Please enter valid mobile number"));
                    mobileNoInput.requestFocus();
                    return;
                }
            } else {
                mobileNoInput.setError(Utils.createRedText("Contact number required"));
                mobileNoInput.requestFocus();
                return;
            }

            // Nothing is sent until the user confirms. "No" is set as neutral text, and onNegative
            // does nothing.
            ConfirmDialog confirmDialog = new ConfirmDialog(this, 2,
                    "Booking Confirmation", "Do you want to continue booking?", new ActionListener() {
                @Override
                public void onPositive() {
                    // With no connection the task is not started.
                    if (Utils.checkInternet(context)) {
                        // Both fields are reset before each attempt so that runInBackground builds
                        // a new track id and onTaskFinished cannot read a reply from an earlier
                        // attempt.
                        userTrackId = "";
                        bookingResponse = "";
                        new BackgroundTask(PassengerDetails.this, "TASK_TICK_BOOK").execute();
                    }
                }

                @Override
                public void onNegative() {

                }
            });
            confirmDialog.setPositiveText("Yes");
            confirmDialog.setNeutralText("No");
            confirmDialog.show();
        } else {
            ToastHelper.getInstance().showToast(this,
                    "Please select your boarding place", Toast.LENGTH_SHORT);
        }
    }

    private void showLoading() {
        // A new dialog is created only when none is showing, so tasks chained one after another do
        // not stack loaders.
        if ((loadingDialog == null) || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            // Dismisses the dialog and drops the reference, so the next showLoading builds a fresh
            // one.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Passes the checksum payload, the contact email and mobile as typed, a new PaymentCallback
     * and orientation 1. Request code 1 is the one onActivityResult treats as a payment return.
     */
    private void openPaymentOptions() {
        PaymentCallback callback = new PaymentCallback();
        Intent i = new Intent(this, PaymentOptions.class);
        i.putExtra("msg", paymentMessage);
        i.putExtra("user-email", mailIdInput.getText().toString());
        i.putExtra("user-mobile", mobileNoInput.getText().toString());
        i.putExtra("callback", callback);
        i.putExtra("orientation", 1);
        startActivityForResult(i, 1);
    }

    @Override
    public void onTaskStarted(String taskName) {
        showLoading();
    }

    /**
     * Does the service call for the named task and leaves the raw reply in a field.
     * onTaskFinished later reads and clears that field.
     */
    @Override
    public void runInBackground(String task) {
        if (task.equalsIgnoreCase("TASK_TICK_BOOK")) {
            SoapObject request = new SoapObject("http://tempuri.org/", "WebGetBookingDetailsService");
            String userRefIDvalue = "", payModeValue = "", loginKeyValue = "", splitSessionIdArr[];
            // Builds the timestamp parts for the track id. Only month and day are zero-padded:
            // March gives "03", but hour 9 gives "9" and millisecond 7 gives "7", so the length of
            // the id varies.
            String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            String month = String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.MONTH) + 1);
            String dayOfMonth = String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            String hourOfDay = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            String minuteValue = String.valueOf(Calendar.getInstance().get(Calendar.MINUTE));
            String secondValue = String.valueOf(Calendar.getInstance().get(Calendar.SECOND));
            String millisecondValue = String.valueOf(Calendar.getInstance().get(Calendar.MILLISECOND));

            // Each type takes different fields from the '|'-separated session id, and every index
            // is read only when present. For "a|b|c|d|e|f", type "4" uses "f" as the user
            // reference, type "5" uses "d" as the login key, and type "6" uses "b" as the login
            // key.
            if (transType.equalsIgnoreCase("4")) {
                splitSessionIdArr = Utils.splitString(sessionId, "\\|");
                if (splitSessionIdArr.length > 5) {
                    userRefIDvalue = splitSessionIdArr[5];
                }
                // Type "4" sends a fixed track id, pay mode CASH and a fixed login key.
                userTrackId = "MAGENTBOOKINGUSERTRACKID";
                payModeValue = "CASH";
                loginKeyValue = "AGENTLOGINKEY";
            } else if (transType.equalsIgnoreCase("5")) {
                // The customer id becomes the user reference only when it is non-empty. Otherwise
                // it stays "".
                if (!TextUtils.isEmpty(((HasanApplication) getApplication()).getCustomerId())) {
                    userRefIDvalue = ((HasanApplication) getApplication()).getCustomerId();
                }
                // The track id is a fixed prefix followed by the timestamp parts. It is kept in
                // the field because the checksum request sends the same id.
                userTrackId = "A00013421".concat(year).concat(month).concat(dayOfMonth).concat(hourOfDay)
                        .concat(minuteValue).concat(secondValue).concat(millisecondValue);
                splitSessionIdArr = Utils.splitString(sessionId, "\\|");
                if (splitSessionIdArr.length > 3) {
                    loginKeyValue = splitSessionIdArr[3];
                }
                payModeValue = "BILLDESK";
            } else if (transType.equalsIgnoreCase("6")) {
                userTrackId = "A00013421".concat(year).concat(month).concat(dayOfMonth).concat(hourOfDay)
                        .concat(minuteValue).concat(secondValue).concat(millisecondValue);
                splitSessionIdArr = Utils.splitString(sessionId, "\\|");
                if (splitSessionIdArr.length > 1) {
                    loginKeyValue = splitSessionIdArr[1];
                }
                // Type "6" always sends "0" as the user reference.
                userRefIDvalue = "0";
                payModeValue = "BILLDESK";
            } else {
                // No request is sent for any other type. bookingResponse stays empty, so
                // onTaskFinished shows the unexpected-error dialog.
                return;
            }
            // The trip, bus, origin and destination ids come from the trip selected in AppState.
            request.addProperty("TRIPID", AppState.getInstance().getFilter().getSelectedTrip().getTripId());
            request.addProperty("BUSID", AppState.getInstance().getFilter().getSelectedTrip().getBusId());
            request.addProperty("ORIGINID", AppState.getInstance().getFilter().getSelectedTrip().getOriginId());
            request.addProperty("DESTINATIONID", AppState.getInstance().getFilter().getSelectedTrip().getDestinationId());
            HashMap<?, Seat> seats = new HashMap<>(AppState.getInstance().getFilter().getSelectedSeats());
            String seatInfo = "";
            // SEATINFO joins seat number, fare and seat type with '^' and ends each seat with ','.
            // Two seats give, for example, "A1^500^X,A2^500^X,", with a trailing comma.
            for (Map.Entry<?, Seat> entry : seats.entrySet()) {
                seatInfo = seatInfo + entry.getValue().getSeatNo().concat("^");
                seatInfo = seatInfo + entry.getValue().getFare().concat("^");
                seatInfo = seatInfo + entry.getValue().getSeatType().concat(",");
            }
            request.addProperty("SEATINFO", seatInfo);
            request.addProperty("TRAVELDATE", AppState.getInstance().getFilter().getTravelDate());
            request.addProperty("USERTRACTID", userTrackId);
            request.addProperty("TRANSTYPE", transType);
            request.addProperty("TRIPSTYPE", "1");
            // The seat count is taken from the map size. It is repeated inside every passenger
            // entry and sent again as TotSeat.
            String totalSeats = String.valueOf(seats.size());
            String passengerInfo = "";
            // BOOKINGINFO gives each passenger
            // "name~gender~age~fare~seatCount~seatNo~seatType~boardingId|", with a trailing '|'.
            // Name and age come from the inputs, while gender, fare and seat come from the seat
            // the view was bound to.
            for (PassengerDetailsView pd : passengers) {
                passengerInfo = passengerInfo + pd.getName().concat("~");
                passengerInfo = passengerInfo + pd.getSeatDetails().getGender().concat("~");
                passengerInfo = passengerInfo + pd.getAge().concat("~");
                passengerInfo = passengerInfo + pd.getSeatDetails().getFare().concat("~");
                passengerInfo = passengerInfo + totalSeats.concat("~");
                passengerInfo = passengerInfo + pd.getSeatDetails().getSeatNo().concat("~");
                passengerInfo = passengerInfo + pd.getSeatDetails().getSeatType().concat("~");
                passengerInfo = passengerInfo + boardingId.concat("|");
            }
            request.addProperty("BOOKINGINFO", passengerInfo);
            request.addProperty("MOBILENO", mobileNoInput.getText().toString());
            request.addProperty("MailID", mailIdInput.getText().toString());
            request.addProperty("UserRefID", userRefIDvalue);
            request.addProperty("PayMode", payModeValue);
            request.addProperty("LoginKey", loginKeyValue);
            // Sends the raw FareDetails strings rather than the formatted values shown on screen.
            request.addProperty("DiscountFareFromDB", AppState.getInstance().getFilter().getFareDetails().getDiscountFare());
            request.addProperty("PGChargesFromDB", AppState.getInstance().getFilter().getFareDetails().getPgChargesFromDb());
            request.addProperty("DeviceType", "3");
            // The value sent under IPAddress comes from Utils.getAndroidId.
            request.addProperty("IPAddress", Utils.getAndroidId(getApplicationContext()));
            request.addProperty("ConectRefid", "");
            request.addProperty("Luxdeductabletax", "0.0");
            request.addProperty("TotSeat", totalSeats);
            request.addProperty("CouponAmt", "0.0");

            // The reply is read as a SOAP 1.1 envelope with ksoap2's dotNet flag set. The URL
            // comes from app_service_url, and the SOAPAction is the soapAction resource followed
            // by the method name.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            org.ksoap2.transport.HttpTransportSE httpTransport = new org.ksoap2.transport.HttpTransportSE(getString(R.string.app_service_url));
            // Cleared before the call so that an exception or a SoapFault reply leaves it
            // empty. onTaskFinished treats an empty value as a failed booking.
            bookingResponse = "";
            try {
                httpTransport.call(getString(R.string.soapAction).concat("WebGetBookingDetailsService"), envelope);
                Object response = envelope.bodyIn;
                if (response instanceof org.ksoap2.SoapFault) {
                    // a fault reply is not read
                } else {
                    // A reply body that is not a SoapPrimitive fails the cast. That
                    // ClassCastException lands in the catch below and leaves bookingResponse
                    // empty.
                    SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
                    bookingResponse = soapResult.toString();
                }
            } catch (Exception exception) {
                // Failures are only logged here. The user sees them through the empty response in
                // onTaskFinished.
                Log.i("WS Error->", exception.toString());
            }
        } else if (task.equalsIgnoreCase("TASK_CHECKSUM_GEN")) {
            // Needs a userTrackId from the booking call, which is why onTaskFinished starts it
            // only after a booking reply is accepted. totalAmount is the English-formatted net
            // amount set in onCreate.
            SoapObject request = new SoapObject("http://tempuri.org/", "WebGenerateCheckSumDetailsService");
            request.addProperty("UsertrackId", userTrackId);
            request.addProperty("TotalAmount", totalAmount);
            request.addProperty("UserMobileNo", mobileNoInput.getText().toString());
            request.addProperty("TripType", "1");
            request.addProperty("TransportID", getString(R.string.transport_id));
            request.addProperty("TransportName", getString(R.string.transport_name));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            org.ksoap2.transport.HttpTransportSE httpTransport = new org.ksoap2.transport.HttpTransportSE(getString(R.string.app_service_url));
            // Emptied before the call so that a fault or an exception leaves it empty, and
            // onTaskFinished then shows "Booking Failed".
            checkSumResponse = "";
            try {
                httpTransport.call(getString(R.string.soapAction).concat("WebGenerateCheckSumDetailsService"), envelope);
                Object response = envelope.bodyIn;
                if (response instanceof org.ksoap2.SoapFault) {
                    // a fault reply is not read
                } else {
                    SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
                    checkSumResponse = soapResult.toString();
                }
            } catch (Exception exception) {
                Log.i("WS Error->", exception.toString());
            }
        } else if (task.equalsIgnoreCase("TASK_AGENT_BALANCE")) {
            // The HasanApplication call fetches the reply, and it is stored raw for onTaskFinished
            // to parse.
            agentBalanceResponse = ((HasanApplication) getApplication()).fetchAgentBalance();
        }
    }

    /**
     * Only type "4" has a balance. With justUpdated false the name is shown. With it true the balance
     * is shown and fades back to the name. Type "5" shows the profile id without a balance, and
     * other types hide the header.
     */
    public void updateBalanceView(boolean justUpdated) {
        // The type is read again from the application each time rather than from the transType
        // field.
        if (((HasanApplication) getApplication()).getTransType().equalsIgnoreCase("4")) {
            titleHeaderLayout.setVisibility(View.VISIBLE);
            checkBalanceView.setVisibility(View.VISIBLE);
            welcomeView.setText(((HasanApplication) getApplication()).getProfileName());
            String balanceAmount = ((HasanApplication) getApplication()).getAccountBalance();
            // For example, a stored balance "1500.00" gives "Your balance is 1500.00".
            balanceView.setText("Your balance is ".concat(balanceAmount));
            if (justUpdated) {
                welcomeView.setVisibility(View.GONE);
                balanceView.setVisibility(View.VISIBLE);
                // After a refresh the balance is shown first and then fades back to the name over
                // 15 seconds.
                crossFade(balanceView, welcomeView);
            } else {
                welcomeView.setVisibility(View.VISIBLE);
                balanceView.setVisibility(View.GONE);
            }
            // The listener is attached again on every call, and the new one replaces the old.
            checkBalanceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unlimited account only redisplays the stored balance. Any other account
                    // starts TASK_AGENT_BALANCE when a connection exists.
                    if (((HasanApplication) getApplication()).isUnlimited()) {
                        updateBalanceView(true);
                    } else {
                        if (Utils.checkInternet(v.getContext())) {
                            new BackgroundTask(PassengerDetails.this,
                                    "TASK_AGENT_BALANCE").execute();
                        }
                    }
                }
            });
        } else if (((HasanApplication) getApplication()).getTransType().equalsIgnoreCase("5")) {
            titleHeaderLayout.setVisibility(View.VISIBLE);
            welcomeView.setVisibility(View.VISIBLE);
            balanceView.setVisibility(View.GONE);
            checkBalanceView.setVisibility(View.GONE);
            // Type "5" shows the profile id in place of the profile name.
            welcomeView.setText(((HasanApplication) getApplication()).getProfileId());
        } else {
            titleHeaderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the reply stored by runInBackground and hides the loader. A reply accepted by
     * Utils.isResponseOk continues the flow. A first part of "1" with a non-empty second part is a
     * server message, and only its text before the first '|' is shown. Anything else gets a
     * generic failure dialog.
     */
    @Override
    public void onTaskFinished(String task) {
        if (task.equalsIgnoreCase("TASK_TICK_BOOK")) {
            hideLoading();
            // An empty reply, from a fault, an exception or an unsupported type, goes straight to
            // the generic dialog.
            if (!TextUtils.isEmpty(bookingResponse)) {
                BookingResponse bookingResponseObj = new BookingResponse();
                // The reply is split on '`' into a status part and a payload, and the payload is
                // split on '|' into sections whose fields are separated by '~'. The second
                // condition ensures the payload exists before it is read.
                String[] responseArr = Utils.splitString(bookingResponse, "`");
                if (Utils.isResponseOk(responseArr) && responseArr.length > 1) {
                    String[] sections = Utils.splitString(responseArr[1], "\\|");
                    // Each field is set only when its index exists, so a short section leaves the
                    // later properties unset instead of throwing.
                    if (sections.length > 0) {
                        String[] section0Fields = Utils.splitString(sections[0], "~");
                        if (section0Fields.length > 0) {
                            bookingResponseObj.setTicketNo(section0Fields[0]);
                        }
                        if (section0Fields.length > 1) {
                            bookingResponseObj.setTotalFare(section0Fields[1]);
                        }
                        if (section0Fields.length > 2) {
                            bookingResponseObj.setServiceTax(section0Fields[2]);
                        }
                        if (section0Fields.length > 3) {
                            bookingResponseObj.setRouteName(section0Fields[3]);
                        }
                        if (section0Fields.length > 4) {
                            bookingResponseObj.setTravelDate(section0Fields[4]);
                        }
                        if (section0Fields.length > 5) {
                            bookingResponseObj.setDepartureTime(section0Fields[5]);
                        }
                        if (section0Fields.length > 6) {
                            bookingResponseObj.setFromPlace(section0Fields[6]);
                        }
                    }
                    // Section 1 gives the to place, bus type and boarding place, and the fields
                    // with no name are stored by position.
                    if (sections.length > 1) {
                        String[] section1Fields = Utils.splitString(sections[1], "~");
                        if (section1Fields.length > 0) {
                            bookingResponseObj.setToPlace(section1Fields[0]);
                        }
                        if (section1Fields.length > 1) {
                            bookingResponseObj.setBusType(section1Fields[1]);
                        }
                        if (section1Fields.length > 2) {
                            bookingResponseObj.setBoardingPlace(section1Fields[2]);
                        }
                        if (section1Fields.length > 3) {
                            bookingResponseObj.setSection1Field3(section1Fields[3]);
                        }
                        if (section1Fields.length > 4) {
                            bookingResponseObj.setSection1Field4(section1Fields[4]);
                        }
                        if (section1Fields.length > 5) {
                            bookingResponseObj.setSection1Field5(section1Fields[5]);
                        }
                    }

                    // The passenger list is set on the response even when section 2 is missing, in
                    // which case it is empty.
                    ArrayList<PassengerInfo> passengerInfoList = new ArrayList<>();
                    String tickets = "";
                    if (sections.length > 2) {
                        tickets = sections[2];
                        // Passenger entries are split on '^' and their fields on '~', up to nine
                        // per entry. Empty entries, such as the one after a trailing '^', are
                        // skipped. The raw section is also kept in tickets and passed on as the
                        // "tickets" extra.
                        String[] passengerEntries = Utils.splitString(sections[2], "\\^");
                        for (String passengerEntry : passengerEntries) {
                            if (!TextUtils.isEmpty(passengerEntry)) {
                                String[] passengerFields = Utils.splitString(passengerEntry, "~");
                                PassengerInfo passengerInfoObj = new PassengerInfo();
                                if (passengerFields.length > 0) {
                                    passengerInfoObj.setTicketNo(passengerFields[0]);
                                }
                                if (passengerFields.length > 1) {
                                    passengerInfoObj.setName(passengerFields[1]);
                                }
                                if (passengerFields.length > 2) {
                                    passengerInfoObj.setSeatNo(passengerFields[2]);
                                }
                                if (passengerFields.length > 3) {
                                    passengerInfoObj.setGender(passengerFields[3]);
                                }
                                if (passengerFields.length > 4) {
                                    passengerInfoObj.setFare(passengerFields[4]);
                                }
                                if (passengerFields.length > 5) {
                                    passengerInfoObj.setCancellationCharge(passengerFields[5]);
                                }
                                if (passengerFields.length > 6) {
                                    passengerInfoObj.setStatus(passengerFields[6]);
                                }
                                if (passengerFields.length > 7) {
                                    passengerInfoObj.setPnrNo(passengerFields[7]);
                                }
                                if (passengerFields.length > 8) {
                                    passengerInfoObj.setTravelDate(passengerFields[8]);
                                }
                                passengerInfoList.add(passengerInfoObj);
                            }
                        }
                    }
                    bookingResponseObj.setPassengers(passengerInfoList);

                    // Sections 3 to 5 are stored by position only, and this activity does not read
                    // them afterwards.
                    if (sections.length > 3) {
                        String[] section3Fields = Utils.splitString(sections[3], "~");
                        if (section3Fields.length > 0) {
                            bookingResponseObj.setSection3Field0(section3Fields[0]);
                        }
                        if (section3Fields.length > 1) {
                            bookingResponseObj.setSection3Field1(section3Fields[1]);
                        }
                        if (section3Fields.length > 2) {
                            bookingResponseObj.setSection3Field2(section3Fields[2]);
                        }
                        if (section3Fields.length > 3) {
                            bookingResponseObj.setSection3Field3(section3Fields[3]);
                        }
                    }
                    if (sections.length > 4) {
                        String[] section4Fields = Utils.splitString(sections[4], "~");
                        if (section4Fields.length > 0) {
                            bookingResponseObj.setSection4Field0(section4Fields[0]);
                        }
                        if (section4Fields.length > 1) {
                            bookingResponseObj.setSection4Field1(section4Fields[1]);
                        }
                        if (section4Fields.length > 2) {
                            bookingResponseObj.setSection4Field2(section4Fields[2]);
                        }
                        if (section4Fields.length > 3) {
                            bookingResponseObj.setSection4Field3(section4Fields[3]);
                        }
                        if (section4Fields.length > 4) {
                            bookingResponseObj.setSection4Field4(section4Fields[4]);
                        }
                        if (section4Fields.length > 5) {
                            bookingResponseObj.setSection4Field5(section4Fields[5]);
                        }
                        if (section4Fields.length > 6) {
                            bookingResponseObj.setSection4Field6(section4Fields[6]);
                        }
                    }
                    if (sections.length > 5) {
                        bookingResponseObj.setSection5Field(sections[5]);
                    }

                    // Type "4" is paid in cash, so the ticket is shown at once. Every other type
                    // goes on to checksum generation and payment.
                    if (transType.equalsIgnoreCase("4")) {
                        Intent intent = new Intent(this, BookingDetails.class);

                        if (!TextUtils.isEmpty(bookingResponseObj.getRouteName())) {
                            routeName = bookingResponseObj.getRouteName();
                        }
                        if (!TextUtils.isEmpty(bookingResponseObj.getBusType())) {
                            busType = bookingResponseObj.getBusType();
                        }
                        if (!TextUtils.isEmpty(bookingResponseObj.getTicketNo())) {
                            ticketNo = bookingResponseObj.getTicketNo();
                        }
                        if (!TextUtils.isEmpty(bookingResponseObj.getFromPlace())) {
                            fromPlace = bookingResponseObj.getFromPlace();
                        }
                        if (!TextUtils.isEmpty(bookingResponseObj.getToPlace())) {
                            toPlace = bookingResponseObj.getToPlace();
                        }
                        if (!TextUtils.isEmpty(bookingResponseObj.getTravelDate())) {
                            travelDate = bookingResponseObj.getTravelDate();
                        }
                        if (!TextUtils.isEmpty(bookingResponseObj.getDepartureTime())) {
                            departureTime = bookingResponseObj.getDepartureTime();
                        }
                        if (!TextUtils.isEmpty(bookingResponseObj.getBoardingPlace())) {
                            boardingPlace = bookingResponseObj.getBoardingPlace();
                        }
                        if (!TextUtils.isEmpty(bookingResponseObj.getTotalFare())) {
                            totalFare = bookingResponseObj.getTotalFare();
                        }
                        if (!TextUtils.isEmpty(bookingResponseObj.getServiceTax())) {
                            serviceTax = bookingResponseObj.getServiceTax();
                        }

                        // Intent extras are looked up by key, so these strings, spelled as they
                        // are, must match the keys the receiving screen reads.
                        intent.putExtra("routename", routeName);
                        intent.putExtra("busttype", busType);
                        intent.putExtra("tktno", ticketNo);
                        intent.putExtra("from", fromPlace);
                        intent.putExtra("to", toPlace);
                        intent.putExtra("traveldate", travelDate);
                        intent.putExtra("deptime", departureTime);
                        intent.putExtra("boarding", boardingPlace);
                        intent.putExtra("totfare", totalFare);
                        intent.putExtra("servicetax", serviceTax);

                        // Passes the raw '^'-separated passenger section, not the parsed list.
                        intent.putExtra("tickets", tickets);
                        startActivity(intent);
                    } else {
                        // Started from onTaskFinished after hideLoading, so onTaskStarted shows
                        // the loader again for this call.
                        new BackgroundTask(this, "TASK_CHECKSUM_GEN").execute();
                    }
                } else if (responseArr.length > 1 && responseArr[0] != null &&
                        responseArr[0].equalsIgnoreCase("1") && !TextUtils.isEmpty(responseArr[1])) {
                    String[] errorSplit = Utils.splitString(responseArr[1], "\\|");
                    showErrorDialog(errorSplit[0]);
                } else {
                    showErrorDialog("Unexpected error occurred while booking ticket. Please try again!");
                }
            } else {
                showErrorDialog("Unexpected error occurred while booking ticket. Please try again!");
            }
            // Cleared after every outcome so that a later run never sees an old reply.
            bookingResponse = "";
        } else if (task.equalsIgnoreCase("TASK_CHECKSUM_GEN")) {
            hideLoading();
            if (!TextUtils.isEmpty(checkSumResponse)) {
                String[] responseArr = Utils.splitString(checkSumResponse, "`");
                // Uses the same '`' status layout as the booking reply. The whole payload after
                // the first '`' becomes the payment message.
                if (Utils.isResponseOk(responseArr) && responseArr.length > 1) {
                    paymentMessage = responseArr[1];
                    openPaymentOptions();
                } else if (responseArr.length > 1 && responseArr[0] != null &&
                        responseArr[0].equalsIgnoreCase("1") && !TextUtils.isEmpty(responseArr[1])) {
                    String[] errorSplit = Utils.splitString(responseArr[1], "\\|");
                    showErrorDialog(errorSplit[0]);
                } else {
                    showErrorDialog("Booking Failed. Please try again!");
                }
            } else {
                showErrorDialog("Booking Failed. Please try again!");
            }
            checkSumResponse = "";
        } else if (task.equalsIgnoreCase("TASK_AGENT_BALANCE")) {
            hideLoading();
            // The agent balance reply is not checked for emptiness first, so its handling depends
            // on what Utils.splitString and Utils.isResponseOk do with that input.
            String[] responseArr = Utils.splitString(agentBalanceResponse, "`");
            if (Utils.isResponseOk(responseArr) && responseArr.length > 1) {
                String[] balanceParts = Utils.splitString(responseArr[1], "\\|");
                // Only the part before the first '|' is stored, so "1500.00|x" saves "1500.00".
                // The header is then redrawn with justUpdated true.
                String balanceAmount = balanceParts[0];
                ((HasanApplication) getApplication()).setAccountBalance(balanceAmount);
                updateBalanceView(true);
            } else if (responseArr.length > 1 && responseArr[0] != null &&
                    responseArr[0].equalsIgnoreCase("1")) {
                String[] messageParts = Utils.splitString(responseArr[1], "\\|");
                String msg = messageParts[0];
                ToastHelper.getInstance().showToast(this, msg, Toast.LENGTH_SHORT);
            } else {
                ToastHelper.getInstance().showToast(this,
                        "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }
        }
    }
}
