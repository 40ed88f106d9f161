package com.king.explorer;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.king.explorer.model.DatabaseTableColumn;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DatabaseTableActivity extends baseActivity {

    private String APP_PACKAGE = "";
    private String APP_DATABASE = "";
    private String APP_DATABASE_TABLE = "";

    /**
     * Bound in onCreate; child 0 is the header row from getAppDatabaseTableColumns, and
     * getAppDatabaseTableRows replaces every child after it.
     */
    @Bind(R.id.tableDatabase)
    TableLayout tableDatabase;

    SQLiteDatabase db = null;

    /**
     * Page index for the row query: OFFSET is offsetMultiplier * 20, e.g. 2 gives OFFSET 40 and
     * shows rows 41 to 60; previous keeps it at 0 or above.
     */
    private int offsetMultiplier = 0;

    ArrayList<DatabaseTableColumn> databaseTableColumns = new ArrayList<DatabaseTableColumn>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_database_table);
        ButterKnife.bind(this);

        //Get Bundle
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            APP_PACKAGE = extras.getString(Utils.EXTRA_PACKAGE_NAME);
            APP_DATABASE = extras.getString(Utils.EXTRA_DATABASE_NAME);
            APP_DATABASE_TABLE = extras.getString(Utils.EXTRA_DATABASE_TABLE);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {

                actionBar.setSubtitle(APP_DATABASE + " | " + APP_DATABASE_TABLE);
                actionBar.setDisplayHomeAsUpEnabled(true);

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

        // Must run first: row loading builds its cells and finds the key columns from
        // databaseTableColumns.
        getAppDatabaseTableColumns();
        getAppDatabaseTableRows();
    }

    /**
     * Reads each column's name, declared type and pk position, then adds one header row with a
     * cell per column. An SQLiteException, e.g. from a missing file, is caught and ignored, so no
     * header is added.
     */
    private void getAppDatabaseTableColumns() {
        // Through su, sets the database file and its journal to mode 777 before opening, as the
        // file lies in another app's folder.
        runAsRoot(true);

        String dbPath = Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.DATABASES + "/" + APP_DATABASE;

        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);

            // SQLite answers with one row per column; pk is 0 for columns outside the primary key
            // and otherwise the column's 1-based position within it.
            String selectQuery = "PRAGMA table_info(" + APP_DATABASE_TABLE + ")";

            Cursor c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    DatabaseTableColumn databaseTableColumn = new DatabaseTableColumn();
                    databaseTableColumn.setName(c.getString(c.getColumnIndex("name")));
                    databaseTableColumn.setType(c.getString(c.getColumnIndex("type")));
                    databaseTableColumn.setPk(c.getInt(c.getColumnIndex("pk")));

                    databaseTableColumns.add(databaseTableColumn);
                } while (c.moveToNext());
            }
            c.close();

            db.close();

            TableRow tableHeader = new TableRow(this);

            for (DatabaseTableColumn databaseTableColumn : databaseTableColumns) {

                // Inflated with a null root; addView below needs tvColName to have no parent,
                // which holds when it is the layout's root view, and the same applies to the row
                // cells.
                View headerView = getLayoutInflater().inflate(R.layout.database_table_header_item, null);
                TextView tvColName = headerView.findViewById(R.id.columnName);
                tvColName.setText(databaseTableColumn.getName());

                tableHeader.addView(tvColName);
            }

            tableDatabase.addView(tableHeader);

        } catch (SQLiteException e) {
        }
    }

    /**
     * Rebuilds the rows for the current page: drops the old rows, reads up to 20 at the page's
     * offset and adds a TableRow per result with a cell per known column. An SQLiteException is
     * caught and ignored, leaving the rows added so far.
     */
    private void getAppDatabaseTableRows() {
        runAsRoot(true);

        // Keeps the header at child 0; e.g. a header plus 20 rows gives childCount 21, and
        // removeViews(1, 20) drops all 20.
        int childCount = tableDatabase.getChildCount();

        //remove all table rows except the header
        if (childCount > 1) {
            tableDatabase.removeViews(1, childCount - 1);
        }

        final String dbPath = Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.DATABASES + "/" + APP_DATABASE;

        // dtcPK1 and dtcPK2 are the first and second primary key columns, each null when the key
        // has fewer; a table with no declared key gives both null, so no cell gets an edit
        // handler.
        final DatabaseTableColumn dtcPK1 = getPrimairyKey(1);
        final DatabaseTableColumn dtcPK2 = getPrimairyKey(2);

        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);

            // e.g. offsetMultiplier 3 gives OFFSET 60, rows 61 to 80; past the last page the
            // cursor is empty and only the header remains.
            String selectQuery = "SELECT * FROM " + APP_DATABASE_TABLE + " LIMIT 20 OFFSET " + (offsetMultiplier * 20);

            Cursor c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    TableRow tableRow = new TableRow(this);

                    //Column data
                    for (final DatabaseTableColumn databaseTableColumn : databaseTableColumns) {

                        View rowView = getLayoutInflater().inflate(R.layout.database_table_row_item, null);
                        final TextView tvRowValue = rowView.findViewById(R.id.rowValue);

                        // Values are read by column name; getString gives null for SQL NULL, which
                        // the TextView shows as empty text.
                        tvRowValue.setText(c.getString(c.getColumnIndex(databaseTableColumn.getName())));
                        // Tags copy this cell's value and the row's key values onto the view,
                        // since the click handler runs after the cursor is closed; a missing key
                        // column is tagged with an empty string.
                        tvRowValue.setTag(R.string.column_name, (databaseTableColumn != null) ? c.getString(c.getColumnIndex(databaseTableColumn.getName())) : "");
                        tvRowValue.setTag(R.string.column_pk_1, (dtcPK1 != null) ? c.getString(c.getColumnIndex(dtcPK1.getName())) : "");
                        tvRowValue.setTag(R.string.column_pk_2, (dtcPK2 != null) ? c.getString(c.getColumnIndex(dtcPK2.getName())) : "");


                        //Only non-primary-key columns are editable, and only where a primary key finds the row
                        if (databaseTableColumn.getPk() == 0 && dtcPK1 != null) {
                            tvRowValue.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(final View v) {

                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DatabaseTableActivity.this);
                                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_key, null);
                                    dialogBuilder.setView(dialogView);

                                    TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                                    TextView tvType = dialogView.findViewById(R.id.tvType);

                                    tvType.setText(databaseTableColumn.getType());
                                    tvTitle.setText("Edit " + databaseTableColumn.getName());

                                    final EditText etValue = dialogView.findViewById(R.id.etValue);
                                    etValue.setText((String) v.getTag(R.string.column_name));

                                    dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            runAsRoot(true);

                                            // Only the edited column is set; the value is bound as
                                            // a string and SQLite's column affinity decides how it
                                            // is stored.
                                            ContentValues data = new ContentValues();

                                            //Values to update
                                            data.put(databaseTableColumn.getName(), etValue.getText().toString());


                                            //Where to update
                                            StringBuilder where = new StringBuilder("");


                                            // e.g. key (id) gives 'id=?' with args ["7"]; key (a,
                                            // b) gives 'a=? AND b=?' with both tagged values, so
                                            // only rows matching the clicked row's key change.
                                            ArrayList<String> whereArgs = new ArrayList<String>();
                                            where.append(dtcPK1.getName() + "=?");
                                            whereArgs.add((String) v.getTag(R.string.column_pk_1));

                                            if (dtcPK2 != null) {
                                                where.append(" AND " + dtcPK2.getName() + "=?");
                                                whereArgs.add((String) v.getTag(R.string.column_pk_2));
                                            }

                                            //The database was closed after loading the rows
                                            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
                                            db.update(APP_DATABASE_TABLE, data, where.toString(), whereArgs.toArray(new String[0]));
                                            db.close();

                                            getAppDatabaseTableRows();
                                        }

                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //Do nothing
                                        }
                                    });

                                    AlertDialog alertDialog = dialogBuilder.create();
                                    alertDialog.show();
                                }
                            });
                        }

                        tableRow.addView(tvRowValue);
                    }
                    tableDatabase.addView(tableRow);
                } while (c.moveToNext());
            }
            c.close();

            db.close();

        } catch (SQLiteException e) {
        }
    }

    /**
     * Returns the column whose pk equals the given position, or null; e.g. with id (pk 1) and name
     * (pk 0), 1 gives id and 2 gives null. If several match, the last one wins.
     */
    private DatabaseTableColumn getPrimairyKey(int pk) {
        DatabaseTableColumn dtcPK = null;

        for (DatabaseTableColumn databaseTableColumn : databaseTableColumns) {
            if (databaseTableColumn.getPk() == pk) {
                dtcPK = databaseTableColumn;
            }
        }

        return dtcPK;
    }

    /**
     * Through a su shell, sets the database file and its -journal file to 777 when open is true,
     * else to 660 and 600. The commands go to su's standard input and waitFor blocks until it
     * exits, so the modes are set before the caller goes on; an IOException or interruption is
     * only printed.
     */
    public void runAsRoot(boolean open) {
        String dbPath = Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.DATABASES + "/" + APP_DATABASE;
        String dbJounalPath = Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.DATABASES + "/" + APP_DATABASE + "-journal";

        String[] cmds = {dbPath, dbJounalPath};

        try {
            Process p = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(p.getOutputStream());

            os.writeBytes(
                    "chmod" +
                            (open ? " 777 " : " 660 ") +
                            shellQuote(cmds[0]) + "\n"
            );
            os.writeBytes(
                    "chmod" +
                            (open ? " 777 " : " 600 ") +
                            shellQuote(cmds[1]) + "\n"
            );
            os.writeBytes("exit\n");
            os.writeBytes("exit\n");
            os.flush();

            p.waitFor();

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps value in single quotes for the shell and turns each embedded quote into '\''; e.g.
     * it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    protected void onStop() {
        super.onStop();
        runAsRoot(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_database_table, menu);
        return true;
    }

    /**
     * Previous lowers the page, e.g. 0 becomes -1 and is clamped back to 0; next raises it with no
     * upper bound. Both reload rows, then still pass the item to super, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return handled;
            case R.id.action_previous:
                offsetMultiplier--;
                if (offsetMultiplier < 1) {
                    offsetMultiplier = 0;
                }
                getAppDatabaseTableRows();
                break;
            case R.id.action_next:
                offsetMultiplier++;
                getAppDatabaseTableRows();
                break;
            default:
                break;
        }

        handled = super.onOptionsItemSelected(item);
        return handled;
    }
}
