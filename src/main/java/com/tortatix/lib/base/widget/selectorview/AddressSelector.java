/*
 * Shows a white panel with two tabs over a list, asks the AddressProvider for provinces and, once
 * one is tapped, for that province's cities. The provider may answer late, so each reply first
 * checks that the screen still shows the level and province it was asked for, and a stale reply is
 * dropped. mProvinces and mCities keep the objects behind the list rows in the same order, so a
 * tapped row's position picks the object. Choosing a city updates its tab and reports province and
 * city to the listener.
 */
package com.tortatix.lib.base.widget.selectorview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortatix.lib.base.widget.selectorview.model.City;
import com.tortatix.lib.base.widget.selectorview.model.County;
import com.tortatix.lib.base.widget.selectorview.model.Province;
import com.tortatix.lib.base.widget.selectorview.model.Street;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-step picker: a list of provinces, then the cities of the chosen one. The tabs on top show
 * the choice so far; tapping the province tab goes back to the province list. Choosing a city
 * ends the selection (county and street stay null).
 */
public class AddressSelector {
    private final Context mContext;
    private final LinearLayout mView;
    private final TextView mProvinceTab;
    private final TextView mCityTab;
    private final ListView mListView;
    private final ArrayAdapter<String> mListAdapter;
    private final List<Province> mProvinces = new ArrayList<>();
    private final List<City> mCities = new ArrayList<>();
    private AddressProvider mAddressProvider;
    private OnAddressSelectedListener mListener;
    /**
     * The province whose cities are listed; null while the province list shows.
     */
    private Province mProvince;
    /**
     * False for the province level, true for the city level; onItemChosen uses it to read the
     * tapped position from the right list.
     */
    private boolean mShowingCities;

    public AddressSelector(Context context) {
        mContext = context;
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(Color.WHITE);

        LinearLayout tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        mProvinceTab = newTab("请选择");
        mCityTab = newTab("请选择");
        mCityTab.setVisibility(View.GONE);
        tabs.addView(mProvinceTab);
        tabs.addView(mCityTab);
        mView.addView(tabs);

        mListAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        mListView = new ListView(context);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> onItemChosen(position));
        // The list is fixed at 300 dp high, whatever the item count.
        mView.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(300)));

        mProvinceTab.setOnClickListener(v -> showProvinces());
    }

    private TextView newTab(String text) {
        TextView tab = new TextView(mContext);
        tab.setText(text);
        tab.setTextColor(Color.parseColor("#333333"));
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(dp(12), dp(12), dp(12), dp(12));
        return tab;
    }

    /**
     * Converts dp to px with the screen density, rounded; at density 2.0, dp(12) gives 24.
     */
    private int dp(int value) {
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }

    public void setAddressProvider(AddressProvider addressProvider) {
        mAddressProvider = addressProvider;
        // Setting the provider loads the province level at once, so set the listener first if it
        // must not miss anything.
        showProvinces();
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        mListener = listener;
    }

    public View getView() {
        return mView;
    }

    private void showProvinces() {
        mShowingCities = false;
        mProvince = null;
        mProvinceTab.setText("请选择");
        mCityTab.setVisibility(View.GONE);
        // Without a provider the tabs are still reset, but the list keeps what it had and nothing
        // is requested.
        if (mAddressProvider == null) {
            return;
        }
        // Empties the list while the provider answers, so a tap can't pick a row from the previous
        // level.
        setItems(new ArrayList<>());
        mAddressProvider.provideProvinces(data -> {
            // The province list is refreshed even if the user has moved on to cities; only the
            // shown rows are guarded.
            mProvinces.clear();
            if (data != null) {
                mProvinces.addAll(data);
            }
            if (!mShowingCities) {
                List<String> names = new ArrayList<>();
                for (Province province : mProvinces) {
                    names.add(province.name);
                }
                setItems(names);
            }
        });
    }

    private void showCities(Province province) {
        mShowingCities = true;
        mProvince = province;
        mProvinceTab.setText(province.name);
        mCityTab.setText("请选择");
        mCityTab.setVisibility(View.VISIBLE);
        setItems(new ArrayList<>());
        // Only reached from a tap on a province row, which exists only after a provider gave
        // provinces, so mAddressProvider is set here.
        mAddressProvider.provideCitiesWith(province.id, data -> {
            // Compares by identity: if the user went back and chose another province before this
            // reply came, its cities are not shown.
            if (mShowingCities && mProvince == province) {
                mCities.clear();
                if (data != null) {
                    mCities.addAll(data);
                }
                List<String> names = new ArrayList<>();
                for (City city : mCities) {
                    names.add(city.name);
                }
                setItems(names);
            }
        });
    }

    private void setItems(List<String> names) {
        mListAdapter.clear();
        mListAdapter.addAll(names);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Positions match mProvinces or mCities because setItems got the names in the same order as
     * those lists.
     */
    private void onItemChosen(int position) {
        if (!mShowingCities) {
            showCities(mProvinces.get(position));
        } else {
            City city = mCities.get(position);
            mCityTab.setText(city.name);
            if (mListener != null) {
                // The listener is called on every city tap, so tapping a second city reports
                // again.
                mListener.onAddressSelected(mProvince, city, null, null);
            }
        }
    }

    public interface OnAddressSelectedListener {
        void onAddressSelected(Province province, City city, County county, Street street);
    }
}
