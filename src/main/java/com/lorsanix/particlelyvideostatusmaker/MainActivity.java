/*
 * Hosts the theme fragment in fragment_container and wires the home controls. Every change to the
 * search text goes to the fragment's search, and two buttons open My Creations and the privacy
 * policy. Back does not finish this screen; it starts the exit screen instead. Call starts this
 * screen from any given activity.
 */
package com.lorsanix.particlelyvideostatusmaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsanix.particlelyvideostatusmaker.magicalthemes.MM_MagicalThemeFragment;

/**
 * Home screen: the theme list with its search field, My Creations and the privacy policy. Back
 * asks through the exit screen.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Kept so the search watcher reaches the same fragment instance that was committed.
     */
    private MM_MagicalThemeFragment themeFragment;

    public static void Call(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_activity_main);

        themeFragment = MM_MagicalThemeFragment.newInstance(0, getPackageName());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, themeFragment).commit();

        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. Clearing the field passes an empty string, so the
                // fragment gets a search for "" rather than no call.
                themeFragment.search(s.toString());
            }
        });
        findViewById(R.id.btn_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MM_MyCreationActivity.class));
            }
        });
        findViewById(R.id.btn_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MM_PrivacyPolicy.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished and stays beneath
        // the exit screen.
        startActivity(new Intent(this, MM_ExitActivity.class));
    }
}
