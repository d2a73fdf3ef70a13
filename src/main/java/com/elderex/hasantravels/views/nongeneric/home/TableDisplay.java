/*
 * Shows the bus trips found for one route and day, lets the user narrow them in a right-hand
 * filter drawer, and opens the seat map for a tapped trip. The trip list and boarding points come
 * from AppState; the activity finishes if that holds no trips. Inner adapters read and rewrite the
 * activity's own list fields: TripResultAdapter shows filteredTrips and rebuilds it from allTrips
 * on each refilter, and BoardingFilterAdapter shows visibleBoardingPoints. Boarding-point picks
 * pass through three lists: tempBoardingPoints while the picker is open, appliedBoardingPoints in
 * the drawer, and confirmedBoardingPoints once applied. Day changes, seat maps and the agent
 * balance are SOAP calls started through BackgroundTask; each tag string picks matching branches
 * in runInBackground and onTaskFinished.
 */
package com.elderex.hasantravels.views.nongeneric.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.ItemClickListener;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.model.entity.BoardingItem;
import com.elderex.hasantravels.model.item.FilterItem;
import com.elderex.hasantravels.model.entity.Trip;
import com.elderex.hasantravels.model.entity.TripSegment;
import com.elderex.hasantravels.model.data.PassengerInfo;
import com.elderex.hasantravels.model.data.TripData;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Handles clicks for every button and filter row itself through one id dispatcher, and receives
 * trip-row taps through onItemClick, which TripResultAdapter forwards.
 */
