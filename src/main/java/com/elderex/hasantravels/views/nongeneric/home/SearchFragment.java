/*
 * Runs the travel search screen: the user picks an origin, a destination and a date, and a SOAP
 * service is asked for matching trips. On first show it loads the route list from the service, or
 * reuses the itinerary already held in AppState when it has origins. From that list it fills the
 * origin and destination choices, with a default for each. The fields that hold the chosen cities
 * and date are shared by the click handlers, the result handler and the service calls. Each
 * service call runs as a named task: runInBackground fills a response string and onTaskFinished
 * parses it into AppState before the next screen opens.
 */
package com.elderex.hasantravels.views.nongeneric.home;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.model.entity.City;
import com.elderex.hasantravels.model.item.FilterItem;
import com.elderex.hasantravels.model.entity.Route;
import com.elderex.hasantravels.model.entity.Trip;
import com.elderex.hasantravels.model.entity.TripSegment;
import com.elderex.hasantravels.model.data.RouteData;
import com.elderex.hasantravels.model.data.TripData;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.ListenerDatePickerDialog;
import com.elderex.hasantravels.views.generic.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Serves as the click listener for every tappable view and as the StringListener for both
 * background tasks; each callback branches on the task name.
 */
public class SearchFragment extends Fragment implements View.OnClickListener, StringListener {
    /**
     * Taken from getContext() in onCreateView and used later by the date picker dialog and by its
     * connection check.
     */
    private Context context;

    /**
     * Task names are compared ignoring case in each callback, so these two strings pick the branch
     * for the route list or the trip search.
     */
    private static final String TASK_GET_ROUTES = "TASK_GET_ROUTES";
    private static final String TASK_TRIP_DET = "TASK_TRIP_DET";

    /**
     * The views below are bound once per created view by bindViews, so they are only valid after
     * onCreateView has run.
     */
    private Button searchButton;
    private TextView fromCityView;
    private TextView toCityView;
    private TextView dateView;

    private LinearLayout fromContainer;
    private LinearLayout toContainer;
    private LinearLayout dateContainer;

    /**
     * Inline loading panel that covers the route fetch; showProgress, hideProgress and showError
     * switch its children between loading, hidden and error-with-retry states.
     */
    private RelativeLayout progressContainer;
    private ProgressBar progressBar;
    private TextView progressText;
    private Button progressAction;

    /**
     * These are filled by runInBackground and read by onTaskFinished. An empty or null
     * value means the call failed or returned a fault.
     */
    private String routesResponse;
    private String tripResponse;

    /**
     * Calendar fields with a 0-based month; -1 in any of them means no date is chosen, and
     * updateDateView then leaves the label and travelDate as they were.
     */
    private int selectedYear = -1;
    private int selectedMonth = -1;
    private int selectedDay = -1;

    /**
     * The codes are what the trip request sends and what the search button checks; an empty code
     * counts as not chosen. The names are only shown and passed on.
     */
    private String fromCity = "";
    private String fromCityCode = "";
    private String toCity = "";
    private String toCityCode = "";
    /**
     * Built by updateDateView as dd/MM/yyyy and sent as both date fields of the trip request; it
     * stays empty until a valid date has been formatted.
     */
    private String travelDate = "";

    /**
     * Modal dialog used only for the trip search task; it is null whenever none is held.
     */
    private LoadingDialog progressDialog;

    public SearchFragment() {
    }

