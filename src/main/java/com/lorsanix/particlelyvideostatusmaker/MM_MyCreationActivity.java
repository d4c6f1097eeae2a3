/*
 * Lists the .mp4 files of the app's save folder in a two-column grid and opens a tapped one in the
 * preview screen, passing its path and an isCreation flag. The RecyclerView is set up once in
 * onCreate. The list and its adapter are rebuilt in onResume, which always runs before the screen
 * can be tapped. itemClick indexes that same list, so click positions match what the adapter
 * shows.
 */
package com.lorsanix.particlelyvideostatusmaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsanix.particlelyvideostatusmaker.adapter.MM_MyCreationAdapter;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the saved videos; a tap opens one in the preview.
 */
public class MM_MyCreationActivity extends Activity {
    private RecyclerView rvCreations;
    /**
     * Paths in adapter order. itemClick reads positions from it, so it must stay the list last
     * given to the adapter.
     */
    private ArrayList<String> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_activity_my_creation);
        rvCreations = findViewById(R.id.rv_creations);
        rvCreations.setLayoutManager(new GridLayoutManager(this, 2));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a video deleted from the preview is gone from the list.
        if (MM_AppHelper.APPDIRECTORY == null) {
            MM_AppHelper.setAppDir(this);
        }
        videos = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, which leaves the grid
        // empty.
        File[] files = new File(MM_AppHelper.APPDIRECTORY).listFiles();
        if (files != null) {
            // listFiles gives no set order. Sorting by path keeps the grid stable, e.g. a.mp4
            // before b.mp4.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".mp4")) {
                    videos.add(file.getAbsolutePath());
                }
            }
        }
        rvCreations.setAdapter(new MM_MyCreationAdapter(this, videos));
    }

    public void itemClick(int position) {
        Intent intent = new Intent(this, MM_VideoCreatedPreviewActivity.class);
        intent.putExtra("path", videos.get(position));
        intent.putExtra("isCreation", true);
        startActivity(intent);
    }
}
