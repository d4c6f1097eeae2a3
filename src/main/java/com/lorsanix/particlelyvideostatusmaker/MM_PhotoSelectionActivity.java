/*
 * Lets the user pick exactly MM_Constant.imgcount images from image folders found on device
 * storage. onCreate binds the views, works out an optional removable-storage root and starts
 * LoadFolders. LoadFolders shows a blocking progress dialog, scans storage off the main thread for
 * folders holding jpg, png or jpeg files, then builds a horizontal strip of folder tiles and fills
 * the grid with the first folder's files. Tapping a grid cell appends its path to the static
 * selectedImages list and adds a deletable thumbnail to the selected strip, keeping the
 * count/limit text in step. Done with a full selection clears MM_Constant.selectedList_process2
 * and runs MM_GenerateImages, and setGeneratedImage passes that list on to the crop or rearrange
 * screen.
 */
package com.lorsanix.particlelyvideostatusmaker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorsanix.particlelyvideostatusmaker.selectaudio.MM_SelectMusicActivity;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Constant;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_GenerateImages;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;

import java.io.File;
import java.util.ArrayList;

public class MM_PhotoSelectionActivity extends Activity {
    /**
     * Starts this screen from the given activity without finishing the caller.
     */
    public static void Call(Activity activity) {
        Intent i = new Intent(activity, MM_PhotoSelectionActivity.class);
        activity.startActivity(i);
    }
    private Context mContext;
    /**
     * Static, so it outlives this activity and any later instance starts with the earlier picks
     * until onBackPressed clears it. Entries are the String.valueOf form of grid adapter items.
     */
    public static ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * Root of a removable storage volume, or null when none could be found; LoadFolders scans it
     * before primary storage.
     */
    private File newDir;
    /**
     * Absolute folder paths, each at most once, in the order search found them; index i matches
     * the i-th tile in linear_folders, and click handlers rely on that.
     */
    private ArrayList<String> folderList = new ArrayList<>();
    private GridView grid_folder_images;
    private LinearLayout linear_folders, linear_selected;
    private HorizontalScrollView horizontal_images,horizontalScrollview;
    private TextView txt_imagetotal,txt_selected,txt_header;
    private RelativeLayout relative_header;
    private MM_PhotoAdapter photoAdapter;
    /**
     * Compared with endsWith against the lowercased full path, with no leading dot.
     */
    private String[] extension = {"jpg", "png", "jpeg"};
    private ProgressDialog progressDialog;
    private View tvTitle, relativeTop, frameBack, frameDone;
    private ImageView iv_back, iv_done;
    private Typeface fontBold;
    private Typeface fontLight;

    @Override
    public void onBackPressed() {
        // Emptying the shared list first means the next visit starts with no picks.
        selectedImages.clear();
        // isFromTheme picks the back target: MainActivity in the theme flow, the music selection
        // screen otherwise; this screen is finished either way.
        if (MM_Constant.isFromTheme) {
            MainActivity.Call(MM_PhotoSelectionActivity.this);
            finish();
        } else{
            MM_SelectMusicActivity.Call(MM_PhotoSelectionActivity.this);
            finish();
        }
    }


    /**
     * Sends MM_Constant.selectedList_process2 as the "selectedImages" extra, to the crop screen in
     * the theme flow and the rearrange screen otherwise, then finishes this screen so back does
     * not return here.
     */
    public void setGeneratedImage() {
        if (MM_Constant.isFromTheme){
            Intent intent = new Intent(MM_PhotoSelectionActivity.this, MM_ImageCropActivity.class);
            intent.putExtra("selectedImages", MM_Constant.selectedList_process2);
            startActivity(intent);
            finish();
        } else{
            Intent intent = new Intent(MM_PhotoSelectionActivity.this, MM_PhotoReArrangeActivity.class);
            intent.putExtra("selectedImages", MM_Constant.selectedList_process2);
            startActivity(intent);
            finish();
        }
    }

    /**
     * One timestamp shared by the back and done buttons, so a tap on either within 1000 ms of the
     * last accepted tap on either is dropped.
     */
    private long mLastClickTime;

