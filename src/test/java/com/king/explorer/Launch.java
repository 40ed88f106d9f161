package com.king.explorer;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts Explorer as a phone's launcher would and prints what its first screen shows.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.king.explorer");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();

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
