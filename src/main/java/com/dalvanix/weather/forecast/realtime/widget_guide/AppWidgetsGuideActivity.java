/*
 * Lists widget previews in a two-column grid and, when a card or the toolbar action is tapped,
 * puts a step-by-step guide into the fragment container. onCreate fills widgetPreviews before
 * setupRecycler hands that same list to the adapter, so the adapter sees all sixteen entries. The
 * guide action item is hidden while the guide is shown and made visible again on Back or Up;
 * optionsMenu is null until the menu is created, so both paths check it. A bottom banner is added
 * only when ads are enabled in AppConfig.
 */
package com.dalvanix.weather.forecast.realtime.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvanix.weather.forecast.realtime.AppConfig;
import com.dalvanix.weather.forecast.realtime.utils.FragmentHelper;
import com.dalvanix.weather.forecast.realtime.utils.ViewUtils;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.weather.WeatherConstants;
import com.rainforecast.weather.R;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.PreviewClickListener {

    private Context context;
    private AppWidgetPreviewAdapter previewAdapter;
    private Menu optionsMenu;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;
    /**
     * Shared by reference with the adapter; buildWidgetList clears it first, so a rebuild never
     * duplicates entries.
     */
    private List<WidgetPreview> widgetPreviews = new ArrayList<>();
    private LinearLayout bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_widget);
        context = this;
        // Binding must follow setContentView, since it looks up toolbar, appBarLayout and
        // rvAppWidgets in the inflated layout; setSupportActionBar then needs the bound toolbar.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        buildWidgetList();
        setupRecycler();
    }

    public void setupRecycler() {
        previewAdapter = new AppWidgetPreviewAdapter(context, widgetPreviews, this);
        // With two spans the sixteen previews fill eight rows.
        rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
        rvAppWidgets.setAdapter(previewAdapter);
        // The container is found before loadBanner runs, since loadBanner passes it to
        // ViewUtils.addBanner.
        bannerContainer = (LinearLayout) findViewById(R.id.ll_banner_bottom);
        loadBanner();
    }

    public void loadBanner() {
        // When adsEnabled is false no banner call is made and the container stays empty.
        if (AppConfig.adsEnabled == true) {
            DebugLog.loge("");
            ViewUtils.addBanner(bannerContainer, WeatherConstants.bannerId);
        }
    }

    private void buildWidgetList() {
        widgetPreviews.clear();
        String widget = getString(R.string.lbl_widget);
        String transparentWidget = getString(R.string.lbl_transparent_widget);
        // Titles join the localized label with a size suffix, so the first entry's title is the
        // lbl_widget text followed by " [4x1]"; every entry takes its background from
        // WeatherUtils.getPreviewBackground().
        widgetPreviews.add(new WidgetPreview(R.drawable.widget_preview_4x1, widget + " [4x1]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.widget_preview_4x2, widget + " [4x2]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.widget_preview_4x3, widget + " [4x3]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.widget_preview_4x4, widget + " [4x4]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.widget_preview_5x1, widget + " [5x1]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.widget_preview_5x2, widget + " [5x2]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.widget_preview_5x3, widget + " [5x3]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.widget_preview_5x4, widget + " [5x4]",
                WeatherUtils.getPreviewBackground()));

        // The eight transparent variants repeat the same size order, 4x1 to 5x4, after the eight
        // standard ones.
        widgetPreviews.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x1, transparentWidget + " [4x1]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x2, transparentWidget + " [4x2]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x3, transparentWidget + " [4x3]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x4, transparentWidget + " [4x4]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x1, transparentWidget + " [5x1]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x2, transparentWidget + " [5x2]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x3, transparentWidget + " [5x3]",
                WeatherUtils.getPreviewBackground()));
        widgetPreviews.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x4, transparentWidget + " [5x4]",
                WeatherUtils.getPreviewBackground()));
    }

    public synchronized void showGuideFragment() {
        // Reached both from a preview card and from the toolbar action; it clears the manager's
        // fragments before adding a new guide fragment.
        FragmentHelper.clearFragments(getSupportFragmentManager());
        FragmentHelper.addFragment(AppWidgetsGuideFragment.newInstance(), true,
                "AppWidgetsGuideFragment",
                getSupportFragmentManager(), R.id.fragment_container);
        // The action item stays hidden while the guide is shown; onBackPressed makes it visible
        // again.
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_widget_guide).setVisible(false);
        }
    }

    @Override
    public void onPreviewClick() {
        showGuideFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
        // Kept so showGuideFragment and onBackPressed can toggle the guide item later.
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case R.id.action_widget_guide:
                showGuideFragment();
                returnValue = true;
                break;
            default:
                // Any other item goes to the default handling.
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onBackPressed() {
        // When the back stack holds an entry, the action item hidden by showGuideFragment is shown
        // again; the default Back handling then runs either way.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && optionsMenu != null) {
            optionsMenu.findItem(R.id.action_widget_guide).setVisible(true);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so it restores the menu item the same way Back does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
