/*
 * Lists the rendered videos stored in the VideoOutput download folder and shows them in a
 * three-column vertical staggered grid through MyCreationAdapter. The paths are collected by
 * loadVideoPaths and then reversed from the directory listing order. When no video qualifies, a
 * toast is shown instead. Ads are requested from the server whichever case applies.
 */
package com.ixritec.vidbits.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.adapter.MyCreationAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreationActivity extends AppCompatActivity {

    private RecyclerView videoList;
    private ImageView backButton;
    ArrayList<String> path;
    StaggeredGridLayoutManager layoutManager;
    Context context;

    //On Click Events
    private void onBackClick(View view) {
        onBackPressed();
    }

    //create list of videos
    public ArrayList<String> loadVideoPaths() {
        // Cleared first so that a repeated call does not add duplicates; the same list object is
        // filled and returned.
        path.clear();
        String dirPath = AdUtils.getDownloadFolder(context, "VideoOutput");
        File dir = new File(dirPath);
        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // list empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // This is a substring test, so any name containing ".mp4" passes. Files of
                    // 1024 bytes or less are skipped; a file of exactly 1024 bytes is left out,
                    // while a 1025-byte file is kept.
                    if (files[i].getName().contains(".mp4")) {
                        if (files[i].length() > 1024) {
                            path.add(files[i].getPath());
                        }
                    }
                }
            }
        }
        return path;
    }

    //bind Views
    public void bindViews() {
        backButton = findViewById(R.id.back);
        videoList = findViewById(R.id.video_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        context = this;
        bindViews();

        path = new ArrayList<>();
        path = loadVideoPaths();

        if (!path.isEmpty()) {

            // Reverses the order returned by listFiles.
            Collections.reverse(path);
            MyCreationAdapter myCreationAdapter = new MyCreationAdapter(this, path);
            layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            videoList.setLayoutManager(layoutManager);
            videoList.setAdapter(myCreationAdapter);


        } else {
            Toast.makeText(this, "No Any Creation Found", Toast.LENGTH_SHORT).show();

        }

      AdUtils.loadAdsFromServer(this);
        // on click
       backButton.setOnClickListener(view -> onBackClick(view));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


}