    /**
     * Gives the day number date_style1 and both later parts date_style2, with one space after the
     * day. The caller passes the weekday already ending in ", " so it runs straight into the month
     * and year.
     */
    private CharSequence buildDateText(String day, String weekDay, String monthYear) {
        SpannableString styledText1 = new SpannableString(day);
        styledText1.setSpan(new TextAppearanceSpan(getActivity(), R.style.date_style1), 0, day.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString styledText2 = new SpannableString(weekDay);
        styledText2.setSpan(new TextAppearanceSpan(getActivity(), R.style.date_style2), 0, weekDay.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString styledText3 = new SpannableString(monthYear);
        styledText3.setSpan(new TextAppearanceSpan(getActivity(), R.style.date_style2), 0, monthYear.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return TextUtils.concat(styledText1, " ", styledText2, styledText3);
    }

    private void showProgressDialog() {
        // A new dialog is made only when none is held or the held one is no longer showing, so a
        // second start while one is up keeps the first.
        if (progressDialog == null || !progressDialog.isShowing())
            progressDialog = ProgressDialogHelper.createProgressDialog(getContext(), "Loading...");
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes the next showProgressDialog build a fresh dialog
            // instead of reusing a dismissed one.
            progressDialog = null;
        }
    }

    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        // The retry button is hidden while loading; only showError brings it back.
        progressAction.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText("Loading...");
    }

    private void hideProgress() {
        progressContainer.setVisibility(View.GONE);
        progressAction.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressText.setText("");
    }

    @SuppressWarnings("deprecation")
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();

        int year;
        int month;
        int day;
        // Reopening the picker starts on the last accepted date; after a rejected pick all three
        // are -1, so it falls back to today.
        if (this.selectedYear >= 0 && this.selectedMonth >= 0 && this.selectedDay >= 0) {
            year = this.selectedYear;
            month = this.selectedMonth;
            day = this.selectedDay;
        } else {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        ListenerDatePickerDialog dp = new ListenerDatePickerDialog(this.context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Both calendars carry the current time of day. Picking today therefore puts picked
                // at or after now and is accepted, while any earlier day is rejected.
                Calendar now = Calendar.getInstance();
                Calendar picked = Calendar.getInstance();
                // Only the date part is set, so picked keeps the time of day from getInstance and
                // can be compared straight against now.
                picked.set(year, monthOfYear, dayOfMonth);

                if (picked.before(now)) {
                    // A rejected pick clears the selection fields but leaves travelDate and the
                    // date label at their previous values.
                    selectedYear = -1;
                    selectedMonth = -1;
                    selectedDay = -1;

                    ToastHelper.getInstance().showToast(view.getContext(), "Selected date not allowed", Toast.LENGTH_SHORT);
                } else if (Utils.checkInternet(context)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);

                    // Reading the fields back through a Calendar stores exactly what the picker
                    // produced, with the month still 0-based.
                    selectedYear = calendar.get(Calendar.YEAR);
                    selectedMonth = calendar.get(Calendar.MONTH);
                    selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

                    updateDateView();
                }
            }
        }, year, month, day);

        // The minimum date uses the calendar built at the top, so earlier days are greyed out
        // where the API allows it; on older versions the check in onDateSet is the only guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dp.getDatePicker().setMinDate(calendar.getTimeInMillis());
        }

        dp.show();
    }

    /**
     * This sets the origin label and clears the destination, then fills the destination list from
     * cached routes whose origin matches fromCityCode. With no such route the destination stays
     * empty.
     */
    private void loadDestinations() {
        // Any earlier destination is cleared first, because it may not be reachable from the new
        // origin.
        toCity = "";
        toCityCode = "";

        fromCityView.setText(fromCity);
        toCityView.setText("");

        LinkedHashMap<String, String> tempCities = new LinkedHashMap<>();

        // The routes are copied into a new list before walking them, so the loop does not iterate
        // the list held by AppState.
        ArrayList<Route> routes = new ArrayList<>(AppState.getInstance().getItinerary().getRoutes());

        Iterator<Route> it = routes.iterator();
        while (it.hasNext()) {
            Route route = it.next();

            // Codes match ignoring case. The map is keyed by destination code, so several routes
            // to the same destination give one entry, and the name from the last such route wins.
            if (route.getOriginCode().equalsIgnoreCase(fromCityCode))
                tempCities.put(route.getDestinationCode(), route.getDestinationName());
        }

        // The comparator orders destination names ignoring case, so the first entry read below is
        // the first name alphabetically.
        Utils.sortMapByValue(tempCities, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });

        // The filtered map is stored even when it is empty; a non-null map is what lets the
        // destination picker open.
        AppState.getInstance().getItinerary().setDestinations(tempCities);

        // Example: from origin code 12, routes 12 to 34 named Beta and 12 to 56 named Alpha sort
        // as Alpha, Beta, so Alpha and 56 become the default destination.
        if (!tempCities.isEmpty()) {
            toCity = new ArrayList<>(tempCities.values()).get(0);
            toCityCode = new ArrayList<>(tempCities.keySet()).get(0);
        }

        showToCity();
    }

    private void showToCity() {
        toCityView.setText(toCity);
    }

    private void updateDateView() {
        if (selectedYear == -1 || selectedMonth == -1 || selectedDay == -1)
            return;

        // Day and month are zero-padded and the month index is shifted by one: day 7 with month
        // index 0 gives "07/01/" followed by the four-digit year.
        travelDate = String.format(Locale.US, "%02d", selectedDay).concat("/");
        travelDate = travelDate + String.format(Locale.US, "%02d", (selectedMonth + 1)).concat("/");
        travelDate = travelDate + String.valueOf(selectedYear);

        Date date;
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            // The string is parsed back into a Date only to derive the weekday and the short month
            // name shown in the label.
            date = format.parse(travelDate);

            // All three formats use Locale.US, so the weekday and month names are English whatever
            // the device language.
            String actualDateNumber = new SimpleDateFormat("dd", Locale.US).format(date);
            String weekDay = new SimpleDateFormat("EEEE", Locale.US).format(date);
            String monthYear = new SimpleDateFormat("MMM yyyy", Locale.US).format(date);

            dateView.setText(buildDateText(actualDateNumber, weekDay + ", ", monthYear));
        } catch (ParseException e) {
            // On a parse failure travelDate is already updated, but the label keeps its previous
            // text.
            e.printStackTrace();
        }
    }

    /**
     * Every lookup casts to the widget class the code expects, so the layout must declare these
     * ids with matching types or the cast throws.
     */
    private void bindViews(View view) {
        searchButton = (Button) view.findViewById(R.id.btnSearch);
        fromCityView = (TextView) view.findViewById(R.id.tvSearchInFrom);
        toCityView = (TextView) view.findViewById(R.id.tvSearchInTo);
        dateView = (TextView) view.findViewById(R.id.tvSearchInDate);

        fromContainer = (LinearLayout) view.findViewById(R.id.llSearchInFromContainer);
        toContainer = (LinearLayout) view.findViewById(R.id.llSearchInToContainer);
        dateContainer = (LinearLayout) view.findViewById(R.id.llSearchInDateContainer);

        progressContainer = (RelativeLayout) view.findViewById(R.id.pbProgressContainer);
        progressText = (TextView) view.findViewById(R.id.tvProgressText);
        progressAction = (Button) view.findViewById(R.id.btnProgressAction);
        progressBar = (ProgressBar) view.findViewById(R.id.pbProgress);
    }

    /**
     * Shows the message in the inline panel with the retry button visible and the spinner hidden;
     * the retry click starts the route fetch again.
     */
    private void showError(String msg) {
        progressContainer.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressText.setText(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved before anything else so that later callbacks can use a context without calling
        // getContext again.
        context = getContext();

        View view = inflater.inflate(R.layout.fragment_search, container, false);
        bindViews(view);

        searchButton.setOnClickListener(this);
        fromContainer.setOnClickListener(this);
        toContainer.setOnClickListener(this);
        dateContainer.setOnClickListener(this);
        progressAction.setOnClickListener(this);

        // The screen opens with today selected, so travelDate holds today's date before the user
        // touches the picker.
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDateView();

        // Cached origins skip the network: the panel is hidden and the first origin is chosen.
        // Otherwise the route list is fetched, which may end in the error panel.
        if (AppState.getInstance().getItinerary() != null && AppState.getInstance().getItinerary().getOrigins().size() > 0) {
            hideProgress();
            selectDefaultOrigin();
        } else
            fetchRoutes();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes 1 and 2 match the origin and destination pickers started from onClick. Any
        // result other than RESULT_OK is ignored, so cancelling keeps the current choice.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = intent.getExtras();
            fromCity = bundle.getString("city");
            fromCityCode = bundle.getString("citycode");

            // A new origin reloads the destinations, which replaces any destination chosen before
            // with the first one for that origin.
            loadDestinations();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = intent.getExtras();
            toCity = bundle.getString("city");
            toCityCode = bundle.getString("citycode");

            // A new destination only updates the label; the origin and the destination map are
            // untouched.
            showToCity();
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = intent.getExtras();
            // These extras are read as ints with the month taken as 0-based, the same form the
            // date picker stores.
            selectedYear = bundle.getInt("year");
            selectedMonth = bundle.getInt("month");
            selectedDay = bundle.getInt("day");

            updateDateView();
        }
    }

    @Override
    public void onTaskStarted(String taskName) {
        // The route fetch uses the inline panel that covers the form, while the trip search uses a
        // modal dialog over the filled form.
        if (taskName.equalsIgnoreCase(TASK_GET_ROUTES))
            showProgress();
        else if(taskName.equalsIgnoreCase(TASK_TRIP_DET))
            showProgressDialog();
    }

    public void selectDefaultOrigin() {
        // Takes the first entry in the map's order, which for parsed data is the sorted order set
        // in onTaskFinished. The origins map must not be empty, which onCreateView checks before
        // calling.
        fromCity = new ArrayList<>(AppState.getInstance().getItinerary().getOrigins().values()).get(0);
        fromCityCode = new ArrayList<>(AppState.getInstance().getItinerary().getOrigins().keySet()).get(0);

        loadDestinations();
    }

    public void fetchRoutes() {
        // Without a connection no task is started and the error panel with its retry button is
        // shown instead.
        if (Utils.checkInternet(getContext())) {
            BackgroundTask task = new BackgroundTask(this, TASK_GET_ROUTES);
            task.execute();
        } else
            showError("No Internet Connection");
    }

    @Override
    public void runInBackground(String taskName) {
        if (taskName.equalsIgnoreCase(TASK_GET_ROUTES)) {
            SoapObject request = new SoapObject("http://tempuri.org/", "WebGetRoutesService");

            String transType = ((HasanApplication) getActivity().getApplication()).getTransType();
            String id = "0";
            // AgentID is "0" unless the application's trans type is "4" or "5", in which case the
            // agent id or the customer id is sent.
            if (transType.equalsIgnoreCase("4")) {
                id = ((HasanApplication) getActivity().getApplication()).getAgentId();
            } else if (transType.equalsIgnoreCase("5")) {
                id = ((HasanApplication) getActivity().getApplication()).getCustomerId();
            }
            request.addProperty("AgentID", id);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The dotNet flag and SOAP 1.1 envelope shape the request for a service that expects
            // that serialisation; the namespace and action prefix must match the service.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(getString(R.string.app_service_url));
            // The field is cleared before the call, so any exception or fault leaves it empty and
            // onTaskFinished reports a failure.
            routesResponse = "";
            try {
                httpTransport.call(getString(R.string.soapAction).concat("WebGetRoutesService"), envelope);

                SoapPrimitive result;
                if (envelope.bodyIn instanceof SoapFault) {
                    // a fault reply is not read
                } else {
                    // The reply is read as a single primitive, and its text is the delimited
                    // string parsed in onTaskFinished.
                    result = (SoapPrimitive) envelope.getResponse();
                    routesResponse = result.toString();
                }
            } catch (Exception e) {
                // Errors are only logged; the empty field set before the call is what tells
                // onTaskFinished that the call failed.
                Log.i("WS Error->", e.toString());
            }
        } else if (taskName.equalsIgnoreCase(TASK_TRIP_DET)) {
            SoapObject request = new SoapObject("http://tempuri.org/", "WebGetTripDetailsService");
            // RoundTrip is 0 and both dates are the same travelDate, so the search covers one day
            // from the chosen origin to the chosen destination.
            request.addProperty("RoundTrip", 0);
            request.addProperty("Origin", fromCityCode);
            request.addProperty("Destination", toCityCode);
            request.addProperty("FDate", travelDate);
            request.addProperty("TDate", travelDate);
            request.addProperty("TransType", ((HasanApplication) getActivity().getApplication()).getTransType());

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(getString(R.string.app_service_url));
            // Cleared before the call for the same reason as routesResponse: an exception or fault
            // leaves it empty.
            tripResponse = "";
            try {
                httpTransport.call(getString(R.string.soapAction).concat("WebGetTripDetailsService"), envelope);

                SoapPrimitive result;
                if (envelope.bodyIn instanceof SoapFault) {
                    // a fault reply is not read
                } else {
                    result = (SoapPrimitive) envelope.getResponse();
                    tripResponse = result.toString();
                }
            } catch (Exception e) {
                Log.i("WS Error->", e.toString());
            }
        }
    }

    @Override
    public void onTaskFinished(String taskName) {
        if (taskName.equalsIgnoreCase(TASK_GET_ROUTES)) {
            // An empty or null response goes straight to the generic error panel.
            if (!TextUtils.isEmpty(routesResponse)) {
                RouteData data = new RouteData();

                // The reply is split on backticks; when Utils.isResponseOk accepts the parts,
                // parts[1] holds the payload.
                String[] parts = Utils.splitString(routesResponse, "`");
                if (Utils.isResponseOk(parts)) {
                    hideProgress();

                    // The sections are origins, routes and states, in that order. Any missing
                    // section leaves its list empty.
                    String[] majorParts = Utils.splitString(parts[1], "\\|");

                    LinkedHashMap<String, String> origins = new LinkedHashMap<>();
                    if (majorParts.length > 0) {
                        // Each origin item is code~name. Items with fewer than two fields, an
                        // empty code or the code "0" are dropped, and a repeated code keeps its
                        // last name.
                        String[] items = Utils.splitString(majorParts[0], "\\^");
                        for (String item : items) {
                            if (!TextUtils.isEmpty(item)) {
                                String[] itemParts = Utils.splitString(item, "~");

                                if (itemParts.length > 1 && !TextUtils.isEmpty(itemParts[0]) && !itemParts[0].equals("0"))
                                    origins.put(itemParts[0], itemParts[1]);
                            }
                        }

                        // Origins are ordered by name ignoring case, which decides the default
                        // origin chosen below.
                        Utils.sortMapByValue(origins, new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return o1.compareToIgnoreCase(o2);
                            }
                        });
                    }
                    data.setOrigins(origins);

                    ArrayList<Route> routes = new ArrayList<>();
                    if (majorParts.length > 1) {
                        // Each route item is originCode~destinationCode~destinationName. For
                        // example, "12~34~Alpha" yields one route from 12 to 34 named Alpha.
                        String[] items = Utils.splitString(majorParts[1], "\\^");

                        for (String item : items) {
                            if (!TextUtils.isEmpty(item)) {
                                Route route = new Route();

                                String[] itemParts = Utils.splitString(item, "~");
                                if (itemParts.length > 0) {
                                    // An empty or "0" origin code skips the whole item through
                                    // continue, so no route is added for it.
                                    if (!TextUtils.isEmpty(itemParts[0]) && !itemParts[0].equals("0"))
                                        route.setOriginCode(itemParts[0]);
                                    else
                                        continue;
                                }

                                if (itemParts.length > 1) {
                                    // The same rule applies to the destination code. An item with
                                    // only one field passes both checks and is added with no
                                    // destination code.
                                    if (!TextUtils.isEmpty(itemParts[1]) && !itemParts[1].equals("0"))
                                        route.setDestinationCode(itemParts[1]);
                                    else
                                        continue;
                                }

                                if (itemParts.length > 2)
                                    route.setDestinationName(itemParts[2]);

                                routes.add(route);
                            }
                        }
                    }
                    data.setRoutes(routes);

                    ArrayList<City> states = new ArrayList<>();
                    if (majorParts.length > 2) {
                        // Each state item is id~name; unlike origins and routes, nothing is
                        // filtered except empty items.
                        String[] items = Utils.splitString(majorParts[2], "\\^");
                        for (String item : items) {
                            if (!TextUtils.isEmpty(item)) {
                                City state = new City();

                                String[] itemParts = Utils.splitString(item, "~");
                                if (itemParts.length > 0)
                                    state.setId(itemParts[0]);

                                if (itemParts.length > 1)
                                    state.setName(itemParts[1]);

                                states.add(state);
                            }
                        }
                    }
                    data.setStates(states);

                    // The new itinerary replaces any earlier one in AppState, so later screens and
                    // the city pickers read this data.
                    AppState.getInstance().setItinerary(data);

                    // A reply that passes the check but yields no usable origin still ends in the
                    // error panel, because the form cannot be filled.
                    if (origins.size() > 0) {
                        fromCity = new ArrayList<>(origins.values()).get(0);
                        fromCityCode = new ArrayList<>(origins.keySet()).get(0);

                        loadDestinations();
                    } else
                        showError("No response or Connection failed. Please try again!");
                } else {
                    // When the first part is "1" and a payload follows, the text before the first
                    // "|" is shown as the error. For example, "1`Bad input|x" shows "Bad input".
                    if (parts.length > 1 && parts[0] != null && parts[0].equalsIgnoreCase("1")) {
                        String[] subMajorParts = Utils.splitString(parts[1], "\\|");
                        String errorMsg = subMajorParts[0];
                        showError(errorMsg);
                    } else
                        showError("No response or Connection failed. Please try again!");
                }

                // Cleared after every non-empty reply so a stale string is not parsed again; the
                // next fetch sets the field anew before its call.
                routesResponse = null;
            } else
                showError("No response or Connection failed. Please try again!");
        } else if (taskName.equalsIgnoreCase(TASK_TRIP_DET)) {
            // The dialog is dismissed before any parsing, so it goes away on success and on every
            // failure path.
            hideProgressDialog();

            if (!TextUtils.isEmpty(tripResponse)) {
                String[] parts = Utils.splitString(tripResponse, "`");
                if (Utils.isResponseOk(parts)) {
                    TripData tripData = new TripData();
                    String[] majorParts = Utils.splitString(parts[1], "\\|");

                    ArrayList<Trip> trips = new ArrayList<>();
                    if (majorParts.length > 0) {
                        // Each trip item is a ~ list read by position: fields 0 to 10 map to ids,
                        // names, times, seats and bus type, then 12, 14 and 15 are read. Other
                        // positions before 23 are not used.
                        String[] items = Utils.splitString(majorParts[0], "\\^");
                        for (String item : items) {
                            if (!TextUtils.isEmpty(item)) {
                                Trip trip = new Trip();

                                String[] itemParts = Utils.splitString(item, "~");
                                if (itemParts.length > 0)
                                    trip.setTripId(itemParts[0]);

                                if (itemParts.length > 1)
                                    trip.setBusId(itemParts[1]);

                                if (itemParts.length > 2)
                                    trip.setOriginId(itemParts[2]);

                                if (itemParts.length > 3)
                                    trip.setDestinationId(itemParts[3]);

                                if (itemParts.length > 4)
                                    trip.setFromPlaceName(itemParts[4]);

                                if (itemParts.length > 5)
                                    trip.setToPlaceName(itemParts[5]);

                                if (itemParts.length > 6)
                                    trip.setTripName(itemParts[6]);

                                if (itemParts.length > 7)
                                    trip.setBusName(itemParts[7]);

                                if (itemParts.length > 8)
                                    trip.setDepartureTime(itemParts[8]);

                                if (itemParts.length > 9)
                                    trip.setAvailableSeats(itemParts[9]);

                                if (itemParts.length > 10)
                                    trip.setBusType(itemParts[10]);

                                if (itemParts.length > 12)
                                    trip.setDiscountType(itemParts[12]);

                                if (itemParts.length > 14)
                                    trip.setArrivalTime(itemParts[14]);

                                if (itemParts.length > 15)
                                    trip.setDiscount(itemParts[15]);

                                ArrayList<String> fares = new ArrayList<>();

                                // Field 23 is a comma list of entries split on "@", of which only
                                // the second part is kept. For example, "A@100,B@150" gives fares
                                // 100 and 150; entries without an "@" are skipped.
                                if (itemParts.length > 23) {
                                    String[] commaParts = Utils.splitString(itemParts[23], ",");
                                    for (String commaPart : commaParts) {
                                        if (!TextUtils.isEmpty(commaPart)) {
                                            String[] atParts = Utils.splitString(commaPart, "@");
                                            if (atParts.length > 1)
                                                fares.add(atParts[1]);
                                        }
                                    }
                                }

                                trip.setFares(fares);

                                trips.add(trip);
                            }
                        }
                    }
                    tripData.setTrips(trips);

                    ArrayList<TripSegment> segments = new ArrayList<>();
                    if (majorParts.length > 1) {
                        // Each segment item is tripId~boarding list~extra field, where the
                        // boarding list is split on commas into a point and up to three detail
                        // values.
                        String[] items = Utils.splitString(majorParts[1], "\\^");
                        for (String item : items) {
                            if (!TextUtils.isEmpty(item)) {
                                TripSegment segment = new TripSegment();

                                String[] itemParts = Utils.splitString(item, "~");
                                if (itemParts.length > 0)
                                    segment.setTripId(itemParts[0]);

                                if (itemParts.length > 1) {
                                    String[] commaParts = Utils.splitString(itemParts[1], ",");

                                    // keep only the text before the last "-"
                                    if (commaParts.length > 0 && !TextUtils.isEmpty(commaParts[0])) {
                                        // With no "-", the point stays unset. "A-B-C" gives "A-B".
                                        int pos = commaParts[0].lastIndexOf("-");
                                        if (pos >= 0)
                                            segment.setBoardingPoint(commaParts[0].substring(0, pos));
                                    }

                                    if (commaParts.length > 1)
                                        segment.setBoardingDetail1(commaParts[1]);

                                    if (commaParts.length > 2)
                                        segment.setBoardingDetail2(commaParts[2]);

                                    if (commaParts.length > 3)
                                        segment.setBoardingDetail3(commaParts[3]);
                                }

                                if (itemParts.length > 2)
                                    segment.setField2(itemParts[2]);

                                segments.add(segment);
                            }
                        }
                    }
                    tripData.setSegments(segments);

                    // The parsed trips and segments replace any earlier ones in AppState for the
                    // results screen to read.
                    AppState.getInstance().setTripInfo(tripData);

                    String transType = ((HasanApplication) getActivity().getApplication()).getTransType();
                    // Any trans type other than "4" or "5" is replaced by "6" and written back to
                    // the application object, so later screens see the new value.
                    if (!(transType.equalsIgnoreCase("4") || transType.equalsIgnoreCase("5"))) {
                        transType = "6";
                        ((HasanApplication) getActivity().getApplication()).setTransType(transType);
                    }

                    if (transType.equalsIgnoreCase("6")) {
                        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                        String month = String.format(Locale.US, "%02d", (Calendar.getInstance().get(Calendar.MONTH) + 1));
                        // The session id joins a two-digit day, a two-digit month and a four-digit
                        // year with unpadded hour, minute, second and millisecond, between the
                        // shown prefix and a trailing "|". Each part comes from its own
                        // getInstance call.
                        String sessionId = "UNR|" + String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.DATE)) + month + year + String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) + String.valueOf(Calendar.getInstance().get(Calendar.MINUTE)) + String.valueOf(Calendar.getInstance().get(Calendar.SECOND)) + String.valueOf(Calendar.getInstance().get(Calendar.MILLISECOND)) + "|";
                        ((HasanApplication) getActivity().getApplication()).setSessionId(sessionId);
                    }

                    // An existing filter is reused so its other settings survive; only the travel
                    // date is overwritten.
                    FilterItem filterItem = AppState.getInstance().getFilter();
                    if (filterItem == null)
                        filterItem = new FilterItem();
                    filterItem.setTravelDate(travelDate);
                    AppState.getInstance().setFilter(filterItem);

                    // The chosen names, codes and date go to the results screen as extras,
                    // alongside the data already stored in AppState.
                    Intent intent = new Intent(getContext(), TableDisplay.class);
                    intent.putExtra("selectedFromCity", fromCity);
                    intent.putExtra("selectedFromCityCode", fromCityCode);
                    intent.putExtra("selectedToCity", toCity);
                    intent.putExtra("selectedToCityCode", toCityCode);
                    intent.putExtra("selectedDate", travelDate);

                    startActivity(intent);
                } else {
                    // Errors follow the same format as the route reply, but here they appear as a
                    // toast, because the form stays on screen.
                    if (parts.length > 1 && parts[0] != null && parts[0].equalsIgnoreCase("1")) {
                        String[] subMajorParts = Utils.splitString(parts[1], "\\|");
                        String errorMsg = subMajorParts[0];

                        ToastHelper.getInstance().showToast(getContext(), errorMsg, Toast.LENGTH_SHORT);
                    } else
                        ToastHelper.getInstance().showToast(getContext(), "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
                }
            } else
                ToastHelper.getInstance().showToast(getContext(), "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch) {
            // Checks run in order: origin code, then destination code, then date, and only the
            // first missing one is reported.
            if (TextUtils.isEmpty(fromCityCode))
                ToastHelper.getInstance().showToast(getContext(), "Please select your origin city", Toast.LENGTH_SHORT);
            else if (TextUtils.isEmpty(toCityCode))
                ToastHelper.getInstance().showToast(getContext(), "Please select your destination city", Toast.LENGTH_SHORT);
            else if (TextUtils.isEmpty(travelDate))
                ToastHelper.getInstance().showToast(getContext(), "Please select travel date", Toast.LENGTH_SHORT);
            else if (Utils.checkInternet(getActivity())) {
                // When Utils.checkInternet returns false, no search task is started from here.
                BackgroundTask task = new BackgroundTask(this, TASK_TRIP_DET);
                task.execute();
            }
        } else if (v.getId() == R.id.llSearchInFromContainer) {
            // The origin picker opens only once an itinerary with at least one origin is held,
            // which needs a finished route fetch or cached data.
            if (AppState.getInstance().getItinerary() != null && AppState.getInstance().getItinerary().getOrigins() != null && AppState.getInstance().getItinerary().getOrigins().size() > 0) {
                Intent intent = new Intent(v.getContext(), CitySelection.class);
                Bundle bundle = new Bundle();
                bundle.putString("cityType", "from");
                intent.putExtras(bundle);
                // Request code 1 is what onActivityResult uses to treat the returned city as the
                // origin.
                startActivityForResult(intent, 1);
            } else
                ToastHelper.getInstance().showToast(getContext(), "No Information Available", Toast.LENGTH_SHORT);
        } else if (v.getId() == R.id.llSearchInToContainer) {
            // The destination picker needs a destination map, which loadDestinations sets after an
            // origin is chosen; an empty map still lets the picker open.
            if (AppState.getInstance().getItinerary() == null || AppState.getInstance().getItinerary().getDestinations() == null)
                ToastHelper.getInstance().showToast(getContext(), "Please select your origin first", Toast.LENGTH_SHORT);
            else {
                Intent intent = new Intent(v.getContext(), CitySelection.class);
                Bundle bundle = new Bundle();
                bundle.putString("cityType", "to");
                intent.putExtras(bundle);
                // Request code 2 sends the returned city to the destination branch of
                // onActivityResult.
                startActivityForResult(intent, 2);
            }
        } else if (v.getId() == R.id.llSearchInDateContainer) {
            // Opens the in-place date picker; picks are checked against today and the connection
            // before they are stored.
            showDatePicker();
        } else if (v.getId() == R.id.btnProgressAction) {
            // The retry starts the route fetch with no connection check; onTaskFinished then
            // shows the failure.
            BackgroundTask task = new BackgroundTask(this, TASK_GET_ROUTES);
            task.execute();
        }
    }
}
