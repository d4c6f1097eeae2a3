/*
 * Tests the photo path that a UnityPlayerActivity starts: MM_PhotoSelectionActivity scans
 * DCIM/Camera and copies the picked images to generated files. In theme mode the copies go to
 * MM_ImageCropActivity and then to MM_PhotoReArrangeActivity, which sends FromArrangeImages to
 * Unity; outside a theme the crop step is skipped. Each screen is built from the intent the one
 * before it started, and the "selectedImages" extra carries the paths along. setUp clears the
 * static selection lists and fills MM_Constant.download and the canvas size that the screens
 * share. Further tests cover EXIF rotation, a file that cannot be read, an older SDK and the pick
 * limits.
 */
package com.lorsanix.particlelyvideostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.lorsanix.particlelyvideostatusmaker.models.MM_MagicalDownload;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_AppHelper;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Constant;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Unity's photo request: pick, generate, crop, rearrange and the FromArrangeImages answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = TestSupport.ScannerShadow.class)
public class PhotoFlowTest {

    /**
     * Three distinct sizes, written as p<width>x<height>.png, so each generated copy can be
     * matched to its source by its dimensions alone.
     */
    private static final int[][] SIZES = {{320, 240}, {180, 400}, {144, 144}};
    private Activity unity;

    @Before
    public void setUp() throws Exception {
        MM_PhotoSelectionActivity.selectedImages.clear();
        MM_Constant.selectedList.clear();
        MM_Constant.selectedList_process.clear();
        MM_Constant.selectedList_process2.clear();
        // The 720x1280 canvas sets the aspect ratio every crop must have.
        MM_Constant.cwidth = 720;
        MM_Constant.cheight = 1280;
        MM_Constant.download = new MM_MagicalDownload();
        MM_Constant.download.setName("Snow Fall");
        // The file name of the online video, snow_fall, names the folder and file of the output
        // video in the final message; the name, mask and mute paths go into it as well.
        MM_Constant.download.setVideoOnline("http://themes.example/files/x/snow_fall.mp4");
        MM_Constant.download.setMaskOffline("/data/themes/snow_fall_mask.png");
        MM_Constant.download.setMuteVideoOffline("/data/themes/snow_fall_mute.mp4");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (int[] s : SIZES) {
            // Written through ImageIO-free Bitmap.compress so the platform's own decoder can read
            // them back for size().
            try (FileOutputStream out = new FileOutputStream(new File(dir, "p" + s[0] + "x" + s[1] + ".png"))) {
                Bitmap.createBitmap(s[0], s[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * imgcount and isFromTheme must be set before the screen opens, since it reads them. The scan
     * runs in the background, so the method waits until the grid lists exactly SIZES.length
     * images.
     */
    private MM_PhotoSelectionActivity photoScreen(int imgcount, boolean fromTheme) {
        MM_Constant.imgcount = imgcount;
        MM_Constant.isFromTheme = fromTheme;
        MM_PhotoSelectionActivity.Call(unity);
        Intent intent = shadowOf(unity).getNextStartedActivity();
        MM_PhotoSelectionActivity a = Robolectric.buildActivity(MM_PhotoSelectionActivity.class, intent).setup().get();
        GridView grid = a.findViewById(R.id.grid_folder_images);
        TestSupport.waitFor("the folder scan", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == SIZES.length);
        return a;
    }

    private static String pick(Activity a, int position) {
        GridView grid = a.findViewById(R.id.grid_folder_images);
        grid.performItemClick(null, position, position);
        // The adapter item's text is the image's path, returned so tests can compare it with the
        // generated copy.
        return grid.getAdapter().getItem(position).toString();
    }

    private static Intent done(Activity a) {
        // Lets 1.5 s pass so the tap is not dropped, then waits because the next screen starts
        // only after the copies are made.
        TestSupport.passTime(1500);
        a.findViewById(R.id.frame_done).performClick();
        TestSupport.waitFor("the next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * inJustDecodeBounds reads only the header, so no pixels are loaded; the result is [width,
     * height].
     */
    private static int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    @Test
    public void themePicksAreGeneratedCroppedRearrangedAndSentToUnity() {
        MM_PhotoSelectionActivity photos = photoScreen(3, true);
        View folder = ((LinearLayout) photos.findViewById(R.id.linear_folders)).getChildAt(0);
        assertEquals("Camera", ((TextView) folder.findViewById(R.id.txt_folder)).getText().toString());
        // The Camera folder is the first in the folder strip and shown as selected.
        assertEquals(View.VISIBLE, folder.findViewById(R.id.iv_selected_folder).getVisibility());
        List<String> picks = Arrays.asList(pick(photos, 0), pick(photos, 1), pick(photos, 2));
        // Reads as picked count over imgcount.
        assertEquals("3/3", ((TextView) photos.findViewById(R.id.txt_imagetotal)).getText().toString());

        Intent toCrop = done(photos);
        assertEquals(MM_ImageCropActivity.class.getName(), toCrop.getComponent().getClassName());
        ArrayList<String> generated = toCrop.getStringArrayListExtra("selectedImages");
        assertEquals(3, generated.size());
        for (int i = 0; i < 3; i++) {
            // The copies sit under the hidden output path and keep the source sizes in pick order.
            assertTrue(generated.get(i).startsWith(MM_AppHelper.getHideOutputPath4(photos)));
            assertEquals(Arrays.toString(size(picks.get(i))), Arrays.toString(size(generated.get(i))));
        }

        MM_ImageCropActivity crop = Robolectric.buildActivity(MM_ImageCropActivity.class, toCrop).setup().get();
        for (int i = 0; i < 3; i++) {
            // Each crop_btn tap crops one image; three taps cover all three before the screen
            // moves on.
            TestSupport.passTime(2500);
            crop.findViewById(R.id.crop_btn).performClick();
        }
        Intent toArrange = shadowOf(crop).getNextStartedActivity();
        assertTrue(crop.isFinishing());
        assertEquals(MM_PhotoReArrangeActivity.class.getName(), toArrange.getComponent().getClassName());
        List<String> crops = new ArrayList<>(toArrange.getStringArrayListExtra("selectedImages"));
        assertEquals(3, crops.size());
        for (String c : crops) {
            int[] s = size(c);
            // Cross-multiplying tests width/height == 720/1280 without rounding; 360x640, for
            // example, gives 360*1280 == 640*720.
            assertTrue(c + " " + Arrays.toString(s), s[0] > 0 && s[0] * MM_Constant.cheight == s[1] * MM_Constant.cwidth);
        }

        MM_PhotoReArrangeActivity arrange = Robolectric.buildActivity(MM_PhotoReArrangeActivity.class, toArrange).setup().get();
        DynamicGridView grid = arrange.findViewById(R.id.drv);
        TestSupport.waitFor("the grid layout", () -> grid.getChildCount() == 3);
        View from = grid.getChildAt(0);
        View to = grid.getChildAt(2);
        // The drag starts at the centre of the first cell.
        float x0 = from.getLeft() + from.getWidth() / 2f, y0 = from.getTop() + from.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x0, y0);
        // Holding the press for a second before moving starts the drag; then MOVE and UP land on
        // the centre of the third cell.
        TestSupport.passTime(1000);
        touch(grid, MotionEvent.ACTION_MOVE, to.getLeft() + to.getWidth() / 2f, to.getTop() + to.getHeight() / 2f);
        touch(grid, MotionEvent.ACTION_UP, to.getLeft() + to.getWidth() / 2f, to.getTop() + to.getHeight() / 2f);

        TestSupport.passTime(1500);
        arrange.findViewById(R.id.frame_done).performClick();
        TestSupport.passTime(500);
        String video = MM_AppHelper.getHideOutputPath(arrange) + "/snow_fall/snow_fall.mp4";
        // Moving the first cell to the end gives the order 1, 2, 0. The crops are joined by '?',
        // then the video URI, mask URI, theme name and mute-video URI follow, each after a
        // backtick.
        assertEquals(Arrays.asList("UserData.FromArrangeImages(" + crops.get(1) + "?" + crops.get(2) + "?" + crops.get(0)
                + "`file:///" + video + "`file:///" + "/data/themes/snow_fall_mask.png" + "`Snow Fall`file:///"
                + "/data/themes/snow_fall_mute.mp4" + ")"), TestSupport.unityMessages());
        assertTrue(arrange.isFinishing());
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Uses the same down time and event time, with no meta keys.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void outsideAThemeThePicksGoStraightToRearrange() {
        MM_PhotoSelectionActivity photos = photoScreen(2, false);
        // Picked in reverse grid order, to show that the copies follow pick order.
        String first = pick(photos, 2);
        String second = pick(photos, 0);
        Intent next = done(photos);
        assertEquals(MM_PhotoReArrangeActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> generated = next.getStringArrayListExtra("selectedImages");
        assertEquals(2, generated.size());
        assertEquals(Arrays.toString(size(first)), Arrays.toString(size(generated.get(0))));
        assertEquals(Arrays.toString(size(second)), Arrays.toString(size(generated.get(1))));
        // Outside a theme the selection screen closes itself and opens the rearrange screen
        // directly.
        assertTrue(photos.isFinishing());
    }

    @Test
    public void cameraPhotoIsGeneratedUprightByItsExifOrientation() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // With the square PNG gone and portrait.jpg added, the folder still holds SIZES.length
        // images, which photoScreen waits for.
        new File(dir, "p144x144.png").delete();
        File photo = new File(dir, "portrait.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // A 640x480 JPEG tagged as rotated 90 degrees; the generated copy must come out 480x640.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        MM_PhotoSelectionActivity photos = photoScreen(1, false);
        GridView grid = photos.findViewById(R.id.grid_folder_images);
        // The listing order is not fixed, so the JPEG's position is looked up by its path.
        for (int i = 0; i < SIZES.length; i++) {
            if (grid.getAdapter().getItem(i).toString().equals(photo.getPath())) {
                pick(photos, i);
            }
        }
        ArrayList<String> generated = done(photos).getStringArrayListExtra("selectedImages");
        assertEquals("[480, 640]", Arrays.toString(size(generated.get(0))));
    }

    @Test
    public void autoCropStopsAtAPictureItCannotReadAndHandsBackToManual() throws Exception {
        // As on a device, a file that is no picture decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File unreadable = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
        Files.write(unreadable.toPath(), "not a picture".getBytes());
        String good = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p320x240.png").getPath();
        // The crop screen is opened directly with one good image followed by the unreadable one.
        Intent intent = new Intent(unity, MM_ImageCropActivity.class)
                .putStringArrayListExtra("selectedImages", new ArrayList<>(Arrays.asList(good, unreadable.getPath())));
        MM_ImageCropActivity crop = Robolectric.buildActivity(MM_ImageCropActivity.class, intent).setup().get();
        TestSupport.passTime(2500);
        crop.findViewById(R.id.autocrop).performClick();
        TestSupport.passTime(1500);

        // Auto-crop reports the failure, hides its progress layer and leaves crop_btn enabled for
        // manual cropping, and back still closes the screen.
        assertEquals(crop.getString(R.string.fail_to_crop), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, crop.findViewById(R.id.cropLayer).getVisibility());
        assertTrue(crop.findViewById(R.id.crop_btn).isEnabled());
        crop.onBackPressed();
        assertTrue(crop.isFinishing());
    }

    @Test
    public void photoScreenOpensBeforeKitkatWithoutASecondaryStorageVariable() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field that outlives the test, so it is set to API 18, before KitKat,
        // and restored in finally. The test passes if the folder scan still completes.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            photoScreen(1, false);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void tooFewAndTooManyPicksAreRefused() {
        MM_PhotoSelectionActivity photos = photoScreen(2, true);
        pick(photos, 0);
        TestSupport.passTime(1500);
        photos.findViewById(R.id.frame_done).performClick();
        // Finishing with one of two picks shows this toast, and the last dialog created is not
        // left showing.
        assertEquals("Select 2 Images", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        pick(photos, 1);
        pick(photos, 2);
        // A third pick is refused: the static list, the strip and the counter all stay at two.
        assertEquals("Only 2 Images are allowed", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MM_PhotoSelectionActivity.selectedImages.size());
        assertEquals(2, ((LinearLayout) photos.findViewById(R.id.linear_selected)).getChildCount());
        assertEquals("2/2", ((TextView) photos.findViewById(R.id.txt_imagetotal)).getText().toString());
    }

    @Test
    public void deletingAPickRemovesItEverywhere() {
        MM_PhotoSelectionActivity photos = photoScreen(3, true);
        pick(photos, 0);
        String second = pick(photos, 1);
        LinearLayout strip = photos.findViewById(R.id.linear_selected);
        // Deletes the first pick from the strip of chosen images.
        strip.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertEquals(1, strip.getChildCount());
        assertEquals("1/3", ((TextView) photos.findViewById(R.id.txt_imagetotal)).getText().toString());
        assertEquals(Arrays.asList(second), MM_PhotoSelectionActivity.selectedImages);
        GridView grid = photos.findViewById(R.id.grid_folder_images);
        // Building fresh rows with a null convertView shows the grid mark gone for the deleted
        // image and still set for the kept one.
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_mark).getVisibility());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_mark).getVisibility());
    }
}
