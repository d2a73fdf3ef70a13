/*
 * Shows the booking history held in AppState as a list sorted newest first, narrowed by a PNR
 * prefix typed in the toolbar search field. The list is sorted by booked date-time, or by travel
 * date when the "datewise" extra is "2". Tapping a row copies that row's PNR, dates and route into
 * fields, then starts a BackgroundTask named TASK_TICKET_DETAILS. runInBackground makes a SOAP
 * call and keeps the raw reply in serviceResponse, and onTaskFinished parses it into passengers,
 * stores them in AppState and opens SelectTicket. The activity and its inner HistoryAdapter share
 * the same two list objects, so the adapter's filter changes the list the activity reads on a
 * click.
 */
package com.elderex.hasantravels.views.nongeneric.history;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.ItemClickListener;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.model.data.BookingDetails;
import com.elderex.hasantravels.model.entity.BookingRecord;
import com.elderex.hasantravels.model.entity.PassengerInfo;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.generic.LoadingDialog;
import com.elderex.hasantravels.views.nongeneric.cancellation.SelectTicket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Serves as the search field's text watcher, as the listener for its own background task and as
 * the click listener for adapter rows.
 */
public class BookingHisListActivity extends BaseActivity implements TextWatcher, StringListener, ItemClickListener {

    /**
     * Parses a dd/MM/yyyy date such as 25/03/2019. On a parse failure it prints the stack trace
     * and returns null, which the sort comparator treats as equal to any other date. A new
     * formatter is built on every call.
     */
    public static Date parseDate(String date) {
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        Date parsed = null;
        try {
            parsed = originalFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * Like parseDate, but expects a time as well, in dd/MM/yyyy HH:mm:ss form, and returns
     * null on a parse failure.
     */
    public static Date parseDateTime(String date) {
        // HH is the 24-hour field, so 25/03/2019 18:05:00 parses to five past six in the evening.
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

        Date parsed = null;
        try {
            parsed = originalFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private EditText searchEditText;
    private ImageView clearImage;
    private ImageView searchImage;
    /**
     * These four fields are set by onItemClick for the tapped row. They are read later by the
     * ticket-details request and when SelectTicket is opened.
     */
    private String pnr;
    private String travelDate;
    private String bookedDate;
    private String fromTo;
    private LoadingDialog loadingDialog;
    /**
     * This is the same list object the adapter shows. filter clears and refills it, so
     * onItemClick's position always indexes the rows currently on screen.
     */
    private ArrayList<BookingRecord> filteredList = new ArrayList<>();
    private ArrayList<BookingRecord> allBookings = new ArrayList<>();
    /**
     * Written by runInBackground and read by onTaskFinished. It is reset to empty when the call
     * faults or throws.
     */
    private String serviceResponse = "";
    /**
     * Set once in onCreate, before the sort. It chooses both the sort key and which date each row
     * displays.
     */
    private boolean showTravelDate = false;

    /**
     * Swaps the clear icon back to the search icon. Filtering with empty text restores the full
     * list.
     */
    private void resetSearch() {
        clearImage.setVisibility(View.INVISIBLE);
        searchImage.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.filter("");
        }
    }

    private void showLoading() {
        // A new dialog is built only when there is none or the current one is not showing, so
        // repeated starts do not stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialogHelper.createProgressDialog(this, "Loading...");
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulled after dismissal so the next showLoading builds a fresh dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void onTaskStarted(String input) {
        showLoading();
    }

    @Override
    public void runInBackground(String input) {
        // Only the ticket-details task does any work here. Any other task name is ignored.
        if (input.equalsIgnoreCase("TASK_TICKET_DETAILS")) {
            String agentId = "";
            SoapObject request = new SoapObject("http://tempuri.org/", "WebGetTicketDetailsService");
            String transType = ((HasanApplication) getApplication()).getTransType();
            // The value sent as AgentID depends on the transaction type. Type "4" sends the agent
            // id, "5" sends the customer id, and any other type sends an empty string.
            if (transType.equalsIgnoreCase("4")) {
                agentId = ((HasanApplication) getApplication()).getAgentId();
            } else if (transType.equalsIgnoreCase("5")) {
                agentId = ((HasanApplication) getApplication()).getCustomerId();
            }
            request.addProperty("PnrNo", pnr);
            request.addProperty("AgentID", agentId);
            request.addProperty("TransType", transType);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // The endpoint comes from the app_service_url string resource. The SOAPAction is the
            // soapAction resource with the method name appended.
            org.ksoap2.transport.HttpTransportSE httpTransport = new org.ksoap2.transport.HttpTransportSE(getString(R.string.app_service_url));
            try {
                httpTransport.call(
                        getString(R.string.soapAction).concat("WebGetTicketDetailsService"),
                        envelope);
                // A fault clears the response, as the exception path below does, so
                // onTaskFinished does not parse a result left over from an earlier request.
                if (envelope.bodyIn instanceof org.ksoap2.SoapFault) {
                    serviceResponse = "";
                } else {
                    // A successful reply is read as a single primitive, and its string form is
                    // kept unchanged for parsing.
                    SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                    serviceResponse = result.toString();
                }
            } catch (Exception e) {
                // do not show the response of an earlier request
                serviceResponse = "";
                Log.i("WS Error->", e.toString());
            }
        }
    }

    @Override
    public void onTaskFinished(String input) {
        if (input.equalsIgnoreCase("TASK_TICKET_DETAILS")) {
            hideLoading();
            String responseArray[];
            String valuesArray[];
            // The reply is split on backquotes. Section 0 is the status passed to
            // Utils.isResponseOk, and section 1 is the payload; parsing needs both sections.
            responseArray = Utils.splitString(serviceResponse, "`");
            String resultString = "";
            if (Utils.isResponseOk(responseArray) && responseArray.length > 1) {
                BookingDetails bookingDetails = new BookingDetails();
                // The payload is split on '|', and only its first part, the passenger block, is
                // read. Within that block '^' separates passengers and '~' separates one
                // passenger's fields. For example, "a~b~c~d~e~f~g~h" maps in order to penalty
                // status, ticket number, name, seat, gender, fare, cancellation charge and status.
                // A part with only three fields sets the first three and leaves the rest unset.
                valuesArray = Utils.splitString(responseArray[1], "\\|");
                ArrayList<PassengerInfo> passengers = new ArrayList<>();
                if (valuesArray.length > 0) {
                    String[] passDet = Utils.splitString(valuesArray[0], "\\^");
                    for (String aPassDet : passDet) {
                        // Empty passenger parts are skipped rather than added as blank passengers.
                        if (!TextUtils.isEmpty(aPassDet)) {
                            String[] innerValues = Utils.splitString(aPassDet, "~");
                            PassengerInfo pi = new PassengerInfo();
                            if (innerValues.length > 0) {
                                pi.setPenaltyStatus(innerValues[0]);
                            }
                            if (innerValues.length > 1) {
                                pi.setTicketNo(innerValues[1]);
                            }
                            if (innerValues.length > 2) {
                                pi.setName(innerValues[2]);
                            }
                            if (innerValues.length > 3) {
                                pi.setSeatNo(innerValues[3]);
                            }
                            if (innerValues.length > 4) {
                                pi.setGender(innerValues[4]);
                            }
                            if (innerValues.length > 5) {
                                pi.setFare(innerValues[5]);
                            }
                            if (innerValues.length > 6) {
                                pi.setCancellationCharge(innerValues[6]);
                            }
                            if (innerValues.length > 7) {
                                pi.setStatus(innerValues[7]);
                            }
                            // Every passenger gets the travel date of the tapped booking, not a
                            // value from the reply.
                            pi.setTravelDate(travelDate);
                            passengers.add(pi);
                        }
                    }
                }
                bookingDetails.setPassengers(passengers);
                // The passenger details reach SelectTicket through AppState. The intent carries
                // only the dates and the route.
                AppState.getInstance().setBookingDetails(bookingDetails);
                Intent selectTicket = new Intent(BookingHisListActivity.this, SelectTicket.class);
                selectTicket.putExtra("travelDate", travelDate);
                selectTicket.putExtra("bookedDate", bookedDate);
                selectTicket.putExtra("fromTo", fromTo);
                startActivity(selectTicket);
            } else if (responseArray.length > 1 && responseArray[0] != null && responseArray[0].equalsIgnoreCase("1")) {
                valuesArray = Utils.splitString(responseArray[1], "\\|");
                resultString = valuesArray[0];
                ToastHelper.getInstance().showToast(BookingHisListActivity.this, resultString, Toast.LENGTH_SHORT);
            } else {
                // Any other reply, including one with a single section, gets a generic failure
                // toast.
                resultString = "No response or Connection failed. Please try again!";
                ToastHelper.getInstance().showToast(BookingHisListActivity.this, resultString, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_booking_his_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the support action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.bookHisListToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Booking History");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Copying the list means sorting here does not reorder the list held in AppState.
        allBookings = new ArrayList<>(AppState.getInstance().getBookingHistory().getBookings());

        // if datewise report received, sort and show the list by travel date
        if (getIntent() != null) {
            if (getIntent().hasExtra("datewise")) {
                String dateType = getIntent().getStringExtra("datewise");
                // Only "2" switches to travel dates. Any other value, or no extra at all, keeps
                // booked dates.
                if (dateType.equalsIgnoreCase("2")) {
                    showTravelDate = true;
                }
            }
        }

        //Sort the list in descending order (new to old)
        Collections.sort(allBookings, new Comparator<BookingRecord>() {
            @Override
            public int compare(BookingRecord lhs, BookingRecord rhs) {

                Date lhsDate = parseDateTime(lhs.getBookedDate());
                Date rhsDate = parseDateTime(rhs.getBookedDate());

                // The booked dates above are still parsed when this branch replaces them with
                // travel dates.
                if (showTravelDate) {
                    lhsDate = parseDate(lhs.getTravelDate());
                    rhsDate = parseDate(rhs.getTravelDate());
                }

                return ((lhsDate != null && rhsDate != null) ? rhsDate.compareTo(lhsDate) : 0);
            }
        });

        // filteredList is a separate list from allBookings, so filter can clear it without losing
        // the full history.
        filteredList = new ArrayList<>(allBookings);

        // The adapter receives these two list objects themselves. Its filter therefore rewrites
        // filteredList, which onItemClick reads.
        adapter = new HistoryAdapter(this, filteredList, allBookings, this);
        recyclerView = (RecyclerView) findViewById(R.id.bhlRecyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Adds 5 dp, converted to pixels for this screen, below every row.
        SpacingDecoration spacing = new SpacingDecoration((int) Utils.dpToPx(5, this));
        recyclerView.addItemDecoration(spacing);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        searchEditText = (EditText) findViewById(R.id.etToolbarSearch);
        clearImage = (ImageView) findViewById(R.id.imgViewSearchClear);
        searchImage = (ImageView) findViewById(R.id.imgViewSearch);
        searchEditText.addTextChangedListener(this);
        searchEditText.setHint("Search PNR...");

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which resets the icons and the filter.
                searchEditText.setText("");
            }
        });

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.requestFocus();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        return true;
    }

    @Override
    public void onItemClick(View view) {
        // The position indexes filteredList, the adapter's visible list. The loop copies the
        // fields only if the tapped PNR also exists in allBookings. It always copies from the
        // tapped row, so the match index i does not affect the values.
        int position = recyclerView.getChildAdapterPosition(view);
        for (int i = 0; i < allBookings.size(); i++) {
            if (filteredList.get(position).getPnr().equalsIgnoreCase(allBookings.get(i).getPnr())) {
                pnr = filteredList.get(position).getPnr();
                travelDate = filteredList.get(position).getTravelDate();
                bookedDate = filteredList.get(position).getBookedDate();
                fromTo = filteredList.get(position).getFrom().concat(" - ").concat(filteredList.get(position).getTo());
                break;
            }
        }

        // Without a connection no task starts, though the fields already hold the tapped row's
        // values.
        if (Utils.checkInternet(this)) {
            BackgroundTask task = new BackgroundTask(this, "TASK_TICKET_DETAILS");
            task.execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation closes this screen. Every menu item is reported as handled.
        if (id == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Non-empty text filters by a lowercased PNR prefix and shows the clear icon. For example,
        // typing "Ab" filters with "ab" and keeps a PNR such as "AB123".
        if (searchEditText.getText().toString().length() > 0) {
            if (adapter != null) {
                String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            clearImage.setVisibility(View.VISIBLE);
            searchImage.setVisibility(View.INVISIBLE);
        } else {
            resetSearch();
        }
    }

    /*
        Adds spacing below each item
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Only the bottom offset is set, so rows get space below them and nothing on the other
         * sides.
         */
        private final int bottomSpacing;

        SpacingDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.bottom = bottomSpacing;
        }
    }

    class HistoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        /**
         * After construction these are the activity's allBookings and filteredList objects, not
         * copies.
         */
        private ArrayList<BookingRecord> allItems = new ArrayList<>();
        private ArrayList<BookingRecord> visibleItems = new ArrayList<>();

        private ItemClickListener listener;
        private Context context;


        HistoryAdapter(Context context, ArrayList<BookingRecord> visibleItems,
                       ArrayList<BookingRecord> allBookings, ItemClickListener listener) {
            this.context = context;
            this.visibleItems = visibleItems;
            this.allItems = allBookings;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // Counts only the filtered rows, so the list shrinks as the search narrows.
            return visibleItems.size();
        }

        // This method inflates the item layout for the view

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.booking_history_list_item, parent, false);

            // assign an onClickListener to handle click events

            v.setOnClickListener(this);

            // Every inflated row sends its clicks to this adapter, which forwards them to the
            // activity.
            return new HistoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((HistoryViewHolder) holder, position);
        }

        /**
         * This method fills the item views with the desired data
         *
         * @param position the index of the item in the list to be shown
         */
        public void bindItem(HistoryViewHolder holder, int position) {

            // An empty or unrecognised status shows no text, also on a recycled row.
            holder.statusText.setText("");
            // The checks run in order, so a status containing both "partial" and "cancel" shows
            // orange. Only the partial case shows the raw status text; the other two show fixed
            // labels.
            if (!TextUtils.isEmpty(visibleItems.get(position).getStatus())) {
                if (visibleItems.get(position).getStatus().toLowerCase().contains("partial")) {
                    holder.statusText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.orange));
                    holder.statusText.setText(visibleItems.get(position).getStatus());   //set the text
                } else if (visibleItems.get(position).getStatus().toLowerCase().contains("cancel")) {
                    holder.statusText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.red));
                    holder.statusText.setText("Cancelled");   //set the text
                } else if (visibleItems.get(position).getStatus().toLowerCase().contains("live")) {
                    holder.statusText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.green));
                    holder.statusText.setText("Live");   //set the text
                }
            }
            holder.pnrText.setText(visibleItems.get(position).getPnr());    //set the pnr/t.id
            // Concatenating onto "" shows a null from or to as "null" instead of throwing.
            String route = "" + visibleItems.get(position).getFrom();//combine from and to
            route = route + " - ";
            route = route + visibleItems.get(position).getTo();
            holder.routeText.setText(route);    //set the from-to

            //set date based on showTravelDate value
            if (showTravelDate) {
                holder.dateText.setText(visibleItems.get(position).getTravelDate());    //set the travel date
                holder.dateLabelText.setText("Travel Date");
            } else {
                // date format is different
                String dateToDisplay = visibleItems.get(position).getBookedDate();
                // Booked dates arrive with a time and are reshown as a date only, so 25/03/2019
                // 18:05:00 becomes 25/03/2019. A value that fails to parse is shown unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                try {
                    Date date = sdf.parse(dateToDisplay);
                    //show date in different format
                    SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    dateToDisplay = originalFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                holder.dateText.setText(dateToDisplay);    //set the booked date
                holder.dateLabelText.setText("Booked Date");
            }
        }

        @Override
        public void onClick(View view) {
            // inform the listener when a list item is clicked
            listener.onItemClick(view);
        }

        /**
         * Matches PNRs by prefix, ignoring case in the default locale, and empty text restores
         * every item. Clearing visibleItems also empties the activity's filteredList, because they
         * are one list.
         */
        void filter(String text) {
            text = text.toLowerCase(Locale.getDefault());
            visibleItems.clear();
            if (text.length() == 0) {
                visibleItems.addAll(allItems);
            } else {
                for (BookingRecord record : allItems) {
                    if (record.getPnr().toLowerCase(Locale.getDefault()).startsWith(text)) {
                        visibleItems.add(record);
                    }
                }
            }

            // A full refresh is used because the filtered list can change anywhere, not only at
            // its ends.
            notifyDataSetChanged();
        }

        /**
         * Looks up the five row views once per inflated row, so bindItem does not search the
         * layout on every bind.
         */
        class HistoryViewHolder extends RecyclerView.ViewHolder {

            TextView statusText;
            TextView pnrText;
            TextView routeText;
            TextView dateLabelText;
            TextView dateText;

            HistoryViewHolder(View itemView) {
                super(itemView);

                statusText = (TextView) itemView.findViewById(R.id.tvBHLPNRStatus);
                pnrText = (TextView) itemView.findViewById(R.id.tvBHLTransactionID);
                routeText = (TextView) itemView.findViewById(R.id.tvBHLFromTo);
                dateLabelText = (TextView) itemView.findViewById(R.id.tvBHLDateTitle);
                dateText = (TextView) itemView.findViewById(R.id.tvBHLDate);
            }
        }
    }
}