    private void xml() {
        iv_done = findViewById(R.id.iv_done);
        iv_back = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        relativeTop = findViewById(R.id.relative_top);
        frameBack = findViewById(R.id.frame_back);
        frameDone = findViewById(R.id.frame_done);


        // Header and button sizes come from fixed values passed to the MM__UI helpers, not from
        // the layout file alone.
        MM__UI.setHeight(mContext, relativeTop, 140);
        MM__UI.setHeightWidth(mContext, frameBack, 150, 140);
        MM__UI.setHeightWidth(mContext, frameDone, 150, 140);
        MM__UI.setHeightWidth(mContext, iv_back, 90, 90);
        MM__UI.setHeightWidth(mContext, iv_done, 90, 90);


        View llselected = findViewById(R.id.llselected);
        MM__UI.setWidth(mContext, llselected, 173);


        frameBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked example: a tap accepted at 5000 ms elapsed time blocks one at 5600 ms,
                // while one at 6000 ms passes because 6000 - 5000 = 1000 is not below 1000.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();
            }
        });


        frameDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();


                // Continues only when the count equals the limit exactly; with imgcount 5 and 3
                // picks the toast reads "Select 5 Images".
                if (selectedImages.size() == MM_Constant.imgcount) {
                    // The list that setGeneratedImage later forwards is emptied before the
                    // generator task starts.
                    MM_Constant.selectedList_process2.clear();
                    new MM_GenerateImages(MM_PhotoSelectionActivity.this).execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Select " + MM_Constant.imgcount + " Images", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_activity_image_select);
        mContext = this;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        xml();

        txt_imagetotal = findViewById(R.id.txt_imagetotal);
        txt_selected = findViewById(R.id.txt_selected);
        // Starts at 0 even when selectedImages still holds earlier picks;
        // LoadFolders.onPostExecute rewrites it when it redraws them.
        txt_imagetotal.setText("0/" + MM_Constant.imgcount);
        linear_folders = findViewById(R.id.linear_folders);
        horizontalScrollview = findViewById(R.id.horizontalScrollview);
        horizontalScrollview.setSmoothScrollingEnabled(true);
        grid_folder_images = findViewById(R.id.grid_folder_images);
        linear_selected = findViewById(R.id.linear_selected);
        horizontal_images = findViewById(R.id.horizontal_images);
        // From KitKat on, the second entry of getExternalFilesDirs is this app's folder on a
        // removable volume, and cutting at "/Android" leaves the volume root, e.g.
        // "/storage/ABCD-1234/Android/data/app/files" gives "/storage/ABCD-1234".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (getExternalFilesDirs(null) != null && getExternalFilesDirs(null).length > 1 && getExternalFilesDirs(null)[1] != null) {
                newDir = new File(getExternalFilesDirs(null)[1].getPath().split("/Android")[0]);
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            // On older releases the removable volume is named by SECONDARY_STORAGE; without it
            // newDir stays null.
            newDir = new File(System.getenv("SECONDARY_STORAGE"));
        }
        // Runs after every view is bound, because onPostExecute fills linear_folders, the grid,
        // the selected strip and the counter.
        new LoadFolders().execute();

        grid_folder_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // True while room remains: with imgcount 5, taps add while size is 0 through 4,
                // and the fifth add fills the list.
                if (selectedImages.size() <= MM_Constant.imgcount - 1) {
                    selectedImages.add(String.valueOf(photoAdapter.getItem(position)));
                    final View selectedImageContainer = LayoutInflater.from(MM_PhotoSelectionActivity.this).inflate(R.layout.mm_layout_selected, null);
                    // Thumbnail side is screen width divided by 4.5 and truncated, e.g. 1080 px
                    // gives 240 px, with a 7 dp left margin converted to pixels.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (getResources().getDisplayMetrics().widthPixels / 4.5), (int) (getResources().getDisplayMetrics().widthPixels / 4.5));
                    layoutParams.leftMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()));
                    ImageView iv = selectedImageContainer.findViewById(R.id.iv_selected);
                    Glide.with(getApplicationContext())
                            .load(new File(String.valueOf(photoAdapter.getItem(position)))).transition(DrawableTransitionOptions.withCrossFade())
                            .into(iv);
                    // The tag keeps the item so the delete button can remove the matching path
                    // from selectedImages.
                    selectedImageContainer.setTag(photoAdapter.getItem(position));
                    ImageView btndelete = selectedImageContainer.findViewById(R.id.btn_delete);
                    btndelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linear_selected.removeView(selectedImageContainer);
                            Log.d("sizeBefore",""+selectedImages.size());
                            // List.remove(Object) drops the first equal string; String.valueOf on
                            // the tag rebuilds the same string that was added.
                            selectedImages.remove(String.valueOf(selectedImageContainer.getTag()));
                            txt_imagetotal.setText(""+selectedImages.size()+"/" + MM_Constant.imgcount);
                            // Redraws the grid cells after the selection changes.
                            photoAdapter.notifyDataSetChanged();
                            Log.d("sizeAfter",""+selectedImages.size());
                        }
                    });
                    selectedImageContainer.setLayoutParams(layoutParams);
                    txt_imagetotal.setText(""+selectedImages.size()+"/" + MM_Constant.imgcount);
                    linear_selected.addView(selectedImageContainer);
                    photoAdapter.notifyDataSetChanged();
                    // Posting the scroll defers it until after the current message, by which time
                    // the new thumbnail has been laid out, so FOCUS_RIGHT reaches the new end of
                    // the strip.
                    horizontal_images.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            horizontal_images.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    }, 0);

                } else {
                    // When the list is full, the toast appears only for images not already picked;
                    // tapping a picked image then does nothing.
                    if (selectedImages.size() <= MM_Constant.imgcount && !selectedImages.contains(String.valueOf(photoAdapter.getItem(position)))) {
                        Toast.makeText(getApplicationContext(), "Only " + MM_Constant.imgcount + " Images are allowed", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Recursively collects the folders that contain at least one image file.
    private void search(File file) {
        // Hidden directories (leading dot) and ones named "files" are not descended into. A folder
        // is recorded through the parent path of its first matching file, and the break stops
        // checking the remaining extensions. Any exception, such as listFiles returning null for
        // an unlistable folder, is swallowed and ends scanning of that directory.
        try {
            if (file.isDirectory()) {
                System.out.println("Searching directory ... " + file.getAbsoluteFile());
                if (file.canRead()) {
                    for (File temp : file.listFiles()) {
                        if (temp.isDirectory() && !(temp.getName().startsWith(".")) && !temp.getName().equals("files")) {
                            search(temp);
                        } else {
                            for (String s : extension) {
                                if (temp.getAbsolutePath().toLowerCase().endsWith(s)) {
                                    if (!folderList.contains(temp.getParentFile().getAbsolutePath())) {
                                        folderList.add(temp.getParentFile().getAbsolutePath());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    System.out.println(file.getAbsoluteFile() + "Permission Denied");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the main thread and touch views, while
     * doInBackground only fills folderList.
     */
    class LoadFolders extends AsyncTask {
        Dialog saveDialog;


        @Override
        protected Object doInBackground(Object[] params) {
            // The removable volume is scanned first, so its folders are listed ahead of primary
            // storage; the contains check keeps a folder seen on both paths from appearing twice.
            if (newDir != null) {
                search(newDir);
            }
            // Primary external storage is scanned on every run.
            search(Environment.getExternalStorageDirectory());
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // One tile per folder, appended in list order so the child index in linear_folders
                // equals the list index; an exception stops adding the remaining tiles.
                for (int i = 0; i < folderList.size(); i++) {
                    final View folderContainer = LayoutInflater.from(MM_PhotoSelectionActivity.this).inflate(R.layout.mm_layout_folder, null);
                    TextView myTextView = new TextView(MM_PhotoSelectionActivity.this);
                    // The probe text is 9 dp. Its measured height only reserves room below each
                    // square folder thumbnail.
                    myTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    // UNSPECIFIED in both directions yields the TextView's natural size, here one
                    // empty line at 9 dp.
                    myTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int width = Math.round(getResources().getDisplayMetrics().widthPixels / 4.5f);
                    int height = Math.round(getResources().getDisplayMetrics().widthPixels / 4.5f);
                    int textHeight = myTextView.getMeasuredHeight();

                    // Tile height is the square thumbnail plus the measured text height, e.g. 240
                    // px plus that height on a 1080 px wide screen.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height + textHeight);

                    layoutParams.leftMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
                    ImageView iv = folderContainer.findViewById(R.id.iv_firstImage);
                    ImageView iv_selected = folderContainer.findViewById(R.id.iv_selected_folder);
                    // The cover image and its selection overlay are both forced to the same square
                    // side as the tile width.
                    iv.getLayoutParams().width = iv.getLayoutParams().height = Math.round(getResources().getDisplayMetrics().widthPixels / 4.5f);
                    iv_selected.getLayoutParams().width = iv_selected.getLayoutParams().height = Math.round(getResources().getDisplayMetrics().widthPixels / 4.5f);
                    // The cover comes from MM_FolderLoader.getFirstFile for that folder and is
                    // decoded at the tile size, then center-cropped.
                    Glide.with(getApplicationContext()).load(new File(MM_FolderLoader.getFirstFile(new File(folderList.get(i))))).transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().override(Math.round(getResources().getDisplayMetrics().widthPixels / 4.5f), Math.round(getResources().getDisplayMetrics().widthPixels / 4.5f)).centerCrop())
                            .into(iv);
                    TextView txt = folderContainer.findViewById(R.id.txt_folder);
                    txt.setText(new File(folderList.get(i)).getName());
                    folderContainer.setLayoutParams(layoutParams);
                    folderContainer.setTag(-1);
                    // The first tile starts highlighted because the grid first shows
                    // folderList.get(0).
                    if (i == 0) {
                        iv_selected.setVisibility(View.VISIBLE);
                    }
                    final int position = i;
                    folderContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Highlights only the clicked tile by comparing its captured index
                            // with each child's index.
                            for (int j = 0; j < linear_folders.getChildCount(); j++) {
                                ImageView iv_selected = linear_folders.getChildAt(j).findViewById(R.id.iv_selected_folder);
                                TextView txt_folder = linear_folders.getChildAt(j).findViewById(R.id.txt_folder);
                                if (position == j) {
                                    iv_selected.setVisibility(View.VISIBLE);
                                } else {
                                    iv_selected.setVisibility(View.GONE);
                                }
                            }
                            // A new adapter for the clicked folder replaces the grid contents,
                            // while selectedImages and the selected strip stay as they are.
                            photoAdapter = new MM_PhotoAdapter(MM_FolderLoader.getSpecificFile(new File(folderList.get(position))), MM_PhotoSelectionActivity.this);
                            grid_folder_images.setAdapter(photoAdapter);
                        }
                    });
                    linear_folders.addView(folderContainer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The grid gets an adapter only when at least one folder was found.
            if (folderList.size() > 0) {
                ArrayList<File> fileList = MM_FolderLoader.getSpecificFile(new File(folderList.get(0)));
                photoAdapter = new MM_PhotoAdapter(fileList, MM_PhotoSelectionActivity.this);
                grid_folder_images.setAdapter(photoAdapter);
                // Rebuilds thumbnails for picks kept in the static list, with the same sizing and
                // delete behaviour as a grid tap.
                for (int i = 0; i < selectedImages.size(); i++) {
                    final View selectedImageContainer = LayoutInflater.from(MM_PhotoSelectionActivity.this).inflate(R.layout.mm_layout_selected, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (getResources().getDisplayMetrics().widthPixels / 4.5), (int) (getResources().getDisplayMetrics().widthPixels / 4.5));
                    layoutParams.leftMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()));
                    ImageView iv = selectedImageContainer.findViewById(R.id.iv_selected);
                    Glide.with(getApplicationContext())
                            .load(new File(String.valueOf(selectedImages.get(i)))).transition(DrawableTransitionOptions.withCrossFade())
                            .into(iv);
                    selectedImageContainer.setTag(selectedImages.get(i));
                    ImageView btndelete = selectedImageContainer.findViewById(R.id.btn_delete);
                    btndelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linear_selected.removeView(selectedImageContainer);
                            Log.d("sizeBefore",""+selectedImages.size());
                            selectedImages.remove(String.valueOf(selectedImageContainer.getTag()));
                            txt_imagetotal.setText(""+selectedImages.size()+"/" + MM_Constant.imgcount);
                            photoAdapter.notifyDataSetChanged();
                            Log.d("sizeAfter",""+selectedImages.size());
                        }
                    });
                    selectedImageContainer.setLayoutParams(layoutParams);
                    txt_imagetotal.setText(""+selectedImages.size()+"/" + MM_Constant.imgcount);
                    linear_selected.addView(selectedImageContainer);
                    photoAdapter.notifyDataSetChanged();
                    horizontal_images.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            horizontal_images.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    }, 0);
                }
            }
            // Any exception while dismissing the dialog is ignored.
            try{
                progressDialog.dismiss();
            }catch (Exception e){
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
