/*
 * Shows and edits one app's shared-preference XML file on a rooted device. onCreate reads the
 * package and file name from the intent, uses su to chmod the file to 666, and starts
 * GetAppSharedPreferenceFiles to parse it into the list adapter. Tapping an entry opens an edit
 * dialog whose Save rewrites the file through DOM and reloads the list. The search box filters the
 * adapter and keeps its text in filter, so a reload applies it again. onStop sets the file back to
 * 660.
 */
package com.king.explorer;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.king.explorer.adapter.SharedPreferenceArrayAdapter;
import com.king.explorer.model.SharedPreference;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SharedPreferenceActivity extends baseActivity {

    /**
     * Package and preference file name from the intent. Together they form the file path, built
     * the same way in runAsRoot, doInBackground and Save, e.g. "com.example" and "settings.xml"
     * give the data directory + "/data/com.example/" + Utils.SHARED_PREFS + "/settings.xml".
     */
    private String APP_PACKAGE = "", APP_PREFERENCE = "";
    @Bind(R.id.pbLoading) ProgressBar pbLoading;
    @Bind(R.id.lvSharedPreference) ListView lvSharedPreference;

    SharedPreferenceArrayAdapter sharedPreferenceArrayAdapter;
    /**
     * Backing list handed to the adapter; the adapter's clear and add calls change the entries it
     * shows.
     */
    List<SharedPreference> sharedPreferenceList = new ArrayList<>();

    /**
     * Last search text, applied again in onPostExecute so a reload keeps the visible rows
     * filtered.
     */
    String filter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shared_preference);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            APP_PACKAGE = extras.getString(Utils.EXTRA_PACKAGE_NAME);
            APP_PREFERENCE = extras.getString(Utils.EXTRA_PREFERENCE_NAME);

            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null){
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setSubtitle(APP_PREFERENCE);
                actionBar.setDisplayHomeAsUpEnabled(true);
                try {
                    actionBar.setIcon(Utils.appLogoResize(this, getPackageManager().getApplicationIcon(APP_PACKAGE)));
                    actionBar.setTitle(getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(APP_PACKAGE, 0)));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }else finish();

        // The file must be made readable before the loader task opens it; this call waits for su
        // to finish, so it blocks onCreate until the chmod is done.
        runAsRoot(true);

        sharedPreferenceArrayAdapter = new SharedPreferenceArrayAdapter(this, sharedPreferenceList);
        lvSharedPreference.setAdapter(sharedPreferenceArrayAdapter);
        lvSharedPreference.setOnItemClickListener(onItemClickListener);

        GetAppSharedPreferenceFiles getAppSharedPreferenceFiles = new GetAppSharedPreferenceFiles();
        getAppSharedPreferenceFiles.execute();
    }

    /**
     * Runs chmod through a root shell on the one preference file: open gives mode 666 so this app
     * can read and write it, and false gives 660. Commands go to su's stdin, and waitFor blocks
     * the calling thread until the shell exits.
     */
    public void runAsRoot(boolean open){
        String[] cmds = {Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.SHARED_PREFS + "/" + APP_PREFERENCE};
        try {
            Process p = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            // The path is single-quoted so the shell treats it as one literal argument
            for (String cmd : cmds)
                os.writeBytes("chmod" + (open ? " 666 " : " 660 ") + "'" + cmd.replace("'", "'\\''") + "'" + "\n");
            // The shell only exits after reading these lines, so without them waitFor would not
            // return.
            os.writeBytes("exit\n" + "exit\n");
            os.flush();
            p.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sets the file back to 660 whenever the activity leaves the screen. After a restart, the
        // mode is only opened again by a new onCreate.
        runAsRoot(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shared_preference, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(info);
        searchView.setIconifiedByDefault(false);
        // Typing filters live; returning false from both callbacks leaves SearchView's default
        // handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                sharedPreferenceArrayAdapter.getFilter().filter(newText);
                // Stored so a reload triggered by Save can filter the new rows with the same text.
                filter = newText;
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()){
            // The action bar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Loads the file off the UI thread: onPreExecute empties the list and shows the spinner,
     * doInBackground parses the XML into entries, and onPostExecute fills the adapter and swaps
     * the spinner for the list.
     */
    public class GetAppSharedPreferenceFiles extends AsyncTask<Void, Void, ArrayList<SharedPreference>> {

        @Override
        protected void onPreExecute() {
            sharedPreferenceArrayAdapter.clear();
            pbLoading.setVisibility(View.VISIBLE);
            lvSharedPreference.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<SharedPreference> doInBackground(Void... params) {
            ArrayList<SharedPreference> sharedPreferences = new ArrayList<>();
            InputStream is = null;

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();
                // The file is opened directly, so it only works after runAsRoot(true) has changed
                // its mode.
                File file = new File(Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.SHARED_PREFS + "/" + APP_PREFERENCE);
                is = new FileInputStream(file.getPath());
                InputStreamReader ir = new InputStreamReader(is);
                xpp.setInput(ir);

                int eventType = xpp.getEventType();
                // A single current entry is filled by START_TAG and TEXT events and added at
                // END_TAG, so the parser keeps state across loop passes.
                SharedPreference sharedPreference = new SharedPreference();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType != XmlPullParser.START_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            // Tag names are matched by substring. The first attribute is taken as
                            // the key, and for non-string types the second as the value, e.g. <int
                            // name="count" value="3" /> gives key "count", value "3".
                            if (xpp.getName().contains("boolean") || xpp.getName().contains("int") || xpp.getName().contains("float") || xpp.getName().contains("long") || xpp.getName().contains("string")) {
                                sharedPreference = new SharedPreference();
                                sharedPreference.setType(xpp.getName());
                                sharedPreference.setKey(xpp.getAttributeValue(0));
                                if (xpp.getName().contains("boolean") || xpp.getName().contains("int") || xpp.getName().contains("float") || xpp.getName().contains("long")) {
                                    sharedPreference.setValue(xpp.getAttributeValue(1));
                                }
                            }
                        } else if (eventType == XmlPullParser.TEXT) {
                            // String values are text content, not attributes. Text made only of
                            // whitespace, such as indentation between tags, is skipped so it
                            // cannot overwrite the value.
                            if (sharedPreference.getType() != null && sharedPreference.getType().contains("string") && xpp.getText().trim().length() > 0) {
                                sharedPreference.setValue(xpp.getText());
                            }
                        } else if (eventType == XmlPullParser.END_TAG) {
                            // Every closing tag except the map root adds the current entry. A
                            // self-closing tag such as <boolean name="x" value="true" /> is
                            // reported as START_TAG then END_TAG, so it is added too.
                            if(!xpp.getName().contains("map"))
                                sharedPreferences.add(sharedPreference);
                        }
                    }
                    eventType = xpp.next();
                }
            } catch (Exception ex) {
                // On any parse or IO error the loop stops, and the entries collected so far are
                // still returned below.
                System.out.println("XML Pasing Excpetion = " + ex);
            } finally {
                if (is != null) try { is.close(); } catch (IOException e) { }
            }
            return sharedPreferences;
        }

        @Override
        protected void onPostExecute(ArrayList<SharedPreference> sharedPreferences) {
            super.onPostExecute(sharedPreferences);
            for (SharedPreference sharedPreference : sharedPreferences) {
                sharedPreferenceArrayAdapter.add(sharedPreference);
            }
            // Applies the saved search text again, because the rows were just re-added unfiltered.
            sharedPreferenceArrayAdapter.getFilter().filter(filter);
            sharedPreferenceArrayAdapter.notifyDataSetChanged();
            pbLoading.setVisibility(View.GONE);
            lvSharedPreference.setVisibility(View.VISIBLE);
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog edits this entry. Its key later locates the matching XML element when
            // saving.
            final SharedPreference sharedPreference = sharedPreferenceArrayAdapter.get(position);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_key, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SharedPreferenceActivity.this).setView(dialogView);
            TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
            TextView tvType = dialogView.findViewById(R.id.tvType);
            final EditText etValue = dialogView.findViewById(R.id.etValue);
            tvTitle.setText("Edit " + sharedPreference.getKey());
            tvType.setText(sharedPreference.getType());
            etValue.setText(sharedPreference.getValue());
            // Integer types get a numeric keyboard and float gets one with a decimal point. String
            // keeps the layout's input type.
            if(sharedPreference.getType().contains("int") || sharedPreference.getType().contains("long"))
                etValue.setInputType(InputType.TYPE_CLASS_NUMBER);
            else if(sharedPreference.getType().contains("float"))
                etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            Switch scBoolean = dialogView.findViewById(R.id.scBoolean);
            // Booleans are edited with the switch instead of the text field. The field stays as
            // hidden storage, so Save reads every type from etValue.
            if(sharedPreference.getType().contains("boolean")) {
                etValue.setVisibility(View.GONE);
                scBoolean.setVisibility(View.VISIBLE);
                scBoolean.setChecked(Boolean.parseBoolean(sharedPreference.getValue()));
                scBoolean.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Mirrors the switch into the hidden field so Save writes "true" or
                        // "false".
                        etValue.setText(isChecked ? "true" : "false");
                    }
                });
            }
            dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        File file = new File(Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.SHARED_PREFS + "/" + APP_PREFERENCE);
                        // Set up the XML documents
                        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                        // Entity references are kept as nodes rather than replaced by their text,
                        // so they are not expanded into the document that gets written back.
                        docFactory.setExpandEntityReferences(false);
                        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                        Document doc = docBuilder.parse(file);
                        // Walks the document's children (the map root) and then their children.
                        // Only elements have attributes, so whitespace text nodes give null and
                        // are skipped.
                        NodeList mainNodes = doc.getChildNodes();
                        for (int i = 0; i < mainNodes.getLength(); i++) {
                            NodeList subNodes = mainNodes.item(i).getChildNodes();
                            for (int j = 0; j < subNodes.getLength(); j++) {
                                Node node = subNodes.item(j);
                                NamedNodeMap namedNodeMap = node.getAttributes();
                                // The element whose first attribute equals the key is updated:
                                // attribute 1 for non-string types, or the text content for
                                // strings, matching how doInBackground read them.
                                if (namedNodeMap != null && namedNodeMap.item(0).getNodeValue().equals(sharedPreference.getKey())) {
                                    if(node.getNodeName().contains("int") ||node.getNodeName().contains("boolean") ||node.getNodeName().contains("float") ||node.getNodeName().contains("long"))
                                        namedNodeMap.item(1).setNodeValue(etValue.getText().toString());
                                    if(node.getNodeName().contains("string"))
                                        node.setTextContent(etValue.getText().toString());
                                }
                            }
                        }
                        // Serializes the edited DOM back over the same file with indentation,
                        // replacing its earlier contents.
                        Transformer transformer = TransformerFactory.newInstance().newTransformer();
                        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                        StreamResult result = new StreamResult(file);
                        DOMSource source = new DOMSource(doc);
                        transformer.transform(source ,result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Errors while parsing or writing only show a toast; the reload below runs
                        // either way.
                        Toast.makeText(SharedPreferenceActivity.this, "Could not save " + sharedPreference.getKey(), Toast.LENGTH_SHORT).show();
                    }
                    // Reloads from disk so the list shows what was actually written, not the text
                    // typed in the dialog.
                    GetAppSharedPreferenceFiles getAppSharedPreferenceFiles = new GetAppSharedPreferenceFiles();
                    getAppSharedPreferenceFiles.execute();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }
    };
}
