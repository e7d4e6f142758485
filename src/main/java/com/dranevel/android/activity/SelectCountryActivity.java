/*
 * Shows a vertical list of countries read from the bundled asset country_dimensions.json, under a
 * toolbar whose up arrow goes back with a slide animation. onCreate first connects the
 * RecyclerView to a CountryAdapter over countryList. It then parses the asset, appends one
 * CountryItem per entry to that same list, and calls notifyDataSetChanged so the adapter shows the
 * new rows. A CountryClickHandler holding this activity becomes the adapter's listener last.
 */
package com.dranevel.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.passportphotouk.R;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.adapter.CountryAdapter;
import app.model.CountryItem;
import app.util.ActivityUtils;
import app.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCountryActivity extends AppCompatActivity {

    public Toolbar toolbar;

    public RecyclerView recyclerView;
    public CountryAdapter adapter;
    public CommonUtils commonUtils;

    /**
     * Passed to CountryAdapter before any country is parsed and filled afterwards, so the adapter
     * only sees the rows once notifyDataSetChanged runs.
     */
    public ArrayList<CountryItem> countryList = new ArrayList<CountryItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcountry);
        ActivityUtils.setStatusBarColor(this);
        toolbar = findViewById(R.id.toolbar);
        ((TextView) (toolbar.findViewById(R.id.txtToolbarTitle))).setText(getResources().getString(R.string.select_country));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        commonUtils = new CommonUtils(this);

        recyclerView = findViewById(R.id.rvSelectCountry);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new CountryAdapter(this, countryList);
        recyclerView.setAdapter(adapter);

        try {
            String jsonObjectString = null;
            try {
                InputStream inputStream = getAssets().open("country_dimensions.json");
                // available() sizes the buffer; the asset is then read with a single read call and
                // decoded as UTF-8 into one string.
                int sizeOfJsonFile = inputStream.available();
                byte[] bytes = new byte[sizeOfJsonFile];
                inputStream.read(bytes);
                inputStream.close();

                jsonObjectString = new String(bytes, "UTF-8");

            } catch (IOException e) {
                e.printStackTrace();
            }

            // The asset must be an object whose "country_list" array holds one object per country.
            // A missing key makes getString throw JSONException, which ends the loop and keeps
            // only the countries added before it. The listener is still assigned after the catch.
            JSONObject jsonObject = new JSONObject(jsonObjectString);
            JSONArray jsonArray = jsonObject.getJSONArray("country_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                CountryItem item = new CountryItem();

                // the id must be present but is not stored
                json.getString("country_id");
                // Each JSON field is copied as a string with no number parsing: width takes
                // "country_dimension_mm", height takes "country_dimension_cm", and imageUrl takes
                // "country_flag".
                item.name = json.getString("country_name");
                item.photoKind = json.getString("country_service_name");
                item.width = json.getString("country_dimension_mm");
                item.height = json.getString("country_dimension_cm");
                item.bgColor = json.getString("country_bg_color");
                item.imageUrl = json.getString("country_flag");

                countryList.add(item);
            }
            Log.e("aaa", countryList.size()+"_");
            // Runs only after the whole array has been parsed, so a parse error skips the refresh.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Assigned after loading. CountryAdapter reads this activity back from the handler.
        adapter.listener = new CountryClickHandler(this);

    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump, so its
        // interceptors apply to every view inflated here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide in the reverse direction, left in and right out, as this screen closes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so it gets the same closing animation
        // as the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The country list's listener. CountryAdapter casts its listener to this class and reads the
     * activity from it.
     */
    public static class CountryClickHandler implements CountryAdapter.OnCountrySelectedListener {

        /**
         * The adapter reaches this activity through this field.
         */
        public final SelectCountryActivity activity;

        public CountryClickHandler(SelectCountryActivity activity) {
            this.activity = activity;
        }
    }
}
