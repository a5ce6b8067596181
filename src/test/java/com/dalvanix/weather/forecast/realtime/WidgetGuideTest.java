/*
 * Tests the widget guide screen that the drawer's widgets item starts. The screen is built from
 * the intent home started. The test taps a preview to open the guide's pages, steps through them
 * with the Next / OK button, then reopens them from the toolbar menu. The menu's guide action is
 * shown only while the preview grid is showing, and two backs are needed to leave the screen.
 */
package com.dalvanix.weather.forecast.realtime;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.widget_guide.AppWidgetsGuideActivity;
import com.dalvanix.weather.forecast.realtime.widget_guide.PagerWidgetGuideItem;
import com.rainforecast.weather.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The widget guide, opened from the drawer: the grid of previews, the guide's pages with their
 * Next / OK button; back closes the guide, then the screen.
 */
public class WidgetGuideTest extends AppTestBase {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True while the grid is showing; the guide's pages hide this action.
     */
    private static boolean actionShown(AppWidgetsGuideActivity guide) {
        return ((Toolbar) guide.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_widget_guide).isVisible();
    }

    @Test
    public void theGuideShowsItsStepsAndBackClosesItThenTheScreen() {
        MainActivity home = startApp();
        home.findViewById(R.id.ll_weather_widgets).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Built from the intent home started, so it gets whatever that intent carries.
        AppWidgetsGuideActivity guide = Robolectric.buildActivity(AppWidgetsGuideActivity.class, started).setup().get();
        idle();

        RecyclerView grid = guide.findViewById(R.id.rv_app_widgets);
        // Sixteen previews, the first labelled as a 4x1 widget.
        assertEquals(16, grid.getAdapter().getItemCount());
        assertEquals("Widget [4x1]\n", texts(grid.findViewHolderForAdapterPosition(0).itemView));
        assertTrue(actionShown(guide));

        // Tapping a preview opens the guide's pages at the first step.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        ViewPager pager = guide.findViewById(R.id.pager_widget_guide);
        TextView next = guide.findViewById(R.id.tv_next_guide);
        assertFalse(actionShown(guide));
        assertTrue(texts(pager), texts(pager).startsWith(guide.getString(R.string.lbl_guide_app_widgets_step_0)));
        assertEquals("Next", next.getText().toString());
        // Three taps on Next move from page 0 to page 3, where the button reads "OK, got it".
        for (int page = 1; page < 4; page++) {
            guide.findViewById(R.id.ll_next_page).performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("OK, got it", next.getText().toString());
        // OK removes the pager and its page fragments but keeps the screen open, with the menu
        // action back.
        guide.findViewById(R.id.ll_next_page).performClick();
        idle();
        assertNull(guide.findViewById(R.id.pager_widget_guide));
        // Its pages went with it.
        assertTrue(guide.getSupportFragmentManager().getFragments().stream().noneMatch(page -> page instanceof PagerWidgetGuideItem));
        assertTrue(actionShown(guide));
        assertFalse(guide.isFinishing());

        // Opened again from the menu: its pages show again; back closes it, then the screen.
        shadowOf(guide).clickMenuItem(R.id.action_widget_guide);
        idle();
        pager = guide.findViewById(R.id.pager_widget_guide);
        // Reopened, the guide starts again at page 0.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(texts(pager), texts(pager).startsWith(guide.getString(R.string.lbl_guide_app_widgets_step_0)));
        // The first back closes only the guide; the second finishes the screen.
        guide.onBackPressed();
        idle();
        assertNull(guide.findViewById(R.id.pager_widget_guide));
        assertFalse(guide.isFinishing());
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }
}
