/*
 * Lists the tables of one SQLite database that belongs to another app, taking the package and
 * database names as extras, and opens a table viewer when a table is tapped. onCreate first runs a
 * root shell to widen the permissions on the database file and its -journal file. It then opens
 * the file directly, reads the table names from sqlite_master into the list and closes it. onStop
 * runs the shell again to narrow those permissions. Opening depends on runAsRoot having finished,
 * which its waitFor ensures.
 */
package com.king.explorer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DatabaseActivity extends baseActivity {
    @Bind(R.id.lvDatabaseTables)
    ListView lvDatabaseTables;

    private String APP_PACKAGE = "";
    private String APP_DATABASE = "";

    ArrayAdapter<String> databaseTableAdapter;
    /**
     * Filled once in onCreate and backing databaseTableAdapter; it stays empty if the database
     * cannot be opened or queried.
     */
    ArrayList<String> databaseTables = new ArrayList<>();

    SQLiteDatabase db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_database);

        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            APP_PACKAGE = extras.getString(Utils.EXTRA_PACKAGE_NAME);
            APP_DATABASE = extras.getString(Utils.EXTRA_DATABASE_NAME);
            // set the title and icon
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setSubtitle(APP_DATABASE);
                try {
                    actionBar.setIcon(Utils.appLogoResize(this, getPackageManager().getApplicationIcon(APP_PACKAGE)));
                    actionBar.setTitle(getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(APP_PACKAGE, 0)));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            finish();
        }

        // Must come before openDatabase so the file under the other app's data folder has the
        // opened mode when this process opens it.
        runAsRoot(true);

        String dbPath = Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.DATABASES + "/" + APP_DATABASE;

        try {
            // The database stays open only long enough to read the table names; the table screen
            // gets names through extras, not this handle.
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            // sqlite_master holds one row per schema object, so filtering on type='table' leaves
            // out indexes, views and triggers.
            String selectQuery = "SELECT name FROM sqlite_master WHERE type='table'";

            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                // moveToFirst returns false for a database with no tables, so the loop is skipped
                // and the list stays empty.
                if (cursor.moveToFirst()) {
                    do {
                        databaseTables.add(cursor.getString(cursor.getColumnIndex("name")));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            db.close();
        } catch (SQLiteException se) {
        }

        databaseTableAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item_1, databaseTables);
        lvDatabaseTables.setAdapter(databaseTableAdapter);

        lvDatabaseTables.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DatabaseActivity.this, DatabaseTableActivity.class);
                intent.putExtra(Utils.EXTRA_PACKAGE_NAME, APP_PACKAGE);
                intent.putExtra(Utils.EXTRA_DATABASE_NAME, APP_DATABASE);
                // The table name comes from the adapter at the tapped position, which follows the
                // order of databaseTables.
                intent.putExtra(Utils.EXTRA_DATABASE_TABLE, databaseTableAdapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Sets the modes of the database file and its -journal file through a root shell. Both get 777
     * when open is true; otherwise the database gets 660 and the journal 600. Paths are
     * single-quoted, and each embedded quote is rewritten as '\''.
     */
    public void runAsRoot(boolean open) {
        String cmds[] = {Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.DATABASES + "/" + APP_DATABASE,
                Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.DATABASES + "/" + APP_DATABASE + "-journal"};

        try {
            Process p = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            // quote the paths so the shell treats each as a single argument
            os.writeBytes("chmod" + (open ? " 777 " : " 660 ") + "'" + cmds[0].replace("'", "'\\''") + "'" + "\n");
            os.writeBytes("chmod" + (open ? " 777 " : " 600 ") + "'" + cmds[1].replace("'", "'\\''") + "'" + "\n");

            // close su with exit commands
            os.writeBytes("exit\n");
            os.writeBytes("exit\n");
            os.flush();

            // Waits for the shell so the mode change is done before onCreate goes on to open the
            // database.
            p.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Restores the tighter modes each time the activity stops.
        runAsRoot(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                retVal = true;
                break;
            }
            default: {
                retVal = super.onOptionsItemSelected(item);
                break;
            }
        }

        return retVal;
    }
}
