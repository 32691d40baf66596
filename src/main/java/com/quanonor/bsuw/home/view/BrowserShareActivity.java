/*
 * Shows the activity_browser_share layout and nothing else; it has no presenter, listeners or
 * state.
 */
package com.quanonor.bsuw.home.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quanonor.bsuw.R;

public class BrowserShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_share);
    }
}
