/*
 * Starts the activity that the package manager returns as the app's launcher entry, loading its
 * class by the intent's component name. It then prints the action bar title and the name, package
 * and install time of each visible row of lvApps.
 */
package com.king.explorer;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts Explorer as a phone's launcher would and prints what its first screen shows.
 * Run it with: mvn -q test -Dtest=Launch
 */
public class Launch extends PhoneCase {

    @Test
    public void start() throws ClassNotFoundException {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.king.explorer");
        // asSubclass throws ClassCastException if the launcher class is not an AppCompatActivity.
        Class<? extends AppCompatActivity> screen = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(AppCompatActivity.class);
        AppCompatActivity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // Lets queued work run before the rows are read.
        idle();

        System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
        ListView lvApps = (ListView) activity.findViewById(R.id.lvApps);
        for (int i = 0; i < lvApps.getChildCount(); i++) {
            View row = lvApps.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.tvName)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvPackage)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvInstalled)).getText());
        }
    }
}
