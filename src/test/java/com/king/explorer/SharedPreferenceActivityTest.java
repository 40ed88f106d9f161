/*
 * Tests SharedPreferenceActivity on a real XML file in a fake app's data folder. Before each test
 * the app is installed, settings.xml is written with one string, one int and one boolean entry,
 * and the screen is opened on it through its two extras. rows turns the list's child views into
 * "key type value" strings, and tap clicks a row and returns the dialog it opens. save presses the
 * dialog's positive button and drains the main looper, so checks can run against both the list and
 * the file on disk.
 */
package com.king.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreferenceActivityTest extends PhoneCase {

    /**
     * The preferences file written before each test; tests read it back to see what was saved.
     */
    File prefs;
    SharedPreferenceActivity activity;

    @Before
    public void openPrefsFile() throws Exception {
        // The install time comes from Robolectric's clock.
        installApp("org.prefs.app", "Prefs", ShadowSystem.currentTimeMillis(), 0);
        prefs = write(new File(appDir("org.prefs.app"), "shared_prefs/settings.xml"),
                "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                        + "    <string name=\"user_name\">alice</string>\n"
                        + "    <int name=\"launch_count\" value=\"3\" />\n"
                        + "    <boolean name=\"dark_mode\" value=\"false\" />\n</map>\n");
        open();
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharedPreferenceActivity.class)
                .putExtra(Utils.EXTRA_PACKAGE_NAME, "org.prefs.app")
                .putExtra(Utils.EXTRA_PREFERENCE_NAME, "settings.xml");
        activity = Robolectric.buildActivity(SharedPreferenceActivity.class, intent).setup().get();
        // Lets whatever the screen posts to the main looper reach the list before rows reads it.
        idle();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Only views attached to the list are counted; the three-entry file yields all three rows.
        for (int i = 0; i < activity.lvSharedPreference.getChildCount(); i++) {
            View row = activity.lvSharedPreference.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvKey)).getText() + " " + ((TextView) row.findViewById(R.id.tvType)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tvValue)).getText());
        }
        return rows;
    }

    private AlertDialog tap(int position) {
        // The row's position doubles as its id.
        activity.lvSharedPreference.performItemClick(activity.lvSharedPreference.getChildAt(position), position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void save(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsEachEntryAndFiltersByKey() throws Exception {
        assertEquals(Arrays.asList("user_name string alice", "launch_count int 3", "dark_mode boolean false"), rows());

        // The upper-case query still matches launch_count, so the filter ignores case. Because the
        // filter answers on its own thread, waitFor polls until the list shrinks to that row.
        searchView(activity.getWindow().getDecorView()).setQuery("COUNT", false);
        waitFor(() -> rows().equals(Arrays.asList("launch_count int 3")));
    }

    @Test
    public void editsAreWrittenToTheFile() throws Exception {
        AlertDialog dialog = tap(0);
        ((EditText) dialog.findViewById(R.id.etValue)).setText("bob");
        save(dialog);
        assertTrue(read(prefs).contains("<string name=\"user_name\">bob</string>"));
        assertEquals("user_name string bob", rows().get(0));

        dialog = tap(1);
        // An int entry gets a number-only input field.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) dialog.findViewById(R.id.etValue)).getInputType());
        ((EditText) dialog.findViewById(R.id.etValue)).setText("42");
        save(dialog);
        // The saved line lacks the space before "/>" found in the file written by setup, which
        // shows the file is written anew rather than patched.
        assertTrue(read(prefs).contains("<int name=\"launch_count\" value=\"42\"/>"));

        dialog = tap(2);
        // A boolean entry hides the text field and is edited through the switch.
        assertEquals(View.GONE, dialog.findViewById(R.id.etValue).getVisibility());
        ((Switch) dialog.findViewById(R.id.scBoolean)).setChecked(true);
        save(dialog);
        assertTrue(read(prefs).contains("<boolean name=\"dark_mode\" value=\"true\"/>"));
        assertEquals(Arrays.asList("user_name string bob", "launch_count int 42", "dark_mode boolean true"), rows());
    }

    @Test
    public void aSaveThatFailsIsShownAndTheFileKept() throws Exception {
        // The file stops before the closing map tag, yet the screen still lists its one entry.
        String cutOff = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <int name=\"launch_count\" value=\"3\" />\n";
        write(prefs, cutOff);
        open();
        assertEquals(Arrays.asList("launch_count int 3"), rows());

        AlertDialog dialog = tap(0);
        ((EditText) dialog.findViewById(R.id.etValue)).setText("4");
        save(dialog);
        // The failed save leaves the file byte for byte as it was and names the key in a toast.
        assertEquals(cutOff, read(prefs));
        assertEquals("Could not save launch_count", ShadowToast.getTextOfLatestToast());
    }
}
