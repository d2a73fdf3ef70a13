/*
 * Base screen whose onCreate inflates the layout that getLayoutId names, which subclasses
 * override; navigatingHome is a flag that subclasses set when they send the user home.
 */
package com.elderex.hasantravels.views.generic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    protected boolean navigatingHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    protected int getLayoutId() {
        return 0;
    }
}
