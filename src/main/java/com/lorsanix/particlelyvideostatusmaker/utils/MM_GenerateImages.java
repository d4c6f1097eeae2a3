/*
 * Runs an AsyncTask behind a non-cancelable progress dialog. Each selected path is decoded, turned
 * upright by its EXIF angle and written to the hidden images folder. Paths that fail to decode or
 * write are skipped, so the result can be shorter than the selection. Back on the main thread, the
 * dialog closes, the paths are appended and setGeneratedImage is called, so the activity passed in
 * must be a MM_PhotoSelectionActivity.
 */
package com.lorsanix.particlelyvideostatusmaker.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import androidx.exifinterface.media.ExifInterface;

import com.lorsanix.particlelyvideostatusmaker.MM_PhotoSelectionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes each picked image as a JPEG into the hidden images folder, in pick order, then hands the
 * new paths to the photo screen through MM_Constant.selectedList_process2.
 */
public class MM_GenerateImages extends AsyncTask<Void, Void, ArrayList<String>> {
    private Activity activity;
    private ProgressDialog progressDialog;

    public MM_GenerateImages(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        ArrayList<String> paths = new ArrayList<>();
        // getHideOutputPath4 creates the folder if needed before any file is opened in it.
        String dir = MM_AppHelper.getHideOutputPath4(activity);
        for (int i = 0; i < MM_PhotoSelectionActivity.selectedImages.size(); i++) {
            String path = MM_PhotoSelectionActivity.selectedImages.get(i);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                continue;
            }
            // Files are named by selection index, not output count. If pick 1 fails, picks 0 and 2
            // become image0.jpg and image2.jpg. A file with the same name is overwritten.
            File file = new File(dir, "image" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // decodeFile ignores a camera JPEG's EXIF orientation: turn the pixels upright.
                Matrix matrix = new Matrix();
                matrix.postRotate(new ExifInterface(path).getRotationDegrees());
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                paths.add(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return paths;
    }

    @Override
    protected void onPostExecute(ArrayList<String> paths) {
        progressDialog.dismiss();
        // The paths are appended, not replaced, so anything already in selectedList_process2 stays
        // ahead of them.
        MM_Constant.selectedList_process2.addAll(paths);
        ((MM_PhotoSelectionActivity) activity).setGeneratedImage();
    }
}
