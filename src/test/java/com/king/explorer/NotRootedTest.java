/*
 * Robolectric tests for the dialog MainActivity shows on a device that is not rooted, where a
 * neutral help button is paid for with Tapjoy points. The class-level shadow makes Utils.isRooted
 * return false, and each test opens the dialog from the not-rooted panel through openDialog.
 * Points are written into the Tapjoy class's private static balance by reflection and read back
 * the same way. The @After hook zeroes that balance because the static value outlives a single
 * test. The last test swaps in a Tapjoy.connect that never calls back, which leads to the timeout
 * path.
 */
package com.king.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.Hashtable;

@Config(shadows = NotRootedTest.ShadowUtilsNotRooted.class)
public class NotRootedTest extends PhoneCase {

    /**
     * Gives every test in this class the not-rooted branch.
     */
    @Implements(Utils.class)
    public static class ShadowUtilsNotRooted {
        @Implementation
        public static boolean isRooted() {
            return false;
        }
    }

    /**
     * Its connect has an empty body, so the listener gets neither success nor failure and the
     * dialog is left waiting; only givesUpAfterFifteenSecondsWithoutTapjoy installs it.
     */
    @Implements(Tapjoy.class)
    public static class ShadowTapjoyUnreachable {
        @Implementation
        public static void connect(android.content.Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        }
    }

    // the stand-in's balance, which only test code may set
    private static Field balance() throws Exception {
        // getDeclaredField finds the private field, and setAccessible lets the test read and write
        // it.
        Field balance = Tapjoy.class.getDeclaredField("balance");
        balance.setAccessible(true);
        return balance;
    }

    private static void setBalance(int points) throws Exception {
        // The null receiver works because the field is static.
        balance().setInt(null, points);
    }

    @After
    public void unpaid() throws Exception {
        // Runs after each test so points set by one test do not leak into the next, whatever order
        // JUnit picks.
        setBalance(0);
    }

    /**
     * Asserts the not-rooted panel is showing and clicks its text. It then idles the main looper
     * for one second so work posted by the click runs before the latest dialog is fetched.
     */
    private AlertDialog openDialog(MainActivity activity) {
        assertEquals(View.VISIBLE, activity.llNoRoot.getVisibility());
        activity.tvRootDialog.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void helpIsLockedWithoutPoints() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openDialog(activity);

        // With 0 points the dialog has nothing to load: the spinner is hidden, the message and
        // positive button are shown, and help is disabled.
        assertEquals(View.GONE, dialog.findViewById(R.id.pbLoading).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvMessage).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        Button help = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(help.isEnabled());
        // The label shows the points held out of the 10 that help costs.
        assertEquals("Root help (0/10)", help.getText().toString());
    }

    @Test
    public void pointsUnlockHelpWhichSpendsThemAndSearches() throws Exception {
        // Worked numbers: 25 points shows 10/10 because the count is capped at the cost. The first
        // click spends 10, leaving 15, and a second leaves 5. Since 5 is below 10, help locks and
        // reads 5/10.
        setBalance(25);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openDialog(activity);

        Button help = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(help.isEnabled());
        assertEquals("Root help (10/10)", help.getText().toString());

        help.performClick();
        // Drains the main looper so the spend callback and the browser start have both happened
        // before the checks.
        idle();
        assertEquals(15, balance().getInt(null));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The help click opens a web search about rooting through an ACTION_VIEW intent.
        assertTrue(browser.getData().toString().startsWith("http://lmgtfy.com/?q=root"));

        // 15 points pay once more; the 5 left lock help again
        openDialog(activity).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(5, balance().getInt(null));
        help = openDialog(activity).getButton(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(help.isEnabled());
        assertEquals("Root help (5/10)", help.getText().toString());
    }

    @Test
    @Config(shadows = {ShadowUtilsNotRooted.class, ShadowTapjoyUnreachable.class}, instrumentedPackages = "com.king.explorer")
    public void givesUpAfterFifteenSecondsWithoutTapjoy() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openDialog(activity);
        // With connect never answering, the dialog stays in its loading state with the positive
        // button hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pbLoading).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        // openDialog already idled 1 second, so this checks at 14 seconds that no toast is up yet.
        // The next 2 seconds, 16 in all, must bring the failure toast, so the cutoff lies in
        // between.
        ShadowLooper.idleMainLooper(13, TimeUnit.SECONDS);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.device_not_rooted_failed), ShadowToast.getTextOfLatestToast());
    }
}
