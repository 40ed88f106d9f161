/*
 * Shows one installed app's shared preference files, its databases and an entry for a file browser
 * as sections of a header list. The app is named by the package extra. onCreate binds the views,
 * fills the action bar from the package's label and icon, and starts GetAppFiles. GetAppFiles
 * first widens the permissions on the app's Utils.SHARED_PREFS and Utils.DATABASES folders through
 * su, then lists them off the UI thread. The result replaces the files map and is handed to the
 * adapter. Taps look up names in that map to open the matching viewer, and onStop runs su again to
 * narrow the folder modes.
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
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.applidium.headerlistview.HeaderListView;
import com.king.explorer.adapter.AppSectionAdapter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppActivity extends baseActivity{
	@Bind(R.id.hlvapp)
	HeaderListView hlvApps;

	@Bind(R.id.pbLoading)
	ProgressBar pbLoading;

	AppSectionAdapter appSectionAdapter;

	/**
	 * Holds lists keyed by Utils.SHARED_PREFS, DATABASES and FILES once loading finishes. It
	 * starts empty and is replaced, not changed in place, by GetAppFiles.onPostExecute, so the
	 * click callback reads whichever map was last assigned.
	 */
	Map<String, List<?>> files = new HashMap<>();

	private String APP_PACKAGE = "";

	/**
	 * Sections map by index: 0 takes the row's name from the SHARED_PREFS list, 1 takes it from
	 * the DATABASES list, and 2 opens the file browser for the whole package without using row.
	 */
	AppSectionAdapter.ClickCallback clickCallback = new AppSectionAdapter.ClickCallback() {
		@Override
		public void click(int section, int row) {
			switch (section) {
				case 0:
					// tapped on Shared Preference
					Intent spIntent = new Intent(getApplicationContext(), SharedPreferenceActivity.class);
					spIntent.putExtra(Utils.EXTRA_PACKAGE_NAME, APP_PACKAGE);
					spIntent.putExtra(Utils.EXTRA_PREFERENCE_NAME, (String) files.get(Utils.SHARED_PREFS).get(row));
					startActivity(spIntent);
					break;
				case 1:
					// tapped on Database
					Intent dbIntent = new Intent(getApplicationContext(), DatabaseActivity.class);
					dbIntent.putExtra(Utils.EXTRA_PACKAGE_NAME, APP_PACKAGE);
					dbIntent.putExtra(Utils.EXTRA_DATABASE_NAME, (String) files.get(Utils.DATABASES).get(row));
					startActivity(dbIntent);
					break;
				case 2:
					// tapped on Files
					Intent fIntent = new Intent(getApplicationContext(), FileBrowseActivity.class);
					fIntent.putExtra(Utils.EXTRA_PACKAGE_NAME, APP_PACKAGE);
					startActivity(fIntent);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_app);

		ButterKnife.bind(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			APP_PACKAGE = extras.getString(Utils.EXTRA_PACKAGE_NAME);
			// set the title and icon
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setSubtitle(APP_PACKAGE);
				try {
					// If the package lookup throws, the subtitle is already set but the default
					// icon and title stay in place.
					actionBar.setIcon(Utils.appLogoResize(this, getPackageManager().getApplicationIcon(APP_PACKAGE)));
					actionBar.setTitle(getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(APP_PACKAGE, 0)));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else {
			finish();
		}

		// The adapter starts with the empty map; the real lists reach it through swapFiles when
		// the task completes.
		appSectionAdapter = new AppSectionAdapter(this, files);
		appSectionAdapter.setClickCallback(clickCallback);
		hlvApps.setAdapter(appSectionAdapter);

		GetAppFiles getAppFolderFiles = new GetAppFiles();
		getAppFolderFiles.execute();
	}

	/**
	 * Writes one chmod line per folder into the stdin of a root shell, with mode 755 when open is
	 * true and 751 otherwise. Example: a path a'b is sent as 'a'\''b', so the shell reads the
	 * embedded quote as literal text.
	 */
	public void runAsRoot(boolean open) {
		String cmds[] = {Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.SHARED_PREFS, Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.DATABASES};

		try {
			Process p = Runtime.getRuntime().exec("su");

			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			for (String tmpCmd : cmds) {
				// quote the path so the shell treats it as a single argument
				os.writeBytes("chmod" + (open ? " 755 " : " 751 ") + "'" + tmpCmd.replace("'", "'\\''") + "'" + "\n");
			}

			// close su with exit commands
			os.writeBytes("exit\n");
			os.writeBytes("exit\n");
			os.flush();

			// Blocks until the root shell exits, so the mode change is done before the caller goes
			// on; errors are only printed.
			p.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Restores the narrower folder mode each time the activity stops.
		runAsRoot(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		invalidateOptionsMenu();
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

	/**
	 * Loads the folder listing in three steps: setup on the UI thread, listing in the background,
	 * then publishing on the UI thread.
	 */
	public class GetAppFiles extends AsyncTask<Void, Void, Map<String, List<?>>> {

		@Override
		protected void onPreExecute() {
			// The list is hidden while loading, so no row can be tapped before files holds the new
			// lists.
			pbLoading.setVisibility(View.VISIBLE);
			hlvApps.setVisibility(View.GONE);

			// Runs on the UI thread before doInBackground, so the folders have already been opened
			// when listFiles runs.
			runAsRoot(true);
		}

		@Override
		protected Map<String, List<?>> doInBackground(Void... path) {
			Map<String, List<?>> files = new HashMap<>();

			List<String> sharedPreferenceFiles = new ArrayList<>();
			File sharedPrefDir = new File(Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.SHARED_PREFS);
			// listFiles returns null when the folder is missing or unreadable, which yields an
			// empty section instead of an error.
			File[] sharedPrefEntries = sharedPrefDir.listFiles();
			if (sharedPrefEntries != null) {
				for (File fileEntry : sharedPrefEntries) {
					sharedPreferenceFiles.add(fileEntry.getName());
				}
			}
			files.put(Utils.SHARED_PREFS, sharedPreferenceFiles);

			List<String> databaseFiles = new ArrayList<>();
			File databaseDir = new File(Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.DATABASES);
			File[] databaseEntries = databaseDir.listFiles();
			if (databaseEntries != null) {
				for (File fileEntry : databaseEntries) {
					databaseFiles.add(fileEntry.getName());
				}
			}
			files.put(Utils.DATABASES, databaseFiles);

			List<String> fileList = new ArrayList<>();
			// The Files section has exactly one placeholder row, and tapping it opens the browser
			// rather than a specific file.
			fileList.add("View files...");
			files.put(Utils.FILES, fileList);

			return files;
		}

		@Override
		protected void onPostExecute(Map<String, List<?>> newFiles) {
			super.onPostExecute(newFiles);

			// The field is replaced before swapFiles, so the click callback and the adapter index
			// the same lists.
			files = newFiles;

			pbLoading.setVisibility(View.GONE);
			hlvApps.setVisibility(View.VISIBLE);
			appSectionAdapter.swapFiles(newFiles);
		}
	}
}
