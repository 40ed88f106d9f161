/*
 * Lists the entries of another app's data folder and lets the user walk into subfolders or open a
 * file in FileActivity. DIRECTORIES is a stack of folder names below data/<package> in the data
 * directory, and getDirectoryPath joins it into the relative path that every listing and click
 * uses. Each listing runs in GetFiles on a worker thread, which opens the shared-prefs, databases
 * and current folders through su, lists and sorts the entries, then hands them to the adapter on
 * the main thread. Back and the previous item pop one name and list again; onStop closes the
 * folder modes.
 */
package com.king.explorer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.king.explorer.adapter.FileArrayAdapter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileBrowseActivity extends baseActivity {

    @Bind(R.id.pbLoading)
    ProgressBar pbLoading;
    @Bind(R.id.lvFiles)
    ListView lvFiles;
    @Bind(R.id.tvEmpty)
    TextView tvEmpty;

    List<File> files = new ArrayList<File>();
    FileArrayAdapter fileArrayAdapter;

    private String APP_PACKAGE = "";

    /**
     * Folder names below the package folder, outermost first; being a CopyOnWriteArrayList, it can
     * be iterated by GetFiles on a worker thread while the main thread pushes and pops names.
     */
    private List<String> DIRECTORIES = new CopyOnWriteArrayList<String>();

    private boolean fileNavigationMenuItemVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browse_file);
        ButterKnife.bind(this);

        //Get Bundle
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            APP_PACKAGE = extras.getString(Utils.EXTRA_PACKAGE_NAME);

            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setSubtitle(APP_PACKAGE);

                try {
                    //Set logo and title app
                    actionBar.setIcon(Utils.appLogoResize(this, getPackageManager().getApplicationIcon(APP_PACKAGE)));
                    actionBar.setTitle(getPackageManager().getApplicationLabel(
                            getPackageManager().getApplicationInfo(APP_PACKAGE, 0)
                    ));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

        } else {
            finish();
        }

        fileArrayAdapter = new FileArrayAdapter(this, files);
        lvFiles.setAdapter(fileArrayAdapter);
        lvFiles.setEmptyView(tvEmpty);

        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rebuilt from the current path and the entry's name; e.g. DIRECTORIES [files,
                // cache] and entry a.txt give <data>/data/<package>/files/cache/a.txt. A directory
                // pushes its name and lists again, anything else opens in FileActivity.
                File file = new File(
                        Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + getDirectoryPath() +
                                "/" + files.get(position).getName()
                );

                if (file.isDirectory()) {
                    DIRECTORIES.add(file.getName());

                    fileNavigationMenuItemVisible = true;
                    invalidateOptionsMenu();

                    GetFiles getFiles = new GetFiles();
                    getFiles.execute();
                } else {
                    Intent i = new Intent(getApplicationContext(), FileActivity.class);
                    i.putExtra(Utils.EXTRA_PACKAGE_NAME, APP_PACKAGE);
                    i.putExtra(
                            Utils.EXTRA_FILE_PATH,
                            Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + getDirectoryPath() + "/" + file.getName()
                    );
                    startActivity(i);
                }
            }
        });

        GetFiles getFiles = new GetFiles();
        getFiles.execute();
    }


    /**
     * Through su, sets the package's shared-prefs and databases folders to 755 when open, letting
     * others list and enter them, or to 751, letting others enter but not list. Waits for su to
     * exit; failures are printed and ignored.
     */
    public void runAsRoot(boolean open) {
        String sharedPrefsPath = Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.SHARED_PREFS;
        String dbPath = Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.DATABASES;

        String[] cmds = {sharedPrefsPath, dbPath};

        try {
            Process p = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(p.getOutputStream());

            for (String cmd : cmds) {
                os.writeBytes(
                        "chmod" +
                                (open ? " 755 " : " 751 ") +
                                shellQuote(cmd) + "\n"
                );
            }

            os.writeBytes("exit\n");
            os.writeBytes("exit\n");
            os.flush();

            p.waitFor();

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same su chmod for the current folder only, e.g. the package folder itself when DIRECTORIES
     * is empty.
     */
    public void viewDirectory(boolean open) {

        String directory = Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + getDirectoryPath();

        try {
            Process p = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(p.getOutputStream());

            os.writeBytes(
                    "chmod" +
                            (open ? " 755 " : " 751 ") +
                            shellQuote(directory) + "\n"
            );

            os.writeBytes("exit\n");
            os.writeBytes("exit\n");
            os.flush();

            p.waitFor();

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }

    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * e.g. [files, cache] gives /files/cache and an empty stack gives an empty string, so callers
     * append it straight after the package name.
     */
    private String getDirectoryPath() {
        StringBuilder path = new StringBuilder();

        for (String dir : DIRECTORIES) {
            path.append("/").append(dir);
        }

        return path.toString();
    }

    /**
     * Runs the su calls on AsyncTask's shared executor, since each waits for the shell to exit;
     * the folder closed is the one current when the task runs.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                runAsRoot(false);
                viewDirectory(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.browse_folder, menu);
        return true;
    }

    /**
     * Shows the previous item only inside a subfolder; onResume and folder changes call
     * invalidateOptionsMenu to rerun this.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem action_previous = menu.findItem(R.id.ic_previous);
        action_previous.setVisible(fileNavigationMenuItemVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home goes through onBackPressed, so it also leaves one folder before closing the activity.
     * Previous does nothing at the package root; leaving the last subfolder hides it and restores
     * the package subtitle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.ic_previous:
                if (DIRECTORIES.size() > 0) {
                    DIRECTORIES.remove(DIRECTORIES.size() - 1);
                    if (DIRECTORIES.size() == 0) {
                        fileNavigationMenuItemVisible = false;
                        invalidateOptionsMenu();
                        getSupportActionBar().setSubtitle(APP_PACKAGE);
                    }

                    GetFiles getFiles = new GetFiles();
                    getFiles.execute();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Walks up one folder per press and finishes only from the package root.
     */
    @Override
    public void onBackPressed() {
        if (DIRECTORIES.size() > 0) {
            DIRECTORIES.remove(DIRECTORIES.size() - 1);
            if (DIRECTORIES.size() == 0) {
                fileNavigationMenuItemVisible = false;
                invalidateOptionsMenu();
                getSupportActionBar().setSubtitle(APP_PACKAGE);
            }

            GetFiles getFiles = new GetFiles();
            getFiles.execute();
        } else {
            finish();
        }
    }

    /**
     * onPreExecute swaps the list for the progress bar, doInBackground opens the modes, lists and
     * sorts the current folder off the main thread, and onPostExecute stores the result and shows
     * it.
     */
    public class GetFiles extends AsyncTask<Void, Void, List<File>> {

        @Override
        protected void onPreExecute() {
            pbLoading.setVisibility(View.VISIBLE);
            lvFiles.setVisibility(View.GONE);
        }

        @Override
        protected List<File> doInBackground(Void... params) {
            List<File> fileList = new ArrayList<File>();

            String filePath = Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + getDirectoryPath();

            // Listing a folder needs read permission on it, which 751 lacks for others, so the
            // folders are set to 755 first.
            runAsRoot(true);
            viewDirectory(true);

            try {
                File f = new File(filePath);
                // listFiles returns null when the folder cannot be read; the loop then throws, the
                // catch leaves fileList empty and tvEmpty is shown.
                File[] fList = f.listFiles();

                for (File file : fList) {
                    if (file.exists()) {
                        fileList.add(file);
                    }
                }

            } catch (Exception e) {
            }
            // Only the current folder goes back to 751 here; the shared-prefs and databases
            // folders stay 755 until onStop.
            viewDirectory(false);

            // Two stable sorts: by name, then folders before files, so each group keeps name
            // order; e.g. b.txt, c/, a.txt, a/ becomes a/, c/, a.txt, b.txt.
            Collections.sort(fileList, new SortFileName());
            Collections.sort(fileList, new SortFolder());

            return fileList;
        }

        @Override
        protected void onPostExecute(List<File> fileList) {
            super.onPostExecute(fileList);
            // files is replaced, not changed in place, so clicks index the new list.
            files = fileList;

            pbLoading.setVisibility(View.GONE);
            lvFiles.setVisibility(View.VISIBLE);

            fileArrayAdapter.swapFiles(files);

        }
    }

    public class SortFolder implements Comparator<File> {

        @Override
        public int compare(File f1, File f2) {
            if (f1.isDirectory() == f2.isDirectory()) {
                return 0;
            } else if (f1.isDirectory() && !f2.isDirectory()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * String.compareTo orders by UTF-16 code units, so Zeta sorts before alpha.
     */
    public class SortFileName implements Comparator<File> {

        @Override
        public int compare(File f1, File f2) {
            return f1.getName().compareTo(f2.getName());
        }
    }
}
