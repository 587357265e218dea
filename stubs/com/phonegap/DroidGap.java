/*
 * Stand-in for PhoneGap's DroidGap web-view activity, which no registry serves: only the members
 * that StudentPlanner calls. It shows the app's main layout and loads pages into its appView.
 */
package com.phonegap;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import couk.mmtdigital.studentplanner.R;

public class DroidGap extends Activity {
    protected WebView appView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        appView = (WebView) findViewById(R.id.appView);
        appView.getSettings().setJavaScriptEnabled(true);
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }
}
