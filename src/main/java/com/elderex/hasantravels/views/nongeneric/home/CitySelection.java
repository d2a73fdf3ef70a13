/*
 * Shows a searchable list of cities and returns the one the user picks to the calling screen. The
 * launching intent's "cityType" extra chooses origin ("from") or destination ("to") cities from
 * the shared itinerary, and these are copied into allCities. Typing in the toolbar field filters
 * filteredCities by name prefix. The inner adapter draws its rows from filteredCities, so the
 * activity's click handler and the adapter must read that map in the same order. Picking a row
 * returns RESULT_OK with "city" (the name) and "citycode" (the key); back and home return
 * RESULT_CANCELED.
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
import com.elderex.hasantravels.util.AppState;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.generic.BaseActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class CitySelection extends BaseActivity implements TextWatcher,AdapterView.OnItemClickListener {

    /**
     * Maps city code to name. This is the subset currently listed. It is always a separate map
     * from allCities, so filtering never removes entries from the full set.
     */
    private LinkedHashMap<String, String> filteredCities = new LinkedHashMap<String, String>();
    /**
     * Holds every city for the chosen type. It stays empty when "cityType" is neither "from" nor
     * "to".
     */
    private LinkedHashMap<String,String> allCities = new LinkedHashMap<String, String>();
    private EditText searchEditText;
    private ListView cityList;
    private ImageView clearButton, searchIcon;
    private CityListAdapter adapter;


    /**
     * The adapter and item listener are set only when the intent has extras. Without them the list
     * stays unbound. The itinerary maps are copied, so later sorting does not change them.
     */
    private void loadCities() {
        String type = null;

        if (getIntent().getExtras() != null) {

            type = getIntent().getExtras().getString("cityType");
            if (type != null && type.equalsIgnoreCase("from")) {
                allCities = new LinkedHashMap<String, String>(AppState.getInstance().getItinerary().getOrigins());

            } else if (type != null && type.equalsIgnoreCase("to")) {
                allCities = new LinkedHashMap<String, String>(AppState.getInstance().getItinerary().getDestinations());
            }


            // Both this sort and the one in filterCities compare names with compareToIgnoreCase.
            // Searching and clearing therefore give the same ordering rules.
            Utils.sortMapByValue(allCities, new Comparator<String>() {
                public int compare(String name1, String name2) {
                    return name1.compareToIgnoreCase(name2);
                }
            });

            filteredCities = new LinkedHashMap<String, String>(allCities);
            adapter = new CityListAdapter(this);

            cityList.setAdapter(adapter);
            cityList.setOnItemClickListener(this);
        }
    }

    /**
     * Called when the field becomes empty. Filtering with "" restores the full list, and the clear
     * button gives way to the search icon.
     */
    private void resetSearchState() {

        clearButton.setVisibility(View.INVISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        adapter.filterCities("");


    }

    private void cancelAndFinish(){
        setResult(RESULT_CANCELED, new Intent());
        finish();

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The text is lower-cased here and again in filterCities. Both use the default locale, so
        // the result is the same.
        if(searchEditText.getText().toString().length() > 0) {
            String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
            adapter.filterCities(text);
            clearButton.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.INVISIBLE);
        }else {
            resetSearchState();
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_city;
    }

    /**
     * Gives the caller an explicit cancel result with an empty intent.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        cancelAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.searchCityToolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Select City");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The views must be bound before loadCities, because it attaches the adapter to cityList.
        // With no matches, the ListView shows emptyView in place of the rows.
        cityList = (ListView) findViewById(R.id.lvSearchCity);
        TextView emptyView =(TextView) findViewById(R.id.emptySearchCity);
        cityList.setEmptyView(emptyView);
        searchEditText = (EditText) findViewById(R.id.etToolbarSearch);
        clearButton = (ImageView) findViewById(R.id.imgViewSearchClear);
        searchIcon = (ImageView) findViewById(R.id.imgViewSearch);
        loadCities();

        // The watcher is registered after loading, so the first filter runs only on user input.
        searchEditText.addTextChangedListener(this);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged with an empty string, which calls
                // resetSearchState.
                searchEditText.setText("");
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.requestFocus();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ignores clicks from any other AdapterView that might share this listener.
        if (adapterView.getId() == cityList.getId()) {
            Intent intent = new Intent();
            // The position counts through filteredCities in iteration order, as the adapter does.
            // The name and the code at the same index belong to one city.
            intent.putExtra("city", (new ArrayList<String>(filteredCities.values())).get(position));
            intent.putExtra("citycode", (new ArrayList<String>(filteredCities.keySet())).get(position));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow cancels just like the back button.
            case android.R.id.home:
                cancelAndFinish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reads the enclosing activity's filteredCities and allCities directly. filterCities replaces
     * the contents of filteredCities, which the rest of the activity relies on.
     */
    private class CityListAdapter extends BaseAdapter{
        Context context;
        LayoutInflater inflater;

        CityListAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Copies the values into a new list on each call, so each lookup costs time in proportion
         * to the map size.
         */
        public String getCityName(int index){
            return (new ArrayList<String>(filteredCities.values())).get(index);
        }

        /**
         * Matches by prefix on the lower-cased name. For example, the search "la" keeps "Lahore"
         * but drops "Islamabad", which only contains "la". The empty case swaps in a fresh full
         * copy instead of filtering.
         */
        void filterCities(String search) {
            String text = search.toLowerCase(Locale.getDefault());
            filteredCities.clear();
            if (text.length() == 0) {
                filteredCities = new LinkedHashMap<String, String>(allCities);

            } else {
                for (Map.Entry<String, String> city : allCities.entrySet()) {
                    String name = city.getValue().toLowerCase(Locale.getDefault());

                    if (name.startsWith(text)) {
                        filteredCities.put(city.getKey(),city.getValue());
                    }

                }
                Utils.sortMapByValue(filteredCities, new Comparator<String>() {

                    public int compare(String name1, String name2) {

                        return name1.compareToIgnoreCase(name2);
                    }
                });
            }
            // Makes the ListView ask again for getCount and getView, so the rows reflect the new
            // map.
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return filteredCities.size();
        }

        @Override
        public Object getItem(int position) {
            return getCityName(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id. Ids are not stable across filters.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated only when none is offered, and its TextView
            // is cached in the tag so reused rows skip findViewById.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.city_search_item, null);
                holder.nameView = (TextView)convertView.findViewById(R.id.tvCitySearchItem);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.nameView.setText((new ArrayList<String>(filteredCities.values())).get(position));


            return convertView;
        }

        class ViewHolder{
            TextView nameView;
        }
    }
}
