package com.king.explorer;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen every activity of the app extends: an AppCompat activity with an action bar.
 */
public class baseActivity extends AppCompatActivity {
}
