// Stand-in for JDAddressSelector (not served by the registry): only the members this app calls.
package chihane.jdaddressselector;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, then a city, county and street, one list at a time, from an AddressProvider.
 * A row of tabs shows what is chosen so far; tapping one goes back to that level. When the provider
 * has nothing below the chosen item, the listener gets the choice.
 */
public class AddressSelector {
    private static final String CHOOSE = "请选择";

    private final Context context;
    private final LinearLayout view;
    private final LinearLayout tabs;
    private final ArrayAdapter<String> listAdapter;
    private final Object[] chosen = new Object[4];
    private List<?> items = new ArrayList<>();
    private int level;
    private AddressProvider provider;
    private OnAddressSelectedListener listener;

    public AddressSelector(Context context) {
        this.context = context;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        tabs = new LinearLayout(context);
        view.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(context);
        listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(listAdapter);
        list.setOnItemClickListener((parent, itemView, position, id) -> choose(position));
        view.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (300 * context.getResources().getDisplayMetrics().density)));
    }

    public View getView() {
        return view;
    }

    public void setAddressProvider(AddressProvider provider) {
        this.provider = provider;
        request(0);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    private static int idOf(Object item) {
        if (item instanceof Province) return ((Province) item).id;
        if (item instanceof City) return ((City) item).id;
        if (item instanceof County) return ((County) item).id;
        return ((Street) item).id;
    }

    private static String nameOf(Object item) {
        if (item instanceof Province) return ((Province) item).name;
        if (item instanceof City) return ((City) item).name;
        if (item instanceof County) return ((County) item).name;
        return ((Street) item).name;
    }

    /** Asks the provider for the items of a level, below what is chosen above it. */
    private void request(int newLevel) {
        if (provider == null) {
            return;
        }
        switch (newLevel) {
            case 0: provider.provideProvinces(data -> receive(0, data)); break;
            case 1: provider.provideCitiesWith(idOf(chosen[0]), data -> receive(1, data)); break;
            case 2: provider.provideCountiesWith(idOf(chosen[1]), data -> receive(2, data)); break;
            case 3: provider.provideStreetsWith(idOf(chosen[2]), data -> receive(3, data)); break;
            default: receive(4, null); break;
        }
    }

    private void receive(int newLevel, List<?> data) {
        if (data == null || data.isEmpty()) {
            if (newLevel > 0 && listener != null) {
                listener.onAddressSelected((Province) chosen[0], (City) chosen[1], (County) chosen[2], (Street) chosen[3]);
            }
            return;
        }
        show(newLevel, data);
    }

    private void show(int newLevel, List<?> data) {
        level = newLevel;
        items = data;
        listAdapter.clear();
        for (Object item : data) {
            listAdapter.add(nameOf(item));
        }
        tabs.removeAllViews();
        for (int i = 0; i <= newLevel; i++) {
            TextView tab = new TextView(context);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setGravity(Gravity.CENTER);
            tab.setText(i < newLevel ? nameOf(chosen[i]) : CHOOSE);
            final int tabLevel = i;
            tab.setOnClickListener(v -> {
                if (tabLevel < level) {
                    request(tabLevel);
                }
            });
            tabs.addView(tab);
        }
    }

    private void choose(int position) {
        chosen[level] = items.get(position);
        for (int i = level + 1; i < chosen.length; i++) {
            chosen[i] = null;
        }
        request(level + 1);
    }
}
