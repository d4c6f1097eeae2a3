/*
 * Hosts the song-category fragment and sends the search field to whichever song page that
 * fragment's pager currently shows. An empty field calls searchTextFroClose on that page, and any
 * other text calls searchText, so each edit acts on one page only.
 */
package com.lorsanix.particlelyvideostatusmaker.selectaudio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsanix.particlelyvideostatusmaker.R;

/**
 * Music screen: the song categories and their songs, with a search field over the shown page.
 */
public class MM_SelectMusicActivity extends AppCompatActivity {
    private MM_MagicalSubCatThemeFragment subCatFragment;

    public static void Call(Activity activity) {
        activity.startActivity(new Intent(activity, MM_SelectMusicActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_activity_select_music);

        subCatFragment = MM_MagicalSubCatThemeFragment.newInstance(0, getPackageName());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, subCatFragment).commit();

        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The page is read at each edit, so the text goes to the page shown at that
                // moment.
                int page = subCatFragment.viewPager.getCurrentItem();
                // Skips an index past the page list, e.g. page 0 while the list is still empty.
                // The cast expects every page to be a MM_MagicalAudioThemeFragment.
                if (page < subCatFragment.mFragmentList.size()) {
                    MM_MagicalAudioThemeFragment songs = (MM_MagicalAudioThemeFragment) subCatFragment.mFragmentList.get(page);
                    if (s.length() == 0) {
                        songs.searchTextFroClose();
                    } else {
                        songs.searchText(s);
                    }
                }
            }
        });
    }
}