public class TableDisplay extends BaseActivity implements
        View.OnClickListener, StringListener, ItemClickListener {

    private LoadingDialog loadingDialog;
    private RecyclerView tripRecycler;
    private RelativeLayout noResultLayout;
    private ImageButton acFab, nonAcFab, sleeperFab, filterFab;
    private ImageButton filterAcButton, filterNonAcButton, filterSleeperButton;
    /**
     * Applied type filters read by filterTrips; the drawer's filterAcButton, filterNonAcButton and
     * filterSleeperButton hold only the pending choice until applyFilters copies it here.
     */
    private boolean filterAc, filterNonAc, filterSleeper;
    /**
     * Applied departure-slot filters plus whether a boarding filter is in force; set only by
     * applyFilters and cleared by initFilters.
     */
    private boolean filterBefore10, filterAfter10To5, filterAfter5To11, filterAfter11, boardingFilterActive;
    private DrawerLayout drawerLayout;
    private RelativeLayout rightDrawer, filterContainer, boardingContainer;
    private ImageView filterBackButton, homeImage, searchIcon, clearSearchButton;
    private TextView boardingPointText, leftPriceText, rightPriceText, resetText, applyText;
    private SeekBar fareSeekBar;
    private Button applyButton, boardingDoneButton, resetButton;
    private EditText searchEdit;
    private RecyclerView boardingRecycler;
    /**
     * Fare range in whole units, taken from the trips' fares truncated to int. The seek bar runs
     * from 0 to maxFare - minFare and selectedFare equals minFare + progress, so a full bar means
     * no fare ceiling.
     */
    private int minFare, maxFare, selectedFare;
    private LinearLayout before10Layout, after10To5Layout, after5To11Layout, after11Layout, fareContainer;
    /**
     * queryDate is the day being requested; travelDate is the day on screen and takes queryDate's
     * value only after a trip response parses successfully.
     */
    private String fromCityCode, toCityCode, travelDate, queryDate, tripResponse;
    /**
     * allTrips is the unfiltered source list; filteredTrips is the list the trip adapter displays
     * and the one tap positions index into.
     */
    private ArrayList<Trip> filteredTrips, allTrips;
    /**
     * allBoardingPoints holds the distinct names, visibleBoardingPoints the ones matching the
     * picker search, and temp, applied and confirmed hold the picker, drawer and in-force
     * selections.
     */
    private ArrayList<String> allBoardingPoints, visibleBoardingPoints, tempBoardingPoints, appliedBoardingPoints, confirmedBoardingPoints;
    private TripResultAdapter tripAdapter;
    private BoardingFilterAdapter boardingAdapter;
    /**
     * Position in filteredTrips of the last tapped trip, recorded in onItemClick and read again
     * when the seat map response arrives.
     */
    private int selectedTripIndex;
    /**
     * Details of the tapped trip kept for the seat map request and the SeatMap extras, plus raw
     * response strings filled by runInBackground.
     */
    private String tripId, busId, originId, destinationId, discountType, discount, seatMapResponse, balanceResponse;
    private TextView welcomeText, balanceText, checkBalanceText, selectedDateText;
    private RelativeLayout headerLayout;
    private ImageView leftArrow, rightArrow;

    /**
     * Creates every list up front so methods run before onCreate's data loads see empty lists, not
     * null; tripResponse starts empty to match the empty check in onTaskFinished.
     */
    public TableDisplay() {
        allTrips = new ArrayList<>();
        filteredTrips = new ArrayList<>();
        allBoardingPoints = new ArrayList<>();
        visibleBoardingPoints = new ArrayList<>();
        appliedBoardingPoints = new ArrayList<>();
        tempBoardingPoints = new ArrayList<>();
        confirmedBoardingPoints = new ArrayList<>();
        tripResponse = "";
    }

    /**
     * Joins appliedBoardingPoints with commas for the drawer label, skipping empty entries; for
     * example ["Depot", "", "Market"] gives "Depot,Market" and an empty list gives "", which
     * callers replace with the "Boarding Point" placeholder.
     */
    private String joinBoardingPoints() {
        String joinedBoardingPoints = "";
        for (String boardingPointId : appliedBoardingPoints) {
            if (!TextUtils.isEmpty(boardingPointId)) {
                if (!TextUtils.isEmpty(joinedBoardingPoints)) {
                    joinedBoardingPoints += ",".concat(boardingPointId);
                } else {
                    joinedBoardingPoints = boardingPointId;
                }
            }
        }
        return joinedBoardingPoints;
    }

    /**
     * Fades fromView out over 15 seconds. Only at the end of the fade is fromView hidden and
     * toView shown, so the first view stays readable during the fade.
     */
    private void crossFade(final TextView fromView, final TextView toView) {
        Animation animFadeout = new AlphaAnimation(1.0f, 0.0f);
        // The accelerating curve keeps the balance text near full opacity early in the fade and
        // drops it quickly toward the end.
        animFadeout.setInterpolator(new AccelerateInterpolator());
        animFadeout.setDuration(15000);
        animFadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fromView.startAnimation(animFadeout);
    }

    /**
     * travelDate changes only after a successful trip response, so the label follows the day whose
     * trips are listed, not the day being requested.
     */
    private void showSelectedDate() {
        selectedDateText.setText(travelDate);
    }

    /**
     * Parses the shown day, adds one day and requests that day's trips; Calendar.add rolls over
     * month and year ends. travelDate stays unchanged until the response is parsed, and a parse
     * failure only prints the stack trace, so nothing is requested.
     */
    private void loadNextDay() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date selectedDate = dateFormat.parse(travelDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            // The new day goes into queryDate, which the TASK_TRIP_DET request sends as both FDate
            // and TDate.
            queryDate = dateFormat.format(calendar.getTime());
            new BackgroundTask(this, "TASK_TRIP_DET").execute();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one day back, but only if that day is not earlier than today; on an earlier day the
     * arrow does nothing and shows no message.
     */
    private void loadPreviousDay() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date selectedDate = dateFormat.parse(travelDate);
            Calendar currentCalendar = Calendar.getInstance();
            // Today truncated to midnight, so the comparison below is by calendar day and not
            // affected by the current time of day.
            currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
            currentCalendar.set(Calendar.MINUTE, 0);
            currentCalendar.set(Calendar.SECOND, 0);
            currentCalendar.set(Calendar.MILLISECOND, 0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            // The candidate day is truncated to midnight too, so "today is not after it" means the
            // candidate is today or later.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Never go back before today
            if (!currentCalendar.after(calendar)) {
                queryDate = dateFormat.format(calendar.getTime());
                new BackgroundTask(this, "TASK_TRIP_DET").execute();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds allTrips, filteredTrips and the boarding-point list from the trip data just stored
     * in AppState after a day change; onCreate does the same work inline for the first load.
     */
    private void loadTrips() {
        allTrips = new ArrayList<>(AppState.getInstance().getTripInfo().getTrips());
        // For transport type "4", trips with fewer than one available seat are dropped;
        // Integer.parseInt throws on a seat count that is not a whole number.
        if (((HasanApplication) getApplication()).getTransType().equalsIgnoreCase("4")) {
            for (Iterator<Trip> iterator = allTrips.iterator(); iterator.hasNext(); ) {
                Trip trip = iterator.next();
                if (Integer.parseInt(trip.getAvailableSeats()) < 1) {
                    iterator.remove();
                }
            }
        }
        filteredTrips = new ArrayList<>(allTrips);
        // Notified as soon as filteredTrips is replaced, because the adapter reads that field
        // directly.
        tripAdapter.notifyDataSetChanged();
        ArrayList<TripSegment> tripSegments = new ArrayList<>(AppState.getInstance().getTripInfo().getSegments());
        allBoardingPoints = new ArrayList<>();
        // Builds distinct boarding points, comparing without case and keeping the first spelling
        // met; for example "Market Road" then "MARKET ROAD" leaves only "Market Road".
        for (TripSegment tripSegment : tripSegments) {
            boolean isPresent = false;
            for (String point : allBoardingPoints) {
                if (point.toLowerCase().equalsIgnoreCase(tripSegment.getBoardingPoint().toLowerCase())) {
                    isPresent = true;
                }
            }
            if (!isPresent) {
                allBoardingPoints.add(tripSegment.getBoardingPoint());
            }
        }
        // The picker's visible list starts again as the full list.
        visibleBoardingPoints = new ArrayList<>(allBoardingPoints);
        boardingAdapter.notifyDataSetChanged();
    }

    /**
     * Recomputes the fare range from every fare of allTrips and clears all applied and pending
     * type, time and boarding-label state. A value of 0 marks a bound as not yet set. Example:
     * fares "450.75", "300" and "600" give minFare 300 and maxFare 600, a bar of 0 to 300 set to
     * 300.
     */
    private void initFilters() {
        selectedFare = minFare = maxFare = 0;
        for (Trip trip : allTrips) {
            for (String sFare : trip.getFares()) {
                // Casting truncates the parsed fare, so "450.75" counts as 450.
                int iFare = (int) Double.parseDouble(sFare);
                if (iFare < minFare || minFare == 0) {
                    minFare = iFare;
                }
                if (maxFare == 0 || iFare > maxFare) {
                    selectedFare = maxFare = iFare;
                }
            }
        }
        selectedFare = maxFare;
        // With one distinct fare, or no fares at all so both bounds stay 0, there is no range to
        // choose and the fare section is hidden.
        if (minFare == maxFare) {
            fareContainer.setVisibility(View.GONE);
        } else {
            fareContainer.setVisibility(View.VISIBLE);
            fareSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The right label shows the ceiling under the thumb: minFare 300 with progress
                    // 120 shows 420.
                    leftPriceText.setText(String.valueOf(minFare));
                    rightPriceText.setText(String.valueOf(minFare + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            fareSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Keep the drawer from taking over the drag gesture
                    fareSeekBar.getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning false lets the SeekBar still handle the touch after the parent is
                    // told not to intercept it.
                    return false;
                }
            });
        }
        acFab.setSelected(false);
        nonAcFab.setSelected(false);
        sleeperFab.setSelected(false);
        filterAcButton.setSelected(false);
        filterNonAcButton.setSelected(false);
        filterSleeperButton.setSelected(false);
        before10Layout.setSelected(false);
        after10To5Layout.setSelected(false);
        after5To11Layout.setSelected(false);
        after11Layout.setSelected(false);
        // Progress at the maximum means the ceiling equals maxFare, the no-fare-limit state
        // filterTrips checks for its fast path.
        fareSeekBar.setMax(maxFare - minFare);
        fareSeekBar.setProgress(maxFare - minFare);
        leftPriceText.setText(String.valueOf(minFare));
        rightPriceText.setText(String.valueOf(maxFare));
        // Only flags are cleared; the three boarding lists are untouched, so callers that also
        // want the boarding selection gone clear those lists themselves.
        boardingFilterActive = filterAfter11 = filterAfter5To11 = filterAfter10To5 = filterBefore10 = filterSleeper = filterNonAc = filterAc = false;
        boardingPointText.setText("Boarding Point");
    }

    /**
     * Resets only the drawer's pending controls and selectedFare; the applied flags and the
     * toolbar FABs stay as they were until applyFilters copies this cleared state over them.
     */
    private void resetFilterState() {
        filterAcButton.setSelected(false);
        filterNonAcButton.setSelected(false);
        filterSleeperButton.setSelected(false);
        before10Layout.setSelected(false);
        after10To5Layout.setSelected(false);
        after5To11Layout.setSelected(false);
        after11Layout.setSelected(false);
        selectedFare = maxFare;
        fareSeekBar.setProgress(maxFare - minFare);
        leftPriceText.setText(String.valueOf(minFare));
        rightPriceText.setText(String.valueOf(maxFare));
    }

    /**
     * Commits the drawer: copies each pending button and slot selection into the applied flags,
     * mirrors the type choices onto the toolbar FABs, marks the boarding filter active when
     * confirmedBoardingPoints is non-empty, reads the fare ceiling, then refilters and swaps in
     * the no-result view if needed.
     */
    private void applyFilters() {
        if (filterAcButton.isSelected()) {
            filterAc = true;
            acFab.setSelected(true);
        } else {
            filterAc = false;
            acFab.setSelected(false);
        }
        if (filterNonAcButton.isSelected()) {
            filterNonAc = true;
            nonAcFab.setSelected(true);
        } else {
            filterNonAc = false;
            nonAcFab.setSelected(false);
        }
        if (filterSleeperButton.isSelected()) {
            filterSleeper = true;
            sleeperFab.setSelected(true);
        } else {
            filterSleeper = false;
            sleeperFab.setSelected(false);
        }
        filterBefore10 = before10Layout.isSelected();
        filterAfter10To5 = after10To5Layout.isSelected();
        filterAfter5To11 = after5To11Layout.isSelected();
        filterAfter11 = after11Layout.isSelected();
        boardingFilterActive = (confirmedBoardingPoints.size() > 0);
        // Example: minFare 300 and progress 120 give a ceiling of 420. When the fare section is
        // hidden, progress is 0 and the ceiling equals the single fare.
        selectedFare = fareSeekBar.getProgress() + minFare;
        tripAdapter.filterTrips();
        updateNoResult();
    }

    /**
     * Looks up every view field; onCreate calls it first, since all later setup and the other
     * methods use these fields.
     */
    private void bindViews() {
        tripRecycler = (RecyclerView) findViewById(R.id.srRecyclerView);
        noResultLayout = (RelativeLayout) findViewById(R.id.rlSRNoResult);
        acFab = (ImageButton) findViewById(R.id.fabAC);
        nonAcFab = (ImageButton) findViewById(R.id.fabNonAC);
        sleeperFab = (ImageButton) findViewById(R.id.fabSleeper);
        filterFab = (ImageButton) findViewById(R.id.fabFilter);
        filterAcButton = (ImageButton) findViewById(R.id.fabFilterAC);
        filterNonAcButton = (ImageButton) findViewById(R.id.fabFilterNonAC);
        filterSleeperButton = (ImageButton) findViewById(R.id.fabFilterSleeper);
        drawerLayout = (DrawerLayout) findViewById(R.id.search_drawer_layout);
        rightDrawer = (RelativeLayout) findViewById(R.id.search_right_drawer);
        filterContainer = (RelativeLayout) findViewById(R.id.searchFilterContainer);
        boardingContainer = (RelativeLayout) findViewById(R.id.searchFilterBoardingContainer);
        searchEdit = (EditText) findViewById(R.id.etToolbarSearch);
        clearSearchButton = (ImageView) findViewById(R.id.imgViewSearchClear);
        searchIcon = (ImageView) findViewById(R.id.imgViewSearch);
        filterBackButton = (ImageView) findViewById(R.id.imgViewFilterBack);
        boardingDoneButton = (Button) findViewById(R.id.btnSFBoardDone);
        homeImage = (ImageView) findViewById(R.id.imgHome);
        boardingPointText = (TextView) findViewById(R.id.tvSFBoardingPoint);
        leftPriceText = (TextView) findViewById(R.id.tvRangebarLeftPrice);
        rightPriceText = (TextView) findViewById(R.id.tvRangebarRightPrice);
        fareSeekBar = (SeekBar) findViewById(R.id.seekBarSFFare);
        applyButton = (Button) findViewById(R.id.btnSFApply);
        resetButton = (Button) findViewById(R.id.btnSFReset);
        resetText = (TextView) findViewById(R.id.tvSFReset);
        applyText = (TextView) findViewById(R.id.tvSFApply);
        before10Layout = (LinearLayout) findViewById(R.id.llBefore10);
        after10To5Layout = (LinearLayout) findViewById(R.id.llAfter10To5);
        after5To11Layout = (LinearLayout) findViewById(R.id.llAfter5To11);
        after11Layout = (LinearLayout) findViewById(R.id.llAfter11);
        fareContainer = (LinearLayout) findViewById(R.id.llSFFareContainer);
        boardingRecycler = (RecyclerView) findViewById(R.id.rvSFBoarding);
        welcomeText = (TextView) findViewById(R.id.tvSBUserTitle1);
        balanceText = (TextView) findViewById(R.id.tvSBUserTitle2);
        checkBalanceText = (TextView) findViewById(R.id.tvSBCheckBalance);
        headerLayout = (RelativeLayout) findViewById(R.id.rlSBTitleHeader);
        leftArrow = (ImageView) findViewById(R.id.imgViewSRLeft);
        selectedDateText = (TextView) findViewById(R.id.tvSRSelectedDate);
        rightArrow = (ImageView) findViewById(R.id.imgViewSRRight);
    }

    /**
     * Asks ProgressDialogHelper for a new dialog only when none is held or the held one is no
     * longer showing, so overlapping tasks do not stack dialogs.
     */
    private void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialogHelper.createProgressDialog(this,
                    "Loading...");
        }
    }

    /**
     * Clearing the field after dismissing lets the next showLoading create a fresh dialog.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onTaskStarted(String taskTag) {
        // Every task tag shows the loading dialog here, and each branch of onTaskFinished hides it
        // again.
        showLoading();
    }

    /**
     * Runs the request for the given task tag. Each result field is reset to "" first, so a fault
     * or an exception leaves it empty for onTaskFinished.
     */
    @Override
    public void runInBackground(String taskTag) {
        if (taskTag.equalsIgnoreCase("TASK_SEATMAP_DET")) {
            // Property names and order form the request the seat map service reads; all values are
            // taken from the trip saved in onItemClick plus travelDate.
            SoapObject request = new SoapObject("http://tempuri.org/", "WebGetSeatMapDetailsService");
            request.addProperty("TRIPID", tripId);
            request.addProperty("BUSID", busId);
            request.addProperty("ORIGINID", originId);
            request.addProperty("DESTINATIONID", destinationId);
            request.addProperty("TRAVELDATE", travelDate);
            request.addProperty("TransType", ((HasanApplication) getApplication()).getTransType());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Setting dotNet makes ksoap2 encode the request in the form .NET SOAP services
            // expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(getString(R.string.app_service_url));
            seatMapResponse = "";
            try {
                // The SOAP action is the configured action prefix followed by the method name.
                transport.call(getString(
                        R.string.soapAction).concat("WebGetSeatMapDetailsService"), envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    // a fault reply is not read
                } else {
                    // A non-fault body is read as a single primitive and kept as its string form
                    // for onTaskFinished to split.
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    seatMapResponse = response.toString();
                }
            } catch (Exception e) {
                Log.i("WS Error->", e.toString());
            }
        } else if (taskTag.equalsIgnoreCase("TASK_TRIP_DET")) {
            SoapObject request = new SoapObject("http://tempuri.org/", "WebGetTripDetailsService");
            // Origin and destination codes come from the search intent; FDate and TDate are both
            // queryDate, so exactly one day is requested.
            request.addProperty("RoundTrip", 0);
            request.addProperty("Origin", fromCityCode);
            request.addProperty("Destination", toCityCode);
            request.addProperty("FDate", queryDate);
            request.addProperty("TDate", queryDate);
            request.addProperty("TransType", ((HasanApplication) getApplication()).getTransType());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(getString(R.string.app_service_url));
            tripResponse = "";
            try {
                transport.call(getString(
                        R.string.soapAction).concat("WebGetTripDetailsService"), envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    // a fault reply is not read
                } else {
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    tripResponse = response.toString();
                }
            } catch (Exception e) {
                Log.i("WS Error->", e.toString());
            }
        } else if (taskTag.equalsIgnoreCase("TASK_AGENT_BALANCE")) {
            // The balance request is delegated to the application object and its string result is
            // parsed in onTaskFinished.
            balanceResponse = ((HasanApplication) getApplication()).fetchAgentBalance();
        }
    }

    /**
     * Sets up the header by transport type: "4" shows the profile name, stored balance and a
     * check-balance link, "5" shows a welcome line with the profile id, and any other type hides
     * the header. With fetchBalance true the balance line is shown first and fades into the
     * welcome line over 15 seconds.
     */
    public void updateHeader(boolean fetchBalance) {
        if (((HasanApplication) getApplication()).getTransType().equalsIgnoreCase("4")) {
            headerLayout.setVisibility(View.VISIBLE);
            checkBalanceText.setVisibility(View.VISIBLE);
            welcomeText.setText(((HasanApplication) getApplication()).getProfileName());
            String balance = ((HasanApplication) getApplication()).getAccountBalance();
            balanceText.setText("Your balance is ".concat(balance));
            if (fetchBalance) {
                welcomeText.setVisibility(View.GONE);
                balanceText.setVisibility(View.VISIBLE);
                crossFade(balanceText, welcomeText);
            } else {
                welcomeText.setVisibility(View.VISIBLE);
                balanceText.setVisibility(View.GONE);
            }
            // The listener is set again on each call. An account for which isUnlimited is true
            // replays the stored balance with no request; otherwise a balance request starts only
            // when Utils.checkInternet passes, and its success branch calls updateHeader(true).
            checkBalanceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((HasanApplication) getApplication()).isUnlimited()) {
                        updateHeader(true);
                    } else
                        if (Utils.checkInternet(v.getContext())) {
                            new BackgroundTask(TableDisplay.this,
                                    "TASK_AGENT_BALANCE").execute();
                        }
                }
            });
        } else if (((HasanApplication) getApplication()).getTransType().equalsIgnoreCase("5")) {
            headerLayout.setVisibility(View.VISIBLE);
            welcomeText.setVisibility(View.VISIBLE);
            balanceText.setVisibility(View.GONE);
            checkBalanceText.setVisibility(View.GONE);
            welcomeText.setText("Welcome ".concat(((HasanApplication) getApplication()).getProfileId()));
        } else {
            headerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskFinished(String taskTag) {
        // The seat map reply is split on backticks; Utils.isResponseOk decides success. Part 1 is
        // then split on "$": piece 0 is "#"-separated seat layout plus five header fields, piece 1
        // lists boarding entries.
        if (taskTag.equalsIgnoreCase("TASK_SEATMAP_DET")) {
            hideLoading();
            PassengerInfo passengerInfo = new PassengerInfo();
            String[] seatMapTokens = Utils.splitString(seatMapResponse, "`");
            if (Utils.isResponseOk(seatMapTokens)) {
                String[] infoTokens = Utils.splitString(seatMapTokens[1], "\\$");
                if (infoTokens.length > 0) {
                    String[] firstLineTokens = Utils.splitString(infoTokens[0], "#");
                    if (firstLineTokens.length > 0) {
                        passengerInfo.setSeatLayout(firstLineTokens[0]);
                    }
                    if (firstLineTokens.length > 1) {
                        passengerInfo.setHeaderField1(firstLineTokens[1]);
                    }
                    if (firstLineTokens.length > 2) {
                        passengerInfo.setHeaderField2(firstLineTokens[2]);
                    }
                    if (firstLineTokens.length > 3) {
                        passengerInfo.setHeaderField3(firstLineTokens[3]);
                    }
                    if (firstLineTokens.length > 4) {
                        passengerInfo.setHeaderField4(firstLineTokens[4]);
                    }
                    if (firstLineTokens.length > 5) {
                        passengerInfo.setHeaderField5(firstLineTokens[5]);
                    }
                }
                if (infoTokens.length > 1) {
                    ArrayList<BoardingItem> boardingItems = new ArrayList<>();
                    // Boarding entries are "^"-separated "id#place" pairs, so "B1#Depot^B2#Market"
                    // gives two items; empty entries such as one after a trailing "^" are skipped.
                    String[] boardingTokens = Utils.splitString(infoTokens[1], "\\^");
                    for (String boardingToken : boardingTokens) {
                        if (TextUtils.isEmpty(boardingToken)) {
                            continue;
                        }
                        String[] boardingInfoTokens = Utils.splitString(boardingToken, "#");
                        BoardingItem boardingItem = new BoardingItem();
                        if (boardingInfoTokens.length > 0) {
                            boardingItem.setBoardingId(boardingInfoTokens[0]);
                        }
                        if (boardingInfoTokens.length > 1) {
                            boardingItem.setBoardingPlace(boardingInfoTokens[1]);
                        }
                        boardingItems.add(boardingItem);
                    }
                    passengerInfo.setBoardingItems(boardingItems);
                }
                // The parsed seat data and the chosen trip are left in AppState for SeatMap, which
                // is opened with the tapped trip's discount values as extras.
                AppState.getInstance().setPassengerInfo(passengerInfo);
                FilterItem filterItem = AppState.getInstance().getFilter();
                if (filterItem == null) {
                    filterItem = new FilterItem();
                }
                // selectedTripIndex was recorded in onItemClick when the request started.
                filterItem.setSelectedTrip(filteredTrips.get(selectedTripIndex));
                AppState.getInstance().setFilter(filterItem);
                Intent intent = new Intent(this, SeatMap.class);
                intent.putExtra("discountType", discountType);
                intent.putExtra("discount", discount);
                startActivity(intent);
            } else if (seatMapTokens.length > 1 && seatMapTokens[0] != null && seatMapTokens[0].equalsIgnoreCase("1")) {
                String[] messageTokens = Utils.splitString(seatMapTokens[1], "\\|");
                String errorMessage = messageTokens[0];
                ToastHelper.getInstance().showToast(this, errorMessage, Toast.LENGTH_SHORT);
            } else {
                // Any other reply, including the empty string left by a fault or exception, gets
                // the generic connection message.
                ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }
        } else if (taskTag.equalsIgnoreCase("TASK_AGENT_BALANCE")) {
            // A balance reply counts as good only with at least two parts; the text before the
            // first "|" becomes the stored balance, and the header then shows it with the fade.
            hideLoading();
            String[] balanceTokens = Utils.splitString(balanceResponse, "`");
            if (Utils.isResponseOk(balanceTokens) && (balanceTokens.length > 1)) {
                String[] messageTokens = Utils.splitString(balanceTokens[1], "\\|");
                String balance = messageTokens[0];
                ((HasanApplication) getApplication()).setAccountBalance(balance);
                updateHeader(true);
            } else if (balanceTokens.length > 1 && balanceTokens[0] != null && balanceTokens[0].equalsIgnoreCase("1")) {
                String[] messageTokens = Utils.splitString(balanceTokens[1], "\\|");
                String errorMessage = messageTokens[0];
                ToastHelper.getInstance().showToast(this, errorMessage, Toast.LENGTH_SHORT);
            } else {
                ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }
        } else if (taskTag.equalsIgnoreCase("TASK_TRIP_DET")) {
            hideLoading();
            // An empty tripResponse means the call faulted or threw in runInBackground.
            if (!TextUtils.isEmpty(tripResponse)) {
                String[] tokens = Utils.splitString(tripResponse, "`");
                if (Utils.isResponseOk(tokens)) {
                    TripData tripData = new TripData();
                    // A successful reply with fewer than two parts changes nothing and shows no
                    // message.
                    if (tokens.length >= 2) {
                        // The requested day is committed here, before parsing, so the date label
                        // and the time-slot checks use the new day.
                        travelDate = queryDate;
                        // Part 1 splits on "|": piece 0 holds the trips and piece 1 the boarding
                        // segments.
                        String[] tripInfo = Utils.splitString(tokens[1], "\\|");
                        ArrayList<Trip> tripInfoList = new ArrayList<>();
                        if (tripInfo.length > 0) {
                            // Trips are separated by "^" and their columns by "~"; columns 0 to
                            // 10, 12, 14, 15 and 23 are read, and any column past a short row's
                            // end leaves that field unset.
                            String[] tripTokens = Utils.splitString(tripInfo[0], "\\^");
                            for (String data : tripTokens) {
                                if (!TextUtils.isEmpty(data)) {
                                    Trip trip = new Trip();
                                    String[] info = Utils.splitString(data, "~");
                                    if (info.length > 0) {
                                        trip.setTripId(info[0]);
                                    }
                                    if (info.length > 1) {
                                        trip.setBusId(info[1]);
                                    }
                                    if (info.length > 2) {
                                        trip.setOriginId(info[2]);
                                    }
                                    if (info.length > 3) {
                                        trip.setDestinationId(info[3]);
                                    }
                                    if (info.length > 4) {
                                        trip.setFromPlaceName(info[4]);
                                    }
                                    if (info.length > 5) {
                                        trip.setToPlaceName(info[5]);
                                    }
                                    if (info.length > 6) {
                                        trip.setTripName(info[6]);
                                    }
                                    if (info.length > 7) {
                                        trip.setBusName(info[7]);
                                    }
                                    if (info.length > 8) {
                                        trip.setDepartureTime(info[8]);
                                    }
                                    if (info.length > 9) {
                                        trip.setAvailableSeats(info[9]);
                                    }
                                    if (info.length > 10) {
                                        trip.setBusType(info[10]);
                                    }
                                    if (info.length > 12) {
                                        trip.setDiscountType(info[12]);
                                    }
                                    if (info.length > 14) {
                                        trip.setArrivalTime(info[14]);
                                    }
                                    if (info.length > 15) {
                                        trip.setDiscount(info[15]);
                                    }
                                    // Column 23 holds comma separated "x@fare" pairs
                                    ArrayList<String> fares = new ArrayList<>();
                                    if (info.length > 23) {
                                        String[] fareTokens = Utils.splitString(info[23], ",");
                                        for (String fareToken : fareTokens) {
                                            if (!TextUtils.isEmpty(fareToken)) {
                                                String[] fareParts = Utils.splitString(fareToken, "@");
                                                if (fareParts.length > 1) {
                                                    fares.add(fareParts[1]);
                                                }
                                            }
                                        }
                                    }
                                    // A trip with no fare column gets an empty fares list, which
                                    // later counts as a lowest fare of 0.
                                    trip.setFares(fares);
                                    tripInfoList.add(trip);
                                }
                            }
                        }
                        tripData.setTrips(tripInfoList);
                        ArrayList<TripSegment> segmentInfoList = new ArrayList<>();
                        if (tripInfo.length > 1) {
                            // Segments are "^"-separated with "~" columns: column 0 is the trip
                            // id, column 1 a comma list whose first entry carries the boarding
                            // point, column 2 a further field.
                            String[] segmentInfo = Utils.splitString(tripInfo[1], "\\^");
                            for (String data : segmentInfo) {
                                if (!TextUtils.isEmpty(data)) {
                                    TripSegment segment = new TripSegment();
                                    String[] info = Utils.splitString(data, "~");
                                    if (info.length > 0) {
                                        segment.setTripId(info[0]);
                                    }
                                    if (info.length > 1) {
                                        String[] infoDetails = Utils.splitString(info[1], ",");
                                        if (infoDetails.length > 0) {
                                            if (!TextUtils.isEmpty(infoDetails[0])) {
                                                // Text after the last "-" is cut off, so "Market
                                                // Road-12" becomes "Market Road"; an entry with no
                                                // "-" leaves the boarding point unset.
                                                int index = infoDetails[0].lastIndexOf("-");
                                                if (index >= 0) {
                                                    segment.setBoardingPoint(infoDetails[0].substring(0, index));
                                                }
                                            }
                                        }
                                        if (infoDetails.length > 1) {
                                            segment.setBoardingDetail1(infoDetails[1]);
                                        }
                                        if (infoDetails.length > 2) {
                                            segment.setBoardingDetail2(infoDetails[2]);
                                        }
                                        if (infoDetails.length > 3) {
                                            segment.setBoardingDetail3(infoDetails[3]);
                                        }
                                    }
                                    if (info.length > 2) {
                                        segment.setField2(info[2]);
                                    }
                                    segmentInfoList.add(segment);
                                }
                            }
                        }
                        tripData.setSegments(segmentInfoList);
                        // The new trip data replaces the old in AppState, and the filter's travel
                        // date is updated because the time-slot checks parse departure times
                        // against it.
                        AppState.getInstance().setTripInfo(tripData);
                        FilterItem filterItem = AppState.getInstance().getFilter();
                        if (filterItem == null) {
                            filterItem = new FilterItem();
                        }
                        filterItem.setTravelDate(travelDate);
                        AppState.getInstance().setFilter(filterItem);
                        // Order matters: loadTrips rebuilds the lists, initFilters recomputes the
                        // fare range and clears flags, resetFilterState resets the drawer, and
                        // applyFilters commits that cleared state and refilters.
                        // confirmedBoardingPoints is not cleared here, so an already confirmed
                        // boarding filter still applies to the new day.
                        loadTrips();
                        initFilters();
                        resetFilterState();
                        applyFilters();
                        showSelectedDate();
                    }
                } else if (tokens.length > 1 && tokens[0] != null && tokens[0].equalsIgnoreCase("1")) {
                    String[] messageTokens = Utils.splitString(tokens[1], "\\|");
                    String errorMessage = messageTokens[0];
                    ToastHelper.getInstance().showToast(this, errorMessage, Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                }
            } else {
                ToastHelper.getInstance().showToast(this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout resource for this screen, supplied through the BaseActivity hook.
        return R.layout.activity_search_result;
    }

    public void openFilterDrawer() {
        // The filter drawer sits on the END edge.
        drawerLayout.openDrawer(Gravity.END);
    }

    public void closeFilterDrawer() {
        // Closes the drawer only if it is open.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back first leaves the boarding picker for the main filter pane,
        // discarding nothing already in appliedBoardingPoints, then closes the drawer; with it
        // closed, back behaves normally.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            if (boardingContainer.getVisibility() == View.VISIBLE) {
                filterContainer.setVisibility(View.VISIBLE);
                boardingContainer.setVisibility(View.GONE);
            } else {
                if (filterContainer.getVisibility() == View.VISIBLE) {
                    drawerLayout.closeDrawers();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Returns to MainActivity with CLEAR_TOP, which removes the activities above it, and sets
        // the navigatingHome flag inherited from BaseActivity before starting it.
        if (view.getId() == R.id.imgHome) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            navigatingHome = true;
            startActivity(intent);
        } else if (view.getId() == R.id.fabAC) {
            // The toolbar FABs toggle an applied filter at once and refilter without going through
            // the drawer.
            if (acFab.isSelected()) {
                filterAc = false;
                acFab.setSelected(false);
            } else {
                filterAc = true;
                acFab.setSelected(true);
            }
            tripAdapter.filterTrips();
            updateNoResult();
        } else if (view.getId() == R.id.fabNonAC) {
            if (nonAcFab.isSelected()) {
                filterNonAc = false;
                nonAcFab.setSelected(false);
            } else {
                filterNonAc = true;
                nonAcFab.setSelected(true);
            }
            tripAdapter.filterTrips();
            updateNoResult();
        } else if (view.getId() == R.id.fabSleeper) {
            // This toggle reads filterSleeper instead of the FAB's selection; every path that
            // changes one sets the other to match.
            if (filterSleeper) {
                filterSleeper = false;
                sleeperFab.setSelected(false);
            } else {
                filterSleeper = true;
                sleeperFab.setSelected(true);
            }
            tripAdapter.filterTrips();
            updateNoResult();
        } else if (view.getId() == R.id.fabFilter) {
            // Opening the drawer drops unapplied boarding picks by copying the confirmed list back
            // into appliedBoardingPoints, then resyncs the type buttons and fare bar from the
            // applied state.
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                closeFilterDrawer();
            } else {
                openFilterDrawer();
                appliedBoardingPoints = new ArrayList<>(confirmedBoardingPoints);
                filterContainer.setVisibility(View.VISIBLE);
                boardingContainer.setVisibility(View.GONE);
                tempBoardingPoints.clear();
                String joinedBoardingPoints = joinBoardingPoints();
                if (TextUtils.isEmpty(joinedBoardingPoints)) {
                    boardingPointText.setText("Boarding Point");
                } else {
                    boardingPointText.setText(joinedBoardingPoints);
                }
                if (filterAc) {
                    filterAcButton.setSelected(true);
                } else {
                    filterAcButton.setSelected(false);
                }
                if (filterNonAc) {
                    filterNonAcButton.setSelected(true);
                } else {
                    filterNonAcButton.setSelected(false);
                }
                if (filterSleeper) {
                    filterSleeperButton.setSelected(true);
                } else {
                    filterSleeperButton.setSelected(false);
                }
                // Puts the bar back at the applied ceiling, for example 420 with minFare 300 gives
                // progress 120.
                fareSeekBar.setProgress(selectedFare - minFare);
            }
        } else if (view.getId() == R.id.fabFilterAC) {
            // Drawer type buttons only flip their pending selection; nothing is filtered until
            // Apply.
            if (filterAcButton.isSelected()) {
                filterAcButton.setSelected(false);
            } else {
                filterAcButton.setSelected(true);
            }
        } else if (view.getId() == R.id.fabFilterNonAC) {
            if (filterNonAcButton.isSelected()) {
                filterNonAcButton.setSelected(false);
            } else {
                filterNonAcButton.setSelected(true);
            }
        } else if (view.getId() == R.id.fabFilterSleeper) {
            if (filterSleeperButton.isSelected()) {
                filterSleeperButton.setSelected(false);
            } else {
                filterSleeperButton.setSelected(true);
            }
        } else if (view.getId() == R.id.tvSFBoardingPoint) {
            // Opening the picker starts its working list as a copy of the drawer's applied points
            // and clears the search.
            filterContainer.setVisibility(View.GONE);
            boardingContainer.setVisibility(View.VISIBLE);
            tempBoardingPoints = new ArrayList<>(appliedBoardingPoints);
            searchEdit.setText("");
            boardingAdapter.filter("");
        } else if (view.getId() == R.id.imgViewFilterBack) {
            // Leaving the picker by its back arrow discards the picks made in it.
            filterContainer.setVisibility(View.VISIBLE);
            boardingContainer.setVisibility(View.GONE);
            tempBoardingPoints.clear();
        } else if (view.getId() == R.id.btnSFBoardDone) {
            // Done moves the picker's choices into appliedBoardingPoints and updates the label;
            // they still need Apply to take effect.
            filterContainer.setVisibility(View.VISIBLE);
            boardingContainer.setVisibility(View.GONE);
            appliedBoardingPoints = new ArrayList<>(tempBoardingPoints);
            String joinedBoardingPoints = joinBoardingPoints();
            if (TextUtils.isEmpty(joinedBoardingPoints)) {
                boardingPointText.setText("Boarding Point");
            } else {
                boardingPointText.setText(joinedBoardingPoints);
            }
        } else if (view.getId() == R.id.llBefore10) {
            // Time-slot rows only flip their pending selection; applyFilters reads them.
            if (before10Layout.isSelected()) {
                before10Layout.setSelected(false);
            } else {
                before10Layout.setSelected(true);
            }
        } else if (view.getId() == R.id.llAfter10To5) {
            if (after10To5Layout.isSelected()) {
                after10To5Layout.setSelected(false);
            } else {
                after10To5Layout.setSelected(true);
            }
        } else if (view.getId() == R.id.llAfter5To11) {
            if (after5To11Layout.isSelected()) {
                after5To11Layout.setSelected(false);
            } else {
                after5To11Layout.setSelected(true);
            }
        } else if (view.getId() == R.id.llAfter11) {
            if (after11Layout.isSelected()) {
                after11Layout.setSelected(false);
            } else {
                after11Layout.setSelected(true);
            }
        } else if (view.getId() == R.id.btnSFReset || view.getId() == R.id.tvSFReset) {
            // Reset clears all three boarding lists and every filter, recomputes the fare range
            // and shows the full list; the drawer stays open.
            tempBoardingPoints.clear();
            appliedBoardingPoints.clear();
            confirmedBoardingPoints.clear();
            resetFilterState();
            initFilters();
            applyFilters();
        } else if (view.getId() == R.id.btnSFApply || view.getId() == R.id.tvSFApply) {
            // Apply confirms the drawer's boarding points, closes the drawer and commits the rest
            // of the drawer state.
            tempBoardingPoints.clear();
            confirmedBoardingPoints = new ArrayList<>(appliedBoardingPoints);
            closeFilterDrawer();
            applyFilters();
        } else if (view.getId() == R.id.imgViewSRLeft) {
            loadPreviousDay();
        } else if (view.getId() == R.id.imgViewSRRight) {
            loadNextDay();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before anything below touches a view field.
        super.onCreate(savedInstanceState);
        bindViews();
        if (getIntent() != null) {
            // finish() only marks the activity to close and does not return, so the code after it
            // in onCreate still runs.
            if (getIntent().hasExtra("selectedFromCity") &&
                    getIntent().hasExtra("selectedToCity") &&
                    getIntent().hasExtra("selectedDate")) {
                String fromCityName, toCityName;
                fromCityName = getIntent().getStringExtra("selectedFromCity");
                fromCityCode = getIntent().getStringExtra("selectedFromCityCode");
                toCityName = getIntent().getStringExtra("selectedToCity");
                toCityCode = getIntent().getStringExtra("selectedToCityCode");
                travelDate = getIntent().getStringExtra("selectedDate");
                Toolbar toolbar = (Toolbar) findViewById(R.id.searchResultToolbar);
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setHomeButtonEnabled(true);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    ((TextView) toolbar.findViewById(R.id.baseToolBarTitle)).setText(fromCityName.concat(" - ".concat(toCityName)));
                }
            } else {
                finish();
            }
        }
        // Without stored trips there is nothing to show and the activity closes.
        if (AppState.getInstance().getTripInfo() == null ||
                AppState.getInstance().getTripInfo().getTrips() == null ||
                AppState.getInstance().getTripInfo().getTrips().size() <= 0) {
            finish();
        } else {
            allTrips = new ArrayList<>(AppState.getInstance().getTripInfo().getTrips());
            // Same transport type "4" rule as loadTrips: trips with fewer than one available seat
            // are dropped.
            if (((HasanApplication) getApplication()).getTransType().equalsIgnoreCase("4")) {
                for (Iterator<Trip> iterator = allTrips.iterator(); iterator.hasNext(); ) {
                    Trip trip = iterator.next();
                    if (Integer.parseInt(trip.getAvailableSeats()) < 1) {
                        iterator.remove();
                    }
                }
            }
            filteredTrips = new ArrayList<>(allTrips);
            // The activity itself is the trip row listener, so taps arrive in onItemClick.
            tripAdapter = new TripResultAdapter(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            tripRecycler.setLayoutManager(layoutManager);
            // Each trip row gets 6 dp of space below it.
            SpacingItemDecoration spacingDecoration = new SpacingItemDecoration(
                    (int) Utils.dpToPx(6, this));
            tripRecycler.addItemDecoration(spacingDecoration);
            tripRecycler.setItemAnimator(new DefaultItemAnimator());
            tripRecycler.setAdapter(tripAdapter);
            ArrayList<TripSegment> tripSegments = new ArrayList<>(AppState.getInstance().getTripInfo().getSegments());
            allBoardingPoints = new ArrayList<>();
            // Same case-insensitive de-duplication of boarding points as in loadTrips.
            for (TripSegment tripSegment : tripSegments) {
                boolean isPresent = false;
                for (String point : allBoardingPoints) {
                    if (point.toLowerCase().equalsIgnoreCase(tripSegment.getBoardingPoint().toLowerCase())) {
                        isPresent = true;
                    }
                }
                if (!isPresent) {
                    allBoardingPoints.add(tripSegment.getBoardingPoint());
                }
            }
            visibleBoardingPoints = new ArrayList<>(allBoardingPoints);
            // A picker tap toggles the point in tempBoardingPoints and flips that row's checkbox
            // drawable in place. The position is looked up in visibleBoardingPoints, the list the
            // adapter is showing.
            boardingAdapter = new BoardingFilterAdapter(this, new ItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    ImageView checkImage = (ImageView) view.findViewById(
                            R.id.imgViewSFBoarding);
                    final int position = boardingRecycler.getChildAdapterPosition(view);
                    String boardingPoint = visibleBoardingPoints.get(position);
                    if (tempBoardingPoints.contains(boardingPoint)) {
                        tempBoardingPoints.remove(boardingPoint);
                        // setBackgroundDrawable is used below API 16 and setBackground from API 16
                        // on, where setBackground was added.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            checkImage.setBackgroundDrawable(view.getContext().getResources().getDrawable(R.drawable.checkbox_off));
                        } else {
                            checkImage.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.checkbox_off));
                        }
                    } else {
                        tempBoardingPoints.add(boardingPoint);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            checkImage.setBackgroundDrawable(view.getContext().getResources().getDrawable(R.drawable.checkbox_on));
                        } else {
                            checkImage.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.checkbox_on));
                        }
                    }
                }
            });
            LinearLayoutManager boardingLayoutManager = new LinearLayoutManager(this);
            boardingRecycler.setLayoutManager(boardingLayoutManager);
            boardingRecycler.setItemAnimator(new DefaultItemAnimator());
            boardingRecycler.setAdapter(boardingAdapter);
            filterFab.setOnClickListener(this);
            nonAcFab.setOnClickListener(this);
            sleeperFab.setOnClickListener(this);
            acFab.setOnClickListener(this);
            applyButton.setOnClickListener(this);
            resetButton.setOnClickListener(this);
            resetText.setOnClickListener(this);
            applyText.setOnClickListener(this);
            boardingPointText.setOnClickListener(this);
            filterAcButton.setOnClickListener(this);
            filterNonAcButton.setOnClickListener(this);
            filterSleeperButton.setOnClickListener(this);
            boardingPointText.setOnClickListener(this);
            filterBackButton.setOnClickListener(this);
            homeImage.setOnClickListener(this);
            boardingDoneButton.setOnClickListener(this);
            leftArrow.setOnClickListener(this);
            rightArrow.setOnClickListener(this);
            before10Layout.setOnClickListener(this);
            after10To5Layout.setOnClickListener(this);
            after5To11Layout.setOnClickListener(this);
            after11Layout.setOnClickListener(this);
            // Sets the fare range and ceiling for the first load; initFilters just below resets
            // both bounds to 0 and recomputes them from the same trips.
            for (Trip trip : allTrips) {
                for (String sFare : trip.getFares()) {
                    int iFare = (int) Double.parseDouble(sFare);
                    if (iFare < minFare || minFare == 0) {
                        minFare = iFare;
                    }
                    if (iFare > maxFare) {
                        selectedFare = maxFare = iFare;
                    }
                }
            }
            selectedFare = maxFare;
            filterContainer.setVisibility(View.VISIBLE);
            boardingContainer.setVisibility(View.GONE);
            initFilters();
            // After each edit the picker is filtered by the lowercased text; non-empty text shows
            // the clear button and hides the search icon, while empty text only restores the full
            // list.
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (searchEdit.getText().toString().length() > 0) {
                        String filter = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                        boardingAdapter.filter(filter);
                        clearSearchButton.setVisibility(View.VISIBLE);
                        searchIcon.setVisibility(View.INVISIBLE);
                    } else {
                        boardingAdapter.filter("");
                    }
                }
            });
            clearSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text fires the watcher above, which restores the full list.
                    searchEdit.setText("");
                }
            });
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchEdit.requestFocus();
                }
            });
            // The toggle's string resources are its accessibility descriptions; on open the
            // options menu is rebuilt.
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                    this, drawerLayout, R.string.app_name, R.string.app_name) {
                @Override
                public void onDrawerOpened(View view) {
                    super.onDrawerOpened(view);
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }
            };
            drawerLayout.addDrawerListener(drawerToggle);
            // Runs once after the first layout pass, when the drawer layout's width is known, then
            // removes itself; the method name changed at API 16, hence the version check.
            drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                drawerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                drawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            // The filter drawer takes 80% of the screen width
                            int width = (int) (0.8 * drawerLayout.getMeasuredWidth());
                            DrawerLayout.LayoutParams params =
                                    (DrawerLayout.LayoutParams) rightDrawer.getLayoutParams();
                            params.width = width;
                            rightDrawer.setLayoutParams(params);
                        }
                    });
            // The first header shows the welcome line without the fade.
            updateHeader(false);
            showSelectedDate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        return true;
    }

    @Override
    public void onItemClick(View view) {
        // Without a connection a tap does nothing; otherwise the trip's ids are stored for the
        // seat map request.
        if (Utils.checkInternet(this)) {
            selectedTripIndex = tripRecycler.getChildAdapterPosition(view);
            tripId = filteredTrips.get(selectedTripIndex).getTripId();
            busId = filteredTrips.get(selectedTripIndex).getBusId();
            originId = filteredTrips.get(selectedTripIndex).getOriginId();
            destinationId = filteredTrips.get(selectedTripIndex).getDestinationId();
            // A trip with no seats shows a toast and opens the ticket-request form instead of the seat map.
            if (Integer.parseInt(filteredTrips.get(selectedTripIndex).getAvailableSeats()) > 0) {
                discountType = filteredTrips.get(selectedTripIndex).getDiscountType();
                discount = filteredTrips.get(selectedTripIndex).getDiscount();
                new BackgroundTask(this, "TASK_SEATMAP_DET").execute();
            } else {
                ToastHelper.getInstance().showToast(this, "No Seats Available",
                        Toast.LENGTH_SHORT);
                // All extras of the search intent are forwarded, plus the tapped trip's id, day,
                // departure time and bus name.
                startActivity(new Intent(this, SearchRequestActivity.class).putExtras(getIntent())
                        .putExtra("selectedTripID", tripId).putExtra("selectedDate", travelDate)
                        .putExtra("selectedTime", filteredTrips.get(selectedTripIndex).getDepartureTime())
                        .putExtra("selectedBusType", filteredTrips.get(selectedTripIndex).getBusName()));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes this screen; every item is reported as handled.
            finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the no-result layout instead of the list when filteredTrips is empty; called after
     * each refilter.
     */
    public void updateNoResult() {
        if (filteredTrips.size() == 0) {
            noResultLayout.setVisibility(View.VISIBLE);
            tripRecycler.setVisibility(View.GONE);
        } else {
            noResultLayout.setVisibility(View.GONE);
            tripRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists visibleBoardingPoints and marks those in tempBoardingPoints, both owned by the
     * activity; row taps go to the listener given by onCreate.
     */
    class BoardingFilterAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private Context context;
        ItemClickListener listener;

        BoardingFilterAdapter(Context context, ItemClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // Follows the filtered view of the points, not allBoardingPoints.
            return visibleBoardingPoints.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BoardingViewHolder) holder, position);
        }

        /**
         * A row's checkbox is on when its point is in tempBoardingPoints, compared without case.
         */
        public void bindHolder(BoardingViewHolder holder, int position) {
            holder.label.setText(visibleBoardingPoints.get(position));
            boolean isPresent = false;
            for (String point : tempBoardingPoints) {
                if (point.equalsIgnoreCase(visibleBoardingPoints.get(position))) {
                    isPresent = true;
                }
            }
            if (isPresent) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.checkbox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_on));
                } else {
                    holder.checkbox.setBackground(ContextCompat.getDrawable(context, R.drawable.checkbox_on));
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.checkbox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_off));
                } else {
                    holder.checkbox.setBackground(ContextCompat.getDrawable(context, R.drawable.checkbox_off));
                }
            }
        }

        /**
         * Keeps points whose lowercase form contains the lowercase query, so "mar" matches "Market
         * Road"; an empty query restores every point. visibleBoardingPoints is replaced, not just
         * emptied, in that case.
         */
        void filter(String filter) {
            filter = filter.toLowerCase(Locale.getDefault());
            visibleBoardingPoints.clear();
            if (filter.length() == 0) {
                visibleBoardingPoints = new ArrayList<>(allBoardingPoints);
            } else {
                for (String point : allBoardingPoints) {
                    if (point.toLowerCase(Locale.getDefault()).contains(filter)) {
                        visibleBoardingPoints.add(point);
                    }
                }
            }
            notifyDataSetChanged();
        }

        public BoardingViewHolder createHolder(ViewGroup parent, int viewType) {
            View rowItemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.boarding_filter_list_item, parent, false);
            // Each row sends its clicks through this adapter's onClick to the listener.
            rowItemView.setOnClickListener(this);
            return new BoardingViewHolder(rowItemView);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view);
            }
        }

        /**
         * Holds the label and checkbox views of one picker row.
         */
        class BoardingViewHolder extends RecyclerView.ViewHolder {

            TextView label;
            ImageView checkbox;

            BoardingViewHolder(View rowView) {
                super(rowView);
                label = (TextView) rowView.findViewById(R.id.tvSFBoardingName);
                checkbox = (ImageView) rowView.findViewById(R.id.imgViewSFBoarding);
            }
        }
    }

    /**
     * Shows filteredTrips and rebuilds it from allTrips using the activity's applied filter
     * fields; row taps go to the listener, which onCreate sets to the activity.
     */
    class TripResultAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        ItemClickListener listener;

        TripResultAdapter(ItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Combines the filter's travel date with the departure time using "dd/MM/yyyy hh:mm aa",
         * so times look like "09:45 AM". The departure must be strictly before 10:00 on that day:
         * "09:45 AM" passes and "10:00 AM" does not. A parse failure counts as no match.
         */
        private boolean isBefore10(String departureTime) {
            boolean result;
            try {
                Date dDate = null;
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US);
                dDate = format.parse(AppState.getInstance().getFilter().getTravelDate().concat(" ") +
                        departureTime);
                Calendar departureCalendar = Calendar.getInstance();
                departureCalendar.setTime(dDate);
                int day = departureCalendar.get(Calendar.DAY_OF_MONTH);
                int month = departureCalendar.get(Calendar.MONTH);
                int year = departureCalendar.get(Calendar.YEAR);
                Calendar limitCalendar = Calendar.getInstance();
                limitCalendar.setTime(new Date());
                limitCalendar.set(Calendar.DAY_OF_MONTH, day);
                limitCalendar.set(Calendar.MONTH, month);
                limitCalendar.set(Calendar.YEAR, year);
                limitCalendar.set(Calendar.HOUR_OF_DAY, 10);
                limitCalendar.set(Calendar.MINUTE, 0);
                limitCalendar.set(Calendar.SECOND, 0);
                limitCalendar.set(Calendar.MILLISECOND, 0);
                if (departureCalendar.before(limitCalendar)) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        /**
         * Passes when the departure is after 09:59 and before 17:00, so "10:00 AM" to "04:59 PM";
         * for example "09:59 AM" and "05:00 PM" both fail. A parse failure counts as no match.
         */
        private boolean isAfter10To5(String departureTime) {
            boolean result;
            try {
                Date dDate = null;
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US);
                dDate = format.parse(AppState.getInstance().getFilter().getTravelDate().concat(" ") + departureTime);
                Calendar departureCalendar = Calendar.getInstance();
                departureCalendar.setTime(dDate);
                int day = departureCalendar.get(Calendar.DAY_OF_MONTH);
                int month = departureCalendar.get(Calendar.MONTH);
                int year = departureCalendar.get(Calendar.YEAR);
                Calendar fromCalendar = Calendar.getInstance();
                fromCalendar.setTime(new Date());
                fromCalendar.set(Calendar.DAY_OF_MONTH, day);
                fromCalendar.set(Calendar.MONTH, month);
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.HOUR_OF_DAY, 9);
                fromCalendar.set(Calendar.MINUTE, 59);
                fromCalendar.set(Calendar.SECOND, 0);
                fromCalendar.set(Calendar.MILLISECOND, 0);
                Calendar toCalendar = Calendar.getInstance();
                toCalendar.setTime(new Date());
                toCalendar.set(Calendar.DAY_OF_MONTH, day);
                toCalendar.set(Calendar.MONTH, month);
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.HOUR_OF_DAY, 17);
                toCalendar.set(Calendar.MINUTE, 0);
                toCalendar.set(Calendar.SECOND, 0);
                toCalendar.set(Calendar.MILLISECOND, 0);
                if (departureCalendar.after(fromCalendar) && departureCalendar.before(toCalendar)) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        /**
         * Passes when the departure is after 16:59 and before 23:00, so "05:00 PM" to "10:59 PM".
         * Together with the other checks the slots cover the day without gaps for whole-minute
         * times.
         */
        private boolean isAfter5To11(String departureTime) {
            boolean result;
            try {
                Date dDate = null;
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US);
                dDate = format.parse(AppState.getInstance().getFilter().getTravelDate().concat(" ") + departureTime);
                Calendar departureCalendar = Calendar.getInstance();
                departureCalendar.setTime(dDate);
                int day = departureCalendar.get(Calendar.DAY_OF_MONTH);
                int month = departureCalendar.get(Calendar.MONTH);
                int year = departureCalendar.get(Calendar.YEAR);
                Calendar fromCalendar = Calendar.getInstance();
                fromCalendar.setTime(new Date());
                fromCalendar.set(Calendar.DAY_OF_MONTH, day);
                fromCalendar.set(Calendar.MONTH, month);
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.DAY_OF_MONTH, day);
                fromCalendar.set(Calendar.MONTH, month);
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.HOUR_OF_DAY, 16);
                fromCalendar.set(Calendar.MINUTE, 59);
                fromCalendar.set(Calendar.SECOND, 0);
                fromCalendar.set(Calendar.MILLISECOND, 0);
                Calendar toCalendar = Calendar.getInstance();
                toCalendar.setTime(new Date());
                toCalendar.set(Calendar.DAY_OF_MONTH, day);
                toCalendar.set(Calendar.MONTH, month);
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.DAY_OF_MONTH, day);
                toCalendar.set(Calendar.MONTH, month);
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.HOUR_OF_DAY, 23);
                toCalendar.set(Calendar.MINUTE, 0);
                toCalendar.set(Calendar.SECOND, 0);
                toCalendar.set(Calendar.MILLISECOND, 0);
                if (departureCalendar.after(fromCalendar) && departureCalendar.before(toCalendar)) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        /**
         * Fast path: with no flag set and the fare bar at its maximum the full list is shown.
         * Otherwise each trip of allTrips goes through type, sleeper, time-slot, boarding and fare
         * checks in turn.
         */
        private void filterTrips() {
            if (!filterAc && !filterNonAc && !filterSleeper && !filterBefore10 && !filterAfter10To5 &&
                    !filterAfter5To11 && !filterAfter11 && !boardingFilterActive && maxFare == selectedFare) {
                filteredTrips = new ArrayList<>(allTrips);
                notifyDataSetChanged();
                return;
            }
            // filteredTrips is emptied in place and refilled below, and the adapter is notified at
            // the end.
            filteredTrips.clear();
            for (Trip trip : allTrips) {
                String busType = trip.getBusType();
                if (TextUtils.isEmpty(busType)) {
                    busType = "";
                }
                // Names with "CUM SLEEPER" are not excluded up front; other names with "SEMI
                // SLEEPER", "SEMISLEEPER", "SEATER" or "ULTRA DELUXE" are not sleepers, and the
                // rest are sleepers if they contain "BERTH" or "SLEEPER". So "SEATER CUM SLEEPER"
                // is a sleeper and "SEMI SLEEPER" is not.
                String busName = trip.getBusName().toUpperCase();
                boolean isSleeper = false;
                if (!busName.contains("CUM SLEEPER") && (busName.contains("SEMI SLEEPER") ||
                        busName.contains("SEMISLEEPER") || busName.contains("SEATER") ||
                        busName.contains("ULTRA DELUXE"))) {
                    isSleeper = false;
                } else {
                    if (busName.contains("BERTH") || busName.contains("SLEEPER")) {
                        isSleeper = true;
                    }
                }
                boolean filterPass = true;
                // filterPass starts true only when no type filter is on; a matching AC, non-AC or
                // sleeper check sets it true, and the final check requires it.
                if (!filterAc && !filterNonAc && !filterSleeper) {
                    filterPass = true;
                } else {
                    filterPass = false;
                }
                boolean skipForType = true;
                // Bus type "1" is the value the AC filter accepts.
                if (filterAc && busType.equalsIgnoreCase("1")) {
                    skipForType = false;
                    filterPass = true;
                } else {
                    if (filterAc && !busType.equalsIgnoreCase("1")) {
                        skipForType = true;
                    } else {
                        skipForType = false;
                    }
                }
                // Because this block always assigns skipForType, the skip below depends only on
                // the non-AC check. It fires when non-AC is on, the type is not "2", and the AC
                // check has not already passed the trip. A trip that fails only the AC check is
                // not skipped here; it is dropped at the end unless the sleeper check passes it.
                if (filterNonAc && busType.equalsIgnoreCase("2")) {
                    skipForType = false;
                    filterPass = true;
                } else {
                    if (filterNonAc && !busType.equalsIgnoreCase("2")) {
                        skipForType = !filterPass;
                    } else {
                        skipForType = false;
                    }
                }
                if (skipForType) {
                    continue;
                }
                // With the sleeper filter on, a non-sleeper trip is dropped here even if the AC or
                // non-AC check passed it.
                if (filterSleeper && isSleeper) {
                    filterPass = true;
                } else {
                    if (filterSleeper && !isSleeper) {
                        continue;
                    }
                }
                // matchesTime is true when no slot is selected, and otherwise only once some
                // selected slot contains the departure time. The final check also uses it.
                boolean matchesTime = true;
                if (!filterBefore10 && !filterAfter10To5 && !filterAfter5To11 && !filterAfter11) {
                    matchesTime = true;
                } else {
                    matchesTime = false;
                }
                // skipTrip is the skip flag for the time slots. A matching slot clears it,
                // and a selected slot that does not match sets it only if no earlier slot has
                // matched. The net effect is that the selected slots combine as OR.
                boolean skipTrip = true;
                if (filterBefore10 && isBefore10(trip.getDepartureTime())) {
                    matchesTime = true;
                    skipTrip = false;
                } else {
                    if (filterBefore10 && !isBefore10(trip.getDepartureTime())) {
                        skipTrip = !matchesTime;
                    } else {
                        skipTrip = false;
                    }
                }
                if (filterAfter10To5 && isAfter10To5(trip.getDepartureTime())) {
                    matchesTime = true;
                    skipTrip = false;
                } else {
                    if (filterAfter10To5 && !isAfter10To5(trip.getDepartureTime())) {
                        skipTrip = !matchesTime;
                    }
                }
                if (filterAfter5To11 && isAfter5To11(trip.getDepartureTime())) {
                    matchesTime = true;
                    skipTrip = false;
                } else {
                    if (filterAfter5To11 && !isAfter5To11(trip.getDepartureTime())) {
                        skipTrip = !matchesTime;
                    }
                }
                if (filterAfter11 && isAfter11(trip.getDepartureTime())) {
                    matchesTime = true;
                    skipTrip = false;
                } else {
                    if (filterAfter11 && !isAfter11(trip.getDepartureTime())) {
                        skipTrip = !matchesTime;
                    }
                }
                if (skipTrip) {
                    continue;
                }
                // skipTrip is reused here as the boarding skip flag. A trip is kept when any
                // confirmed point occurs, ignoring case, as a substring of a boarding point in one
                // of its own segments, matched by tripId.
                if (boardingFilterActive) {
                    skipTrip = true;
                    // The segments are copied from AppState for every trip, so the work grows with
                    // trips times points times segments.
                    ArrayList<TripSegment> tripSegments = new ArrayList<>(AppState.getInstance().getTripInfo().getSegments());
                    for (String point : confirmedBoardingPoints) {
                        for (TripSegment tripSegment : tripSegments) {
                            if (tripSegment.getBoardingPoint().toLowerCase().contains(point.toLowerCase()) &&
                                    tripSegment.getTripId().equalsIgnoreCase(trip.getTripId())) {
                                skipTrip = false;
                            }
                        }
                    }
                }
                if (skipTrip) {
                    continue;
                }
                // Finds the trip's lowest fare truncated to int: "450.5" then "380" gives 450 then
                // 380. A trip with no fares keeps 0.
                int minFarePerTrip = 0;
                for (String sFare : trip.getFares()) {
                    double matchFare = Double.parseDouble(sFare);
                    if (!(minFarePerTrip != 0 && (int) matchFare >= minFarePerTrip)) {
                        minFarePerTrip = (int) matchFare;
                    }
                }
                // A trip stays only if its lowest fare is within the ceiling, for example 380
                // against 420, and both filterPass and matchesTime hold.
                if (minFarePerTrip <= selectedFare && filterPass && matchesTime) {
                    filteredTrips.add(trip);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Passes when the departure is after 22:59 on the travel day, so "11:00 PM" to "11:59 PM";
         * "10:59 PM" falls in the 5-to-11 slot instead. A parse failure counts as no match.
         */
        private boolean isAfter11(String departureTime) {
            boolean result;
            try {
                Date dDate = null;
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US);
                dDate = format.parse(AppState.getInstance().getFilter().getTravelDate().concat(" ") + departureTime);
                Calendar departureCalendar = Calendar.getInstance();
                departureCalendar.setTime(dDate);
                int day = departureCalendar.get(Calendar.DAY_OF_MONTH);
                int month = departureCalendar.get(Calendar.MONTH);
                int year = departureCalendar.get(Calendar.YEAR);
                Calendar limitCalendar = Calendar.getInstance();
                limitCalendar.setTime(new Date());
                limitCalendar.set(Calendar.DAY_OF_MONTH, day);
                limitCalendar.set(Calendar.MONTH, month);
                limitCalendar.set(Calendar.YEAR, year);
                limitCalendar.set(Calendar.HOUR_OF_DAY, 22);
                limitCalendar.set(Calendar.MINUTE, 59);
                limitCalendar.set(Calendar.SECOND, 0);
                limitCalendar.set(Calendar.MILLISECOND, 0);
                if (departureCalendar.after(limitCalendar)) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        public int getItemCount() {
            // Counts the filtered list.
            return filteredTrips.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TripResultViewHolder) holder, position);
        }

        /**
         * Fills one trip row: bus name, departure time if present, arrival time only if longer
         * than two characters, seats and lowest fare.
         */
        public void bindHolder(TripResultViewHolder holder, int position) {
            holder.busName.setText(filteredTrips.get(position).getBusName());
            if (!TextUtils.isEmpty(filteredTrips.get(position).getDepartureTime())) {
                holder.departureTime.setText(filteredTrips.get(position).getDepartureTime());
            }
            if (!TextUtils.isEmpty(filteredTrips.get(position).getArrivalTime()) &&
                    filteredTrips.get(position).getArrivalTime().length() > 2) {
                holder.arrivalTime.setText(filteredTrips.get(position).getArrivalTime());
                holder.arrivalTime.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the arrival slot's space so the row layout does not shift.
                holder.arrivalTime.setVisibility(View.INVISIBLE);
            }
            String busSeats = filteredTrips.get(position).getAvailableSeats();
            int seatNos = 0;
            try {
                seatNos = Integer.parseInt(busSeats);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A seat count that fails to parse stays 0 and shows as "No Seats" in red.
            if (seatNos < 1) {
                holder.seats.setText("No Seats");
                holder.seats.setBackgroundColor(Color.TRANSPARENT);
                holder.seats.setTextColor(Color.RED);
            } else {
                holder.seats.setText(filteredTrips.get(position).getAvailableSeats().concat(" Seats"));
                holder.seats.setBackgroundColor(Color.TRANSPARENT);
                holder.seats.setTextColor(Color.GRAY);
            }
            // Show the lowest fare, with "+" when the trip has several fares
            String fareText = "";
            try {
                boolean hasMinDiffOccured = false;
                long convertedFare = 0;
                for (String sFare : filteredTrips.get(position).getFares()) {
                    double matchFare = Double.parseDouble(sFare);
                    // Fares are rounded and ones equal to the current lowest skipped. For "450.4",
                    // "450", "600": 450 becomes the lowest, "450" is skipped, and 600 differs so
                    // the flag is set, giving "450+". A single fare "500" gives "500".
                    if (Math.round(matchFare) == convertedFare) {
                        continue;
                    } else {
                        if (convertedFare != 0) {
                            hasMinDiffOccured = true;
                        }
                    }
                    if ((convertedFare == 0) || (Math.round(matchFare) < convertedFare)) {
                        fareText = Integer.toString((int) (convertedFare = Math.round(matchFare)));
                    }
                }
                if ((filteredTrips.get(position).getFares().size() > 1) && (hasMinDiffOccured)) {
                    fareText = fareText + "+";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.price.setText(fareText);
        }

        public TripResultViewHolder createHolder(ViewGroup parent, int viewType) {
            View rowItemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.search_result_list_item, parent, false);
            // Row taps reach the activity's onItemClick through this adapter's onClick.
            rowItemView.setOnClickListener(this);
            return new TripResultViewHolder(rowItemView);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view);
            }
        }

        /**
         * Holds the views of one trip row for bindHolder.
         */
        class TripResultViewHolder extends RecyclerView.ViewHolder {

            TextView busName, departureTime, arrivalTime, price, seats;
            CardView card;

            TripResultViewHolder(View itemView) {
                super(itemView);
                busName = (TextView) itemView.findViewById(R.id.tvSRBusName);
                departureTime = (TextView) itemView.findViewById(R.id.tvSRDepTime);
                arrivalTime = (TextView) itemView.findViewById(R.id.tvSRArrTime);
                price = (TextView) itemView.findViewById(R.id.tvSRBusPrice);
                seats = (TextView) itemView.findViewById(R.id.tvSRBusSeats);
                card = (CardView) itemView.findViewById(R.id.card_view);
            }
        }
    }

    /**
     * Adds the given spacing below every row and no other offset; onCreate passes 6 dp converted
     * to pixels.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }
}
