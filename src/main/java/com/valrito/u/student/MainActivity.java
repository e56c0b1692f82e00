package com.valrito.u.student;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;
import org.xutils.x;

/**
 * The Cordova main screen: it loads the page, which calls the native plugins.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils must be ready before any plugin or screen makes a request.
        x.Ext.init(getApplication());
        loadUrl(launchUrl);
    }
}
