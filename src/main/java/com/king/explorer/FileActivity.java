/*
 * Shows the text of one file in an app's data folder, named by the package and file-path extras.
 * onCreate sets the action bar's icon, title and subtitle from the package and file name. It then
 * calls runAsRoot(true), which sets the file to mode 664 through su, and reads the file line by
 * line into tvContent. onStop calls runAsRoot(false), which sets the mode to 660. runAsRoot waits
 * for the su shell to exit, so the mode change is finished before the read starts.
 */
package com.king.explorer;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Shows the text of one file of an app's data folder.
 */
public class FileActivity extends baseActivity {

    private String APP_PACKAGE = "";
    private String APP_FILE = "";

    TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file);
        tvContent = findViewById(R.id.tvContent);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            APP_PACKAGE = extras.getString(Utils.EXTRA_PACKAGE_NAME);
            APP_FILE = extras.getString(Utils.EXTRA_FILE_PATH);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setSubtitle(new File(APP_FILE).getName());
                try {
                    // A package that is not installed throws NameNotFoundException, which skips
                    // both the icon and the title but keeps the subtitle already set.
                    actionBar.setIcon(Utils.appLogoResize(this, getPackageManager().getApplicationIcon(APP_PACKAGE)));
                    actionBar.setTitle(getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(APP_PACKAGE, 0)));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            finish();
        }

        runAsRoot(true);

        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(APP_FILE));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a '\n' back, so "a\nb\n" reads back unchanged, while a file whose
                // last line has no newline gains one.
                text.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            // On a read failure the view shows whatever lines were read before it, or nothing if
            // the file could not be opened.
            e.printStackTrace();
        }
        tvContent.setText(text);
    }

    public void runAsRoot(boolean open) {
        try {
            Process p = Runtime.getRuntime().exec("su");

            // The commands go to the su shell's standard input, and a quote inside the path is
            // sent as '\'', so the path a'b goes out as 'a'\''b'.
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            // quote the path so the shell treats it as a single argument
            os.writeBytes("chmod" + (open ? " 664 " : " 660 ") + "'" + APP_FILE.replace("'", "'\\''") + "'" + "\n");

            // close su with exit commands
            os.writeBytes("exit\n");
            os.writeBytes("exit\n");
            os.flush();

            // Blocks until the shell exits, so the new mode is in place once this returns.
            p.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        runAsRoot(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
