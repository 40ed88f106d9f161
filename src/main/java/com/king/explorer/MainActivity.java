/*
 * Lists the device's non-system installed apps in a searchable list, sorted after loading, and
 * opens a detail screen for a tapped app when the root check passes. On a device that fails the
 * check, it connects to Tapjoy and offers a dialog whose help button is unlocked by a currency
 * balance. Balance and spend callbacks store the points and schedule updateNoRootDialog on
 * mHandler. That runnable reveals the dialog's controls once Tapjoy has connected, or retries
 * every second for up to 15 seconds. mHandler is created in onCreate before anything can post to
 * it.
 */
package com.king.explorer;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.king.explorer.adapter.AppArrayAdapter;
import com.king.explorer.model.Package;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends baseActivity implements TJConnectListener, TJGetCurrencyBalanceListener, TJEarnedCurrencyListener, TJSpendCurrencyListener {

    // View injections
    @Bind(R.id.llApps) RelativeLayout llApps;
    @Bind(R.id.pbLoading) ProgressBar pbLoading;
    @Bind(R.id.llNoRoot) RelativeLayout llNoRoot;
    @Bind(R.id.lvApps) ListView lvApps;
    @Bind(R.id.tvRootDialog) TextView tvRootDialog;

    // Not-rooted dialog
    private AlertDialog notRootedDialog;
    /**
     * Created on the main thread in onCreate, so every dialog refresh posted here runs on the main
     * thread.
     */
    private Handler mHandler;

    // Fields
    AppArrayAdapter appArrayAdapter;
    /**
     * Handed to the adapter when it is created; later results reach the adapter through swapApps,
     * not through this field.
     */
    List<Package> appList = new ArrayList<Package>();
    /**
     * Holds the latest search text and is overwritten on each query change.
     */
    String filter = "";

    /**
     * Set to true only in onConnectSuccess; until then onResume skips the balance request and the
     * dialog stays in its loading state.
     */
    private boolean tjAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // setup the dialog handler
        mHandler = new Handler();

        // Check for root
        try {
            // Starts an su process before the root check; if it cannot be run, the IOException is
            // only logged and start-up continues.
            Runtime.getRuntime().exec("su");

        } catch (IOException e) {
            e.printStackTrace();
        }

        // On a device that fails the check, the Tapjoy connection starts and the no-root banner is
        // shown; the app list is loaded in either case.
        if (!Utils.isRooted()) {

            // Connect to Tapjoy
            Tapjoy.connect(this, getResources().getString(R.string.tapjoy), null, this);
            llNoRoot.setVisibility(View.VISIBLE);
        }

        // Init listview adapter
        appArrayAdapter = new AppArrayAdapter(MainActivity.this, appList);
        lvApps.setAdapter(appArrayAdapter);
        lvApps.setOnItemClickListener(onItemClickListener);

        // Get starting apps and update the list
        GetInstalledApps getInstalledApps = new GetInstalledApps();
        // The package scan runs off the main thread; onPreExecute first clears the adapter and
        // shows the spinner.
        getInstalledApps.execute();

        tvRootDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNotRootedDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // setup the searchView
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // The cast assumes the menu item's action view is the support SearchView; any other view
        // type throws here.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(searchableInfo);

        // Expand the searchview
        searchView.setIconifiedByDefault(false);
        // support widget text input listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves the submit to the SearchView's default handling, which
                // uses the searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Each keystroke re-filters the adapter's contents.
                appArrayAdapter.getFilter().filter(s);
                filter = s;
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean ok;
        switch (item.getItemId()) {
            // The search item is consumed here because typing is handled by the query listener.
            case R.id.action_search:
                ok = true;
                break;
            default:
                ok = super.onOptionsItemSelected(item);
                break;
        }
        return ok;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rooted devices only refresh the menu. Otherwise the balance is re-requested if Tapjoy
        // connected, and the dialog reopens once the user has pressed its offers or help button,
        // for example on returning from the offer wall or the browser.
        if (Utils.isRooted()) {

            // Invalidate, updating view
            invalidateOptionsMenu();
        } else {
            if(tjAvailable){
                Tapjoy.getCurrencyBalance(this);
            }
            if(isInit) showNotRootedDialog();
        }
    }

    // ***********************************************
    // 			GET INSTALLED APPS TASK
    // ***********************************************

    /*
     *	Get all installed non-system apps, returns ArrayList.
     */
    public class GetInstalledApps extends AsyncTask<Void, Void, ArrayList<Package>> {

        /**
         * Runs on the main thread before the scan: it empties the list and swaps the list
         * container for the spinner.
         */
        @Override
        protected void onPreExecute() {
            appArrayAdapter.clear();
            pbLoading.setVisibility(View.VISIBLE);
            llApps.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<Package> doInBackground(Void... arg0) {

            ArrayList<Package> packages = new ArrayList<Package>();

            PackageManager packageManager = getPackageManager();
            List<PackageInfo> apps = packageManager.getInstalledPackages(0);
            for (PackageInfo pi : apps) {
                ApplicationInfo ai = pi.applicationInfo;

                // Keeps only packages without the FLAG_SYSTEM bit: a user-installed app with flags
                // 0 passes, while a preinstalled app with the system bit set is skipped.
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    Package p = new Package();
                    try {
                        // If the label lookup fails, the exception is logged and the package is
                        // still added without a name.
                        p.setName(packageManager.getApplicationLabel(packageManager.getApplicationInfo(ai.packageName, 0)).toString());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    p.setPackageName(ai.packageName);
                    // firstInstallTime is in milliseconds since the epoch.
                    p.setInstalledAgo(pi.firstInstallTime);
                    p.setImageUrl("USER_APP");
                    packages.add(p);
                }
            }
            return packages;
        }

        @Override
        protected void onPostExecute(ArrayList<Package> appList) {
            super.onPostExecute(appList);
            // Sorting happens on the main thread before the result replaces the adapter's
            // contents; this parameter shadows the appList field.
            Collections.sort(appList, Package.INSTALLED_AT_SORTER);
            appArrayAdapter.swapApps(appList);
            pbLoading.setVisibility(View.GONE);
            llApps.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Last balance reported by Tapjoy after a balance request or a spend.
     */
    private int points = 0;
    /**
     * Derived from points in both balance callbacks and read by updateNoRootDialog to enable the
     * help button.
     */
    private boolean sufficientPoints = false;
    /**
     * Threshold for the help button; it also forms the denominator of the "(points/required)"
     * label.
     */
    private int pointRequired = 10;

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Root is checked again on every tap, so the detail screen opens only while
            // Utils.isRooted holds; otherwise the tap brings up the dialog.
            if (Utils.isRooted()) {
                    Intent i = new Intent(getApplicationContext(), AppActivity.class);
                    i.putExtra(Utils.EXTRA_PACKAGE_NAME, appArrayAdapter.get(position).getPackageName());
                    startActivity(i);
            } else {
                showNotRootedDialog();
            }
        }
    };

    @Override

    // Connect Success
    public void onConnectSuccess() {
        // Marks Tapjoy as usable, registers for earned-currency notices and requests the balance;
        // the response arrives in onGetCurrencyBalanceResponse.
        tjAvailable = true;
        Tapjoy.setEarnedCurrencyListener(this);
        Tapjoy.getCurrencyBalance(this);
    }

    @Override
    // Connect Fail
    public void onConnectFailure() {
    }

    // Show earned currency
    @Override
    public void onEarnedCurrency(String currencyName, int amount) {
        Toast.makeText(this, "You earned " + amount + " " + currencyName, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        //Receive current amount of Currency at Launch
        points = balance;
        // Same as points >= pointRequired, so a balance of exactly 10 unlocks.
        sufficientPoints = points > pointRequired-1;
        // The dialog refresh is queued one second after the balance arrives; it does nothing if
        // the dialog is not showing.
        mHandler.postDelayed(updateNoRootDialog, 1000);
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String currencyName) {
    }

    @Override
    public void onSpendCurrencyResponse(String currencyName, int balance) {
        // The same threshold applies after a spend: a reported balance of 2 gives 2 > 9, which is
        // false, so the help button is disabled on the next refresh.
        points = balance;
        sufficientPoints = points > pointRequired-1;
        mHandler.postDelayed(updateNoRootDialog, 1000);
    }

    @Override
    public void onSpendCurrencyResponseFailure(String currencyName) {
    }

    /**
     * Set when the user presses the offers or help button, so that onResume reopens the dialog
     * when the user comes back.
     */
    private boolean isInit = false;

    /**
     * Builds and shows a new non-cancelable dialog on every call. The offers button starts hidden
     * and the help button disabled until updateNoRootDialog finds Tapjoy connected; the help label
     * holds the points value read at build time.
     */
    private void showNotRootedDialog() {

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_not_rooted, null);
        notRootedDialog = new AlertDialog.Builder(MainActivity.this).setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_root_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tapjoy.showOffers();
                        isInit = true;
                    }

                }).setNeutralButton(getResources().getString(R.string.root_help) + " ("+points+ " / "+pointRequired+")", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isInit = true;
                        // The spend result comes back through onSpendCurrencyResponse, which
                        // refreshes the dialog if it is still showing.
                        Tapjoy.spendCurrency(10, MainActivity.this);

                        // open new intent for browser, show howTo
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://lmgtfy.com/?q=root " + Build.MODEL + " help"));
                        startActivity(browserIntent);
                    }

                }).setNegativeButton(R.string.dialog_root_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses through the field, which always holds the most recently built
                        // dialog.
                        notRootedDialog.dismiss();
                    }

                }).show();

        // getButton returns the buttons only after show has created the dialog, so these calls
        // must stay after the builder's show.
        notRootedDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        notRootedDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);

        // post queues the first refresh to run after this method returns, so the start time below
        // is already set when the runnable compares against it.
        mHandler.post(updateNoRootDialog);
        notRootedDialogMadeVisible = System.currentTimeMillis();


    }

    /**
     * Does nothing once the dialog is gone or hidden, which also ends the retry chain.
     */
    private Runnable updateNoRootDialog = new Runnable() {

        @Override
        public void run() {

            if (notRootedDialog != null && notRootedDialog.isShowing()) {

                if (tjAvailable) {

                    // Hide Loading Container
                    notRootedDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    notRootedDialog.findViewById(R.id.pbLoading).setVisibility(View.GONE);
                    notRootedDialog.findViewById(R.id.tvMessage).setVisibility(View.VISIBLE);
                    // enable the help button only if user has enough points
                    if(sufficientPoints)
                        notRootedDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
                    else
                        notRootedDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);

                    // The label is capped at the requirement: 25 points shows "(10/10)" and 7
                    // shows "(7/10)", while exactly 10 takes the else branch and also shows
                    // "(10/10)".
                    if(points > pointRequired){
                        notRootedDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setText(getResources().getString(R.string.root_help) +" ("+pointRequired+"/"+pointRequired+")");
                    }else{
                        notRootedDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setText(getResources().getString(R.string.root_help) +" ("+points+"/"+pointRequired+")");

                    }

                } else {

                    // give up sometime
                    long timePassed = System.currentTimeMillis() - notRootedDialogMadeVisible;
                    // Without Tapjoy, the runnable re-posts itself every second; after 15000 ms,
                    // roughly 15 tries, it stops and shows a failure toast, leaving the dialog in
                    // its loading state.
                    if (timePassed < 15000) {
                        mHandler.postDelayed(updateNoRootDialog, 1000);

                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.device_not_rooted_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    };

    /**
     * Time in milliseconds when the dialog was last built; it is 0 until showNotRootedDialog first
     * runs.
     */
    private long notRootedDialogMadeVisible = 0;
}
