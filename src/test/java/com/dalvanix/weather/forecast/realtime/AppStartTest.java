/*
 * Runs one end-to-end test. It starts the app through AppTestBase.startApp, waits for the first
 * page's temperature, and checks the title, the summary and the sizes of the hourly and daily
 * lists. It then draws the whole window into a bitmap for the screenshot and prints texts(screen).
 */
package com.dalvanix.weather.forecast.realtime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.activities.SettingActivity;
import com.rainforecast.weather.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app started as a phone starts it: the launcher's activity, the first-run settings, then the
 * home page past the splash. Also the README's start command: it leaves a screenshot in
 * target/screenshot.png and prints the texts on the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void firstStartShowsTheCurrentPlacesWeather() throws IOException {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher entry is SettingActivity, not MainActivity, which is why startApp builds
        // the settings screen first.
        assertEquals(SettingActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity home = startApp();
        // Server answers arrive on the main looper, so waitFor keeps idling it until a page shows
        // a temperature.
        waitFor(() -> shownPage(home) != null);

        View shown = shownPage(home);
        assertEquals("Hanoi,Vietnam", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.tvSummary)).getText().length() > 0);
        // Checks the adapters' item counts rather than child views, which would depend on how many
        // rows fit on the screen.
        assertEquals(24, ((RecyclerView) shown.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) shown.findViewById(R.id.rvDay)).getAdapter().getItemCount());

        View screen = home.getWindow().getDecorView();
        // Native graphics mode makes draw produce real pixels. The bitmap takes the decor view's
        // size, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the test's working directory. try-with-resources
        // closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(texts(screen));
    }
}
