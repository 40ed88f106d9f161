/*
 * Tests browsing and editing an app's SQLite database. The setup writes three tables: note, with
 * 25 rows keyed by an integer id; tag, keyed by text, with one NULL cell; and log, with no primary
 * key. Each test opens a table through the tables screen, then reads or taps cells of its
 * TableLayout, where row 0 holds the column names.
 */
package com.king.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;

public class DatabaseTest extends PhoneCase {

    File dbFile;

    @Before
    public void makeDatabase() throws Exception {
        installApp("org.db.app", "Db", ShadowSystem.currentTimeMillis(), 0);
        dbFile = new File(appDir("org.db.app"), "databases/notes.db");
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        db.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY, title TEXT)");
        for (int i = 1; i <= 25; i++) {
            // The ids run from 1 to 25, so pages of 20 rows split them into 20 and 5.
            db.execSQL("INSERT INTO note (id, title) VALUES (?, ?)", new Object[]{i, "note " + i});
        }
        db.execSQL("CREATE TABLE tag (name TEXT PRIMARY KEY, note TEXT)");
        db.execSQL("INSERT INTO tag (name, note) VALUES ('a', 'first'), ('b', NULL)");
        db.execSQL("CREATE TABLE log (msg TEXT)");
        db.execSQL("INSERT INTO log (msg) VALUES ('hello')");
        db.close();
    }

    private DatabaseTableActivity openTable(String table) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DatabaseActivity.class)
                .putExtra(Utils.EXTRA_PACKAGE_NAME, "org.db.app")
                .putExtra(Utils.EXTRA_DATABASE_NAME, "notes.db");
        DatabaseActivity tables = Robolectric.buildActivity(DatabaseActivity.class, intent).setup().get();
        // The table's index in databaseTables is its position in the tables list, so this click
        // opens that table.
        int position = tables.databaseTables.indexOf(table);
        tables.lvDatabaseTables.performItemClick(null, position, position);
        return startNext(tables, DatabaseTableActivity.class);
    }

    private static TextView cellView(DatabaseTableActivity activity, int row, int column) {
        return (TextView) ((TableRow) activity.tableDatabase.getChildAt(row)).getChildAt(column);
    }

    private static String cell(DatabaseTableActivity activity, int row, int column) {
        return cellView(activity, row, column).getText().toString();
    }

    /**
     * Taps the cell, checks the value its dialog shows and saves the new one.
     */
    private static void editCell(DatabaseTableActivity activity, int row, int column, String shown, String value) {
        // The dialog read here is the latest AlertDialog, and idle lets the save finish before the
        // caller checks cells.
        cellView(activity, row, column).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText etValue = (EditText) dialog.findViewById(R.id.etValue);
        assertEquals(shown, etValue.getText().toString());
        etValue.setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsTheTablesAndPagesTheRows() {
        DatabaseTableActivity activity = openTable("note");
        assertEquals("id", cell(activity, 0, 0));
        assertEquals("title", cell(activity, 0, 1));
        // One header row plus a page of 20 rows.
        assertEquals(21, activity.tableDatabase.getChildCount());
        assertEquals("note 1", cell(activity, 1, 1));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_next));
        // The second page holds the last 5 of the 25 rows, ids 21 to 25, plus the header.
        assertEquals(6, activity.tableDatabase.getChildCount());
        assertEquals("21", cell(activity, 1, 0));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_previous));
        // Two presses from page two: the extra press on page one leaves it on page one.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_previous));
        assertEquals(21, activity.tableDatabase.getChildCount());
        assertEquals("1", cell(activity, 1, 0));
    }

    @Test
    public void editsACellOutsideThePrimaryKey() {
        DatabaseTableActivity activity = openTable("note");
        // The id cell is part of the primary key and gets no click listener.
        assertFalse(cellView(activity, 3, 0).hasOnClickListeners());

        editCell(activity, 3, 1, "note 3", "changed");

        assertEquals("changed", cell(activity, 3, 1));
        // Reading the file back checks that the change was written to the database and not only to
        // the shown cell.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT title FROM note WHERE id = ?", new String[]{"3"});
        assertTrue(c.moveToFirst());
        assertEquals("changed", c.getString(0));
        c.close();
        db.close();
    }

    @Test
    public void aTextKeyFindsItsRowAndANullCellOpens() {
        DatabaseTableActivity activity = openTable("tag");
        // Row 2 is 'b', whose NULL note shows as an empty value in the dialog.
        editCell(activity, 2, 1, "", "second");
        // Row 1 keeps its value, so the update found its row by the text key 'b' alone.
        assertEquals("first", cell(activity, 1, 1));
        assertEquals("second", cell(activity, 2, 1));

        // no key to find a row by: nothing to edit
        activity = openTable("log");
        assertEquals("hello", cell(activity, 1, 0));
        assertFalse(cellView(activity, 1, 0).hasOnClickListeners());
    }
}
