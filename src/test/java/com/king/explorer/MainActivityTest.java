/*
 * Tests the apps list. The setup installs three user apps at one, two and three hours before now,
 * and a system app at now. The tests check that only user apps show, newest first; that the search
 * box narrows the list by name or package, ignoring case; and that a tap opens the app's screen.
 */
package com.king.explorer;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends PhoneCase {

    private static final long HOUR = 60 * 60 * 1000L;

    MainActivity activity;

    @Before
    public void startWithApps() {
        long now = ShadowSystem.currentTimeMillis();
        installApp("org.notes", "Notes", now - 3 * HOUR, 0);
        installApp("org.weather", "Weather", now - HOUR, 0);
        installApp("net.chess", "Chess", now - 2 * HOUR, 0);
        // This app is flagged as a system app and installed last, so its absence from the list
        // shows that system apps are left out.
        installApp("android.settings", "Settings", now, ApplicationInfo.FLAG_SYSTEM);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private List<String> shownPackages() {
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < activity.appArrayAdapter.getCount(); i++) {
            packages.add(activity.appArrayAdapter.get(i).getPackageName());
        }
        // The running app's own package is removed so that the checks see only the apps installed
        // here.
        packages.remove("com.king.explorer");
        return packages;
    }

    private int position(String packageName) {
        int position = 0;
        while (!activity.appArrayAdapter.get(position).getPackageName().equals(packageName)) {
            position++;
        }
        return position;
    }

    @Test
    public void listsUserAppsNewestFirst() {
        assertEquals(Arrays.asList("org.weather", "net.chess", "org.notes"), shownPackages());
        assertEquals(View.GONE, activity.pbLoading.getVisibility());

        View row = activity.lvApps.getChildAt(position("org.weather"));
        assertEquals("Weather", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("org.weather", ((TextView) row.findViewById(R.id.tvPackage)).getText().toString());
        // Installed at now minus HOUR, so the relative time reads "1 hour ago".
        assertEquals("1 hour ago", ((TextView) row.findViewById(R.id.tvInstalled)).getText().toString());
    }

    @Test
    public void searchNarrowsByNameOrPackage() throws InterruptedException {
        searchView(activity.getWindow().getDecorView()).setQuery("CHESS", false);
        // The filter publishes its result later, so the test polls until the list matches, and
        // "CHESS" matches once both sides are lowered.
        waitFor(() -> shownPackages().equals(Arrays.asList("net.chess")));

        searchView(activity.getWindow().getDecorView()).setQuery("org.", false);
        // Both org. packages stay in newest-first order.
        waitFor(() -> shownPackages().equals(Arrays.asList("org.weather", "org.notes")));
    }

    @Test
    public void tapOpensTheApp() {
        int position = position("org.notes");
        activity.lvApps.performItemClick(activity.lvApps.getChildAt(position), position, position);

        AppActivity appActivity = startNext(activity, AppActivity.class);
        assertEquals("Notes", appActivity.getSupportActionBar().getTitle().toString());
        assertEquals("org.notes", appActivity.getSupportActionBar().getSubtitle().toString());
    }
}
