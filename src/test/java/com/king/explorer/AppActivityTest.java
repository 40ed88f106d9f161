/*
 * Tests the screen that shows one app's data. The setup installs org.fake.app with two
 * shared-preference files and a database, then opens that app from the apps list. The test checks
 * the section rows and the screen that each row opens.
 */
package com.king.explorer;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppActivityTest extends PhoneCase {

    AppActivity activity;

    @Before
    public void openFakeApp() throws Exception {
        installApp("org.fake.app", "Fake", ShadowSystem.currentTimeMillis(), 0);
        File dir = appDir("org.fake.app");
        write(new File(dir, "shared_prefs/settings.xml"), "<map />");
        write(new File(dir, "shared_prefs/login.xml"), "<map />");
        write(new File(dir, "databases/notes.db"), "");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        int position = 0;
        // Scans the shown apps for the package, and get throws once the position passes the end of
        // the list.
        while (!main.appArrayAdapter.get(position).getPackageName().equals("org.fake.app")) {
            position++;
        }
        main.lvApps.performItemClick(null, position, position);
        activity = startNext(main, AppActivity.class);
    }

    private void tap(String row) {
        ListView list = activity.hlvApps;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Section headers and rows are both TextViews here, so a header can also be found and
            // tapped by its text.
            if (((TextView) list.getChildAt(i)).getText().toString().equals(row)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // Only visible children are searched, so a row scrolled out of view also fails here.
        throw new AssertionError(row + " not shown");
    }

    @Test
    public void showsTheThreeSectionsAndOpensEachRow() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.hlvApps.getChildCount(); i++) {
            rows.add(((TextView) activity.hlvApps.getChildAt(i)).getText().toString());
        }
        // The two preference rows are sorted so that the check does not depend on the order in
        // which they are listed.
        rows.subList(1, 3).sort(null);
        assertEquals(Arrays.asList("Shared Preferences", "login.xml", "settings.xml", "Databases", "notes.db",
                "Files", "View files..."), rows);

        tap("settings.xml");
        SharedPreferenceActivity preferences = startNext(activity, SharedPreferenceActivity.class);
        // The subtitle of each opened screen is the name of the row that was tapped.
        assertEquals("settings.xml", preferences.getSupportActionBar().getSubtitle().toString());

        tap("notes.db");
        DatabaseActivity database = startNext(activity, DatabaseActivity.class);
        assertEquals("notes.db", database.getSupportActionBar().getSubtitle().toString());

        tap("Databases");
        tap("View files...");
        FileBrowseActivity files = startNext(activity, FileBrowseActivity.class);
        assertEquals("org.fake.app", files.getSupportActionBar().getSubtitle().toString());
    }
}
