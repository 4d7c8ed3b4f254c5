/*
 * An activity whose whole content area shows the attribution settings fragment.
 */
package com.calvitia.map.views.about.attribution;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The attributions screen that the About menu starts: shows AttributionSettingsFragment.
 */
public class AttributionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AttributionSettingsFragment())
                    .commit();
        }
    }
}
