/*
 * Shows the passenger's boarding points as a searchable list and returns the chosen one to the
 * calling screen. loadBoardings copies the points from AppState into the adapter, and each
 * keystroke in the toolbar search box refilters them through afterTextChanged and the adapter's
 * filter. The activity and its adapter share filteredItems: the adapter fills and draws it, and
 * onItemClick reads the tapped entry from it. A tap ends the screen with RESULT_OK and the
 * boardingId and boardingPlace extras, while the up button or back ends it through cancelSelection
 * with RESULT_CANCELED.
 */
package com.elderex.hasantravels.views.nongeneric.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elderex.hasantravels.R;
import com.elderex.hasantravels.model.entity.BoardingItem;
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.views.generic.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

public class BoardingList extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    private ListView listView;
    private EditText searchInput;
    private ImageView clearButton, searchIcon;
    private BoardingAdapter adapter;
    /**
     * The visible subset, shared with BoardingAdapter: filter rebuilds it in place, and getView
     * and onItemClick index into it, so list positions and click positions always refer to the
     * same entries.
     */
    private ArrayList<BoardingItem> filteredItems = new ArrayList<>();

    private void initViews() {
        listView = (ListView) findViewById(R.id.lvSearchBoarding);
        TextView emptyView = (TextView) findViewById(R.id.emptyBoarding);
        listView.setEmptyView(emptyView);
        searchInput = (EditText) findViewById(R.id.etToolbarSearch);
        clearButton = (ImageView) findViewById(R.id.imgViewSearchClear);
        searchIcon = (ImageView) findViewById(R.id.imgViewSearch);
    }

    private void loadBoardings() {
        // Copied so that filtering never changes the list held by AppState.
        ArrayList<BoardingItem> items = new ArrayList<>(AppState.getInstance().getPassengerInfo().getBoardingItems());
        // Starts as a copy of every item so the list is complete before anything is typed.
        filteredItems = new ArrayList<>(items);
        adapter = new BoardingAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text filters the list and swaps the search icon for the clear button.
        // Deleting the last character, or pressing clear, goes to resetSearch, which restores the
        // full list.
        if (searchInput.getText().toString().length() > 0) {
            String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());
            adapter.filter(text);
            clearButton.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.INVISIBLE);
        } else {
            resetSearch();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_boarding_list;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.searchBoardingToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
        loadBoardings();
        searchInput.addTextChangedListener(this);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which calls resetSearch, so clearing
                // needs no code of its own here.
                searchInput.setText("");
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.requestFocus();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes filteredItems, so a tap on a filtered list returns the row that was
        // shown, not the row at that index in the full list.
        if (parent.getId() == listView.getId()) {
            Intent data = new Intent();
            // A null id or place is sent as an empty string, so the caller always receives both
            // extras.
            String boardingId = (filteredItems.get(position).getBoardingId() != null) ? filteredItems.get(position).getBoardingId() : "";
            String boardingPlace = (filteredItems.get(position).getBoardingPlace() != null) ? filteredItems.get(position).getBoardingPlace() : "";
            data.putExtra("boardingId", boardingId);
            data.putExtra("boardingPlace", boardingPlace);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            cancelSelection();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Passing an empty filter refills filteredItems with every item and redraws the list.
     */
    private void resetSearch() {
        clearButton.setVisibility(View.INVISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        adapter.filter("");
    }

    private void cancelSelection() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * Keeps the complete list in items and draws only the outer filteredItems, so filtering never
     * loses the unfiltered data.
     */
    private class BoardingAdapter extends BaseAdapter {

        class ViewHolder {
            TextView descriptionView;
        }

        Context context;
        ArrayList<BoardingItem> items = new ArrayList();
        LayoutInflater inflater;

        BoardingAdapter(Context context, ArrayList<BoardingItem> list) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = list;
        }

        public BoardingItem getItemAt(int position) {
            return filteredItems.get(position);
        }

        /**
         * Matches a case-insensitive substring of the boarding place. For example, with places
         * "Kochi", "Kottayam" and "Trichy", the filter "KO" becomes "ko" and keeps "Kochi" and
         * "Kottayam". An empty filter keeps all of them.
         */
        void filter(String filter) {
            String text = filter.toLowerCase(Locale.getDefault());
            filteredItems.clear();
            if (text.length() == 0) {
                filteredItems.addAll(items);
            } else {
                for (BoardingItem item : items) {
                    if (item.getBoardingPlace().toLowerCase(Locale.getDefault())
                            .contains(text)) {
                        filteredItems.add(item);
                    }
                }
            }
            // Redraws the ListView; when nothing matches, the empty view set in initViews is
            // shown.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. Its TextView is cached
            // in the tag so recycled rows skip findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.boarding_list_item, null);
                holder.descriptionView = (TextView) view.findViewById(R.id.tvBoardingDesc);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.descriptionView.setText(filteredItems.get(position).getBoardingPlace());
            return view;
        }
    }
}
