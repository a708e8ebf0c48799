/*
 * Activity that only displays the activity_abc layout and adds no behaviour of its own.
 */
package com.garronex.app.idsystem;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class abc extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abc);
    }
}
