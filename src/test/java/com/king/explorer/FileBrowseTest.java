/*
 * Tests browsing an app's data folder. The setup adds a subfolder holding one text file, an empty
 * cache folder and two files at the top level. The tests check folders-first name order, entering
 * folders and going back up by the previous item or the back key, opening a file, and the
 * permissions left on a folder after browsing.
 */
package com.king.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileBrowseTest extends PhoneCase {

    FileBrowseActivity activity;

    @Before
    public void browseFakeApp() throws Exception {
        installApp("org.files.app", "Files", ShadowSystem.currentTimeMillis(), 0);
        File dir = appDir("org.files.app");
        write(new File(dir, "files/readme.txt"), "first line\nsecond line\n");
        write(new File(dir, "b.log"), "log");
        write(new File(dir, "a.txt"), "a");
        new File(dir, "cache").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowseActivity.class)
                .putExtra(Utils.EXTRA_PACKAGE_NAME, "org.files.app");
        activity = Robolectric.buildActivity(FileBrowseActivity.class, intent).setup().get();
        // Lets queued work finish before the list is read.
        idle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.lvFiles.getChildCount(); i++) {
            // Only children laid out on screen are read.
            names.add(((TextView) activity.lvFiles.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private void tap(String name) {
        int position = names().indexOf(name);
        activity.lvFiles.performItemClick(activity.lvFiles.getChildAt(position), position, position);
        idle();
    }

    private boolean previousShown() {
        // A fresh menu is created and prepared on each call, so the visibility reflects the folder
        // shown at that moment.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.ic_previous).isVisible();
    }

    @Test
    public void foldersFirstThenByNameAndGoingInAndUp() {
        // Folders come first and each group is sorted by name, so cache and files come before
        // a.txt and b.log.
        assertEquals(Arrays.asList("cache", "files", "a.txt", "b.log"), names());
        assertFalse(previousShown());

        tap("files");
        assertEquals(Arrays.asList("readme.txt"), names());
        assertTrue(previousShown());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ic_previous));
        idle();
        assertEquals(Arrays.asList("cache", "files", "a.txt", "b.log"), names());
        assertFalse(previousShown());

        tap("cache");
        // An empty folder shows tvEmpty instead of rows, and going back to the top hides it again.
        assertEquals(View.VISIBLE, activity.tvEmpty.getVisibility());
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, activity.tvEmpty.getVisibility());
        assertEquals(4, names().size());
    }

    @Test
    public void tappedFileShowsItsText() {
        tap("files");
        tap("readme.txt");
        FileActivity file = startNext(activity, FileActivity.class);
        // The text matches the file exactly, trailing newline included.
        assertEquals("first line\nsecond line\n", file.tvContent.getText().toString());
        assertEquals("readme.txt", file.getSupportActionBar().getSubtitle().toString());
        // The title is the app label given to installApp, not the package name.
        assertEquals("Files", file.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void browsingLeavesNoFolderWorldWritable() throws Exception {
        File prefsDir = new File(Environment.getDataDirectory(), "data/org.files.app/shared_prefs");
        // mkdir must create the folder here, so its permissions are set by this test before any
        // browsing runs.
        assertTrue(prefsDir.mkdir());
        tap("files");
        assertFalse(Files.getPosixFilePermissions(prefsDir.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }
}
