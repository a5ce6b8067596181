/*
 * Builds the drop-down radar type menu as a two-column grid of tiles. On construction it inflates
 * its layout, then loads the available radar types and the saved selection, storing the first type
 * when none is saved. It then creates the adapter with that list and selection. When a tile is
 * tapped, the adapter calls back into this view. Only while a network connection is present does
 * it store the new type, move the highlight and forward the type to the RadarTypeCallback given at
 * construction.
 */
package com.dalvanix.weather.forecast.realtime.radar.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvanix.weather.forecast.realtime.base.BaseSubView;
import com.dalvanix.weather.forecast.realtime.utils.radar.RadarConfig;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.radar.RadarType;
import com.dalvanix.weather.forecast.realtime.radar.RadarTypeCallback;
import com.dalvanix.weather.forecast.realtime.radar.adapter.RadarMenuAdapter;
import com.rainforecast.weather.R;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarMenuView extends BaseSubView implements RadarMenuListener {
    private List<RadarType> menuTypes = new ArrayList<>();
    private RecyclerView recyclerView;
    private RadarMenuAdapter adapter;
    private String selectedType = "";
    private View rootView;
    private Context context;
    private RadarTypeCallback callback;

    public RadarMenuView(Context context, RadarTypeCallback callback) {
        super(context);
        this.callback = callback;
        this.context = context;
        init();
    }

    public void init() {
        // Inflated with no parent, so the layout root's layout parameters are not applied; addView
        // gives it default ones.
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);

        // Must run before initViews, which hands menuTypes and selectedType to the adapter.
        loadMenuTypes();
        initViews();
    }

    private void loadMenuTypes() {
        // Clearing first keeps the list free of duplicates if this runs again.
        menuTypes.clear();
        menuTypes.addAll(RadarConfig.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);

        // Fall back to the first radar type when none has been saved yet
        if (selectedType.isEmpty()) {
            // Requires RadarConfig to return at least one type. The choice is saved so that later
            // readers, such as RadarPresenter.loadRadar, see the same type.
            selectedType = menuTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void initViews() {
        adapter = new RadarMenuAdapter(context, menuTypes, this, selectedType);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_drop_menu);
        // Two columns: for example, five types lay out as three rows, with the last row holding
        // one tile.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeChanged(RadarType radarType) {
        // With no connection only a toast is shown, and the stored type, the highlight and the
        // callback are all left untouched.
        if(!UtilsLib.isNetworkConnect(context)){
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            selectedType = radarType.type;
            PreferenceHelper.setRadarType(context, selectedType);
            adapter.setSelectedType(selectedType);
            callback.onRadarTypeChanged(radarType);
        }
    }
}
