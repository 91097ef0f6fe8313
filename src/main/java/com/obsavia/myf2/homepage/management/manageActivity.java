/*
 * Bare activity that only inflates the activity_manage layout on creation; it holds no state or
 * logic of its own.
 */
package com.obsavia.myf2.homepage.management;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obsavia.myf2.R;

public class manageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);
    }
}
