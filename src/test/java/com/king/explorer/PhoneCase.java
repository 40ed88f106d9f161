/*
 * Base class for the Robolectric tests, faking the parts of a phone the app reads. Tests use it to
 * register apps with the shadow package manager, make fresh data folders under the data directory
 * and write files into them. They then open screens and step the main looper. Before each test it
 * makes AsyncTask background work run inline, so after execute only the main looper has to be
 * drained, by idle or by waitFor's polling. startNext follows the intent one screen started into
 * the next screen, extras included.
 */
package com.king.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/**
 * The phone the tests run on: apps installed through Robolectric, their data folders under
 * ANDROID_DATA, and the app's screens started as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneCase {

    @Before
    public void runTasksInTurn() {
        // AsyncTask work runs when execute() is called; onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /**
     * The label goes in nonLocalizedLabel so loading the label returns it without string
     * resources. The flags end up in ApplicationInfo.flags, and a plain blue drawable gives icon
     * lookups something to return.
     */
    static void installApp(String packageName, String label, long firstInstallTime, int flags) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.firstInstallTime = firstInstallTime;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = flags;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(packageInfo);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
    }

    /**
     * A new, empty data folder for the app.
     */
    static File appDir(String packageName) {
        // Deleting first matters because mkdirs returns false for a folder that already exists.
        // Without it the assertion would fail on a second use, and old files would remain.
        File dir = new File(Environment.getDataDirectory(), "data/" + packageName);
        delete(dir);
        assertTrue(dir.mkdirs());
        return dir;
    }

    /**
     * Children go first because File.delete does not remove a non-empty directory. listFiles gives
     * null for a plain file or a missing path, which ends the recursion; failed deletes are
     * ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static File write(File file, String text) throws IOException {
        // Missing parent folders are created so callers can name nested paths such as a
        // shared_prefs file. Existing content is replaced.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    static String read(File file) throws IOException {
        // Reads the whole file at once and decodes it as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void idle() {
        // Runs the tasks already due on the main looper; unlike idleMainLooper with a duration, it
        // does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; list filters answer from their own thread.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds in all. Each turn idles
        // the main looper so results posted from another thread get delivered, and the final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Starts the screen that the given one asked for, as the phone would.
     */
    static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // can be followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the same intent hands over its extras, as a real launch would.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Searches the view tree depth-first and returns the first SearchView met, or null if there is
     * none.
     */
    static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
