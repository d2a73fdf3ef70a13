/*
 * Shows the account summary records held in AppState as a scrolling list with a bold heading row,
 * sorted newest first by booked date, or by travel date when the launching intent's "datewise"
 * extra is "2". allItems keeps the full sorted copy, and visibleItems holds the rows actually
 * shown. SummaryAdapter.filterItems rebuilds visibleItems from PNR prefix matches each time the
 * toolbar search text changes. Adapter position 0 is the heading, so the adapter and onItemClick
 * subtract one before indexing visibleItems. A tapped record's fields are copied into string
 * extras for AcSummaryDetails.
 */
package com.elderex.hasantravels.views.nongeneric.acsummary;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.ItemClickListener;
import com.elderex.hasantravels.model.entity.AcSummaryRecord;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.generic.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own TextWatcher for the search box and as the ItemClickListener that the adapter
 * forwards row taps to.
 */
public class AcSummaryList extends BaseActivity implements TextWatcher, ItemClickListener {
    private SummaryAdapter adapter;
    private RecyclerView recyclerView;
    private EditText searchEdit;
    private ImageView clearIcon, searchIcon;

    /**
     * Rows currently shown below the heading, read by the adapter and by onItemClick, so
     * visibleItems index i always matches adapter position i + 1.
     */
    private ArrayList<AcSummaryRecord> visibleItems = new ArrayList<>();
    /**
     * Full sorted copy of the records; filtering only reads it, which is why clearing the search
     * brings back every record.
     */
    private ArrayList<AcSummaryRecord> allItems = new ArrayList<>();
    /**
     * When true, the sort, the heading text and each row's date column use travel date instead of
     * booked date.
     */
    private boolean dateWise = false;

    /**
     * Method to parse date in "dd/MM/yyyy" format
     *
     * @param date The required string
     * @return The parsed {@link Date} object, or null if it could not be parsed
     */
    static public Date parseDate(String date) {

        // A new formatter is built on every call, and the comparator calls this several times per
        // comparison; the format is lenient by default, so an out-of-range value such as
        // 32/01/2020 rolls over to 01/02/2020 instead of failing.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy",
                Locale.ENGLISH);
        Date parsedDate;
        try {
            parsedDate = inputFormat.parse(date);
        } catch (ParseException pe) {
            pe.printStackTrace();
            // A null result sorts the record after the dated ones.
            parsedDate = null;
        }
        return parsedDate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ac_summary_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_summary_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.acSummaryListToolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Copying means the sort below reorders only this activity's list, not the one AppState
        // returns.
        allItems = new ArrayList<>(AppState.getInstance().getAcSummary().getRecords());

        // Only the text "2" selects travel-date mode, and dateWise must be set here before the
        // sort because the comparator reads it.
        if (getIntent() != null && getIntent().hasExtra("datewise")) {
            String intentValue = getIntent().getStringExtra("datewise");
            dateWise = intentValue.equalsIgnoreCase("2");
        }

        //Sort the records by date, newest first
        Collections.sort(allItems, new Comparator<AcSummaryRecord>() {

            // Booked dates are parsed even in date-wise mode and then replaced. Records whose date
            // fails to parse go after all dated records, keeping their relative order.
            @Override
            public int compare(AcSummaryRecord t1, AcSummaryRecord t2) {
                Date date1 = parseDate(t1.getBookedDate());
                Date date2 = parseDate(t2.getBookedDate());
                if (dateWise) {
                    date1 = parseDate(t1.getTravelDate());
                    date2 = parseDate(t2.getTravelDate());
                }
                if (date1 != null && date2 != null) {
                    // The arguments are swapped to get newest first: comparing 01/03/2021 (t1)
                    // with 05/03/2021 (t2) gives a positive result, so the 5 March record sorts
                    // ahead.
                    return date2.compareTo(date1);
                }
                return date1 != null ? -1 : (date2 != null ? 1 : 0);
            }
        });

        // Starts as a full copy so every record is visible before any search text is typed.
        visibleItems = new ArrayList<>(allItems);
        adapter = new SummaryAdapter(this);

