/*
 * Shows the about layout and ends itself when the back image is tapped, so the screen that opened
 * it comes back into view.
 */
package com.fenvoria.monitoringfloat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.fenvoria.monitoringfloat.R;

public class AboutActivity extends AppCompatActivity {

    private ImageView btn_back_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        btn_back_activity=(ImageView) findViewById(R.id.btn_back_activity);

        // Tapping the back image returns to the settings screen.
        btn_back_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish ends only this activity; MainActivityTest checks that isFinishing is true
                // after the tap.
                finish();
            }
        });

    }
}