        recyclerView = (RecyclerView) findViewById(R.id.acSummaryRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Adds a 5 dp gap under every row, the heading included.
        SpacingDecoration decoration = new SpacingDecoration((int) Utils.dpToPx(5.0F, this));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        //Init the views
        searchEdit = (EditText) findViewById(R.id.etToolbarSearch);
        clearIcon = (ImageView) findViewById(R.id.imgViewSearchClear);
        searchIcon = (ImageView) findViewById(R.id.imgViewSearch);

        // Each edit ends in afterTextChanged, which filters the list or resets it.
        searchEdit.addTextChangedListener(this);

        searchEdit.setHint("Search PNR...");

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which takes the clearSearch path, so
                // this click resets both the icons and the list.
                searchEdit.setText("");
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.requestFocus();
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty box resets the list, and any text filters by PNR prefix and swaps the search
        // icon for the clear icon.
        if (searchEdit.getText().toString().length() > 0) {
            //Do search here
            if (adapter != null) {
                String textToSearch = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filterItems(textToSearch);
            }
            clearIcon.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.INVISIBLE);
        } else {
            clearSearch();
        }
    }

    /**
     * Clear the search and show the full list
     */
    private void clearSearch() {
        // Restores the idle icons; filterItems("") refills visibleItems with every record from
        // allItems.
        clearIcon.setVisibility(View.INVISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.filterItems("");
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
        // Only the up button closes the screen, but true is returned for every item, marking each
        // as handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onItemClick(View view) {
        // Subtracts one for the heading row; a view the RecyclerView cannot place gives -1, so it
        // becomes -2 and is rejected by the same check.
        int clickedPosition = recyclerView.getChildAdapterPosition(view) - 1;
        //The heading bar is not a record
        if (clickedPosition < 0) {
            return;
        }
        // Reads from visibleItems, the filtered list, so the index agrees with what the user saw
        // and tapped.
        String pNRtxt = visibleItems.get(clickedPosition).getPnrNo();
        String traveldate = visibleItems.get(clickedPosition).getTravelDate();
        String from = visibleItems.get(clickedPosition).getFrom();
        String to = visibleItems.get(clickedPosition).getTo();
        String bookedDate = visibleItems.get(clickedPosition).getBookedDate();
        String timing = visibleItems.get(clickedPosition).getDeparture();
        String mGrossAmt = visibleItems.get(clickedPosition).getGrossAmt();
        String mCommision = visibleItems.get(clickedPosition).getCommision();
        String mPenalty = visibleItems.get(clickedPosition).getPenalty();
        String mCancelAmt = visibleItems.get(clickedPosition).getCancelAmt();
        String mCancelAgntComm = visibleItems.get(clickedPosition).getCancelAgntComm();
        String mNetAmtAgntComm = visibleItems.get(clickedPosition).getNetAmtAgntComm();


        // The details screen gets a copy of each field as a string extra rather than the record
        // itself.
        Intent acSummaryDetails = new Intent(AcSummaryList.this, AcSummaryDetails.class);
        acSummaryDetails.putExtra("mPnrNo", pNRtxt);
        acSummaryDetails.putExtra("mTravelDate", traveldate);
        acSummaryDetails.putExtra("mFrom", from);
        acSummaryDetails.putExtra("mTo", to);
        acSummaryDetails.putExtra("mBookedDate", bookedDate);
        acSummaryDetails.putExtra("mDeparture", timing);
        acSummaryDetails.putExtra("mGrossAmt", mGrossAmt);
        acSummaryDetails.putExtra("mCommision", mCommision);
        acSummaryDetails.putExtra("mPenalty", mPenalty);
        acSummaryDetails.putExtra("mCancelAmt", mCancelAmt);
        acSummaryDetails.putExtra("mCancelAgntComm", mCancelAgntComm);
        acSummaryDetails.putExtra("mNetAmtAgntComm", mNetAmtAgntComm);
        startActivity(acSummaryDetails);
    }

    /**
     * The adapter class for the recycler view
     */
    class SummaryAdapter extends RecyclerView.Adapter<AcSummaryList.SummaryAdapter.SummaryViewHolder> implements View.OnClickListener {
        /**
         * The activity, which turns a clicked row view back into a record index.
         */
        private ItemClickListener itemClickListener;

        SummaryAdapter(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public AcSummaryList.SummaryAdapter.SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.acc_summary_item, parent, false);
            // Every row view shares this adapter as its click listener, and the adapter forwards
            // the view itself so the activity can look up its position.
            v.setOnClickListener(this);
            return new SummaryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AcSummaryList.SummaryAdapter.SummaryViewHolder holder, int position) {

            // Position 0 is always the heading, so records are read at position - 1.
            if (position == 0) {
                //Bind the heading bar
                holder.transactionIdView.setText("PNR");
                holder.fromToView.setText("From&To");
                if (dateWise) {
                    holder.dateView.setText("Travel Date");
                } else {
                    holder.dateView.setText("Booked Date");
                }
                // Both branches set typeface and background because holders are recycled; a reused
                // heading holder would otherwise keep bold text on grey in a data row.
                holder.transactionIdView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.fromToView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.dateView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.itemContainer.setBackgroundColor(Color.LTGRAY);
            } else {
                //Bind the actual data
                holder.transactionIdView.setText(visibleItems.get(position - 1).getPnrNo());
                String fromTo = "" + visibleItems.get(position - 1).getFrom();
                fromTo += " - ";
                fromTo += visibleItems.get(position - 1).getTo();
                holder.fromToView.setText(fromTo);
                if (dateWise) {
                    holder.dateView.setText(visibleItems.get(position - 1).getTravelDate());
                } else {
                    holder.dateView.setText(visibleItems.get(position - 1).getBookedDate());
                }
                holder.transactionIdView.setTypeface(Typeface.DEFAULT);
                holder.fromToView.setTypeface(Typeface.DEFAULT);
                holder.dateView.setTypeface(Typeface.DEFAULT);
                holder.itemContainer.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        public int getItemCount() {
            // One extra for the heading: a search with no matches still gives a count of 1,
            // showing the heading alone.
            return visibleItems.size() + 1;
        }

        /**
         * The view holder for this adapter
         */
        class SummaryViewHolder extends RecyclerView.ViewHolder {
            LinearLayout itemContainer;
            TextView transactionIdView, fromToView, dateView;

            SummaryViewHolder(View itemView) {
                super(itemView);

                itemContainer = (LinearLayout) itemView.findViewById(R.id.ASLItemContainer);
                transactionIdView = (TextView) itemView.findViewById(R.id.tvASLTransactionID);
                fromToView = (TextView) itemView.findViewById(R.id.tvASLFromTo);
                dateView = (TextView) itemView.findViewById(R.id.tvASLDate);
            }
        }

        @Override
        public void onClick(View view) {
            itemClickListener.onItemClick(view);
        }

        /**
         * Method to filter and show only those items with the specified pattern
         *
         * @param textToSearch The required pattern
         */
        void filterItems(String textToSearch) {
            // Lowercased again here, so callers may pass text in any case.
            textToSearch = textToSearch.toLowerCase(Locale.getDefault());
            visibleItems.clear();
            if (textToSearch.length() == 0) {
                visibleItems.addAll(allItems);
            } else {
                for (AcSummaryRecord record : allItems) {
                    // A prefix match: "ab" matches PNR "AB123" but not "XAB12".
                    if (record.getPnrNo().toLowerCase(Locale.getDefault()).startsWith(textToSearch)) {
                        visibleItems.add(record);
                    }
                }
            }

            // Rebinds every row, because the list content can change completely after a filter.
            notifyDataSetChanged();
        }
    }

    /**
     * {@link RecyclerView.ItemDecoration} to provide consistent padding between items
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom edge gets an offset, so the spacing sits between rows and after the
            // last one.
            outRect.bottom = spacing;
        }
    }
}
