/*
 * Exercises the category-strip adapters, MM_DataAdapter, MM_CrossAdsAdapter, MM_FolderLoader and
 * MM_MagicalDownload directly, inside a bare Activity made in setUp. Each category image is
 * written wide and its press/ variant tall, so checkStrip can tell from thumbnail shapes which row
 * loaded the press image, both by default and after setSelected. The folder tests build trees in
 * the temporary folder and in external storage. listing() checks that ".." comes first, then
 * compares the rest by sorted name. The download model is checked by a Parcel round trip.
 */
package com.lorsanix.particlelyvideostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsanix.particlelyvideostatusmaker.adapter.MM_ChipAdapter;
import com.lorsanix.particlelyvideostatusmaker.adapter.MM_DataAdapter;
import com.lorsanix.particlelyvideostatusmaker.adapter.MM_SubCategoryAdapter;
import com.lorsanix.particlelyvideostatusmaker.adapter.MM_ThemeSubCategoryAdapter;
import com.lorsanix.particlelyvideostatusmaker.iconads.MM_CrossAdsAdapter;
import com.lorsanix.particlelyvideostatusmaker.models.MM_MagicalData;
import com.lorsanix.particlelyvideostatusmaker.models.MM_MagicalDownload;
import com.lorsanix.particlelyvideostatusmaker.selectaudio.MM_MagicaAudioCategotyAdapter;
import com.lorsanix.particlelyvideostatusmaker.selectaudio.MM_MagicalVideo;
import com.lorsanix.particlelyvideostatusmaker.utils.RVClickListener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Parts no screen uses yet, checked through their own calls. */
@RunWith(RobolectricTestRunner.class)
public class StandalonePartsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Hosts the views under test and records the intents they start.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void categoryStripsLoadPressImageForSelectedRowAndReportTaps() throws Exception {
        ArrayList<MM_MagicalVideo> videos = new ArrayList<>();
        ArrayList<MM_MagicalData> themes = new ArrayList<>();
        for (String name : new String[] {"a", "b", "c"}) {
            // a plain image is wide, its press/ image tall
            File plain = image(new File(tmp.getRoot(), "cat/" + name + ".png"), 60, 20);
            image(new File(tmp.getRoot(), "cat/press/" + name + ".png"), 20, 60);
            // The same names and paths feed both model types, so all four adapters get identical
            // data.
            videos.add(new MM_MagicalVideo(name, plain.getPath(), "1", true));
            themes.add(new MM_MagicalData(name, plain.getPath(), "1", true));
        }
        List<Integer> taps = new ArrayList<>();
        // Records each tapped position in order.
        RVClickListener listener = taps::add;
        MM_ChipAdapter chip = new MM_ChipAdapter(activity, videos, listener);
        checkStrip(chip, chip::setSelected, taps);
        MM_SubCategoryAdapter sub = new MM_SubCategoryAdapter(activity, videos, listener);
        checkStrip(sub, sub::setSelected, taps);
        MM_ThemeSubCategoryAdapter theme = new MM_ThemeSubCategoryAdapter(activity, themes, listener);
        checkStrip(theme, theme::setSelected, taps);
        MM_MagicaAudioCategotyAdapter audio = new MM_MagicaAudioCategotyAdapter(activity, videos, listener);
        checkStrip(audio, audio::setSelected, taps);
    }

    @Test
    public void dataAdapterShowsEachPathNameWithoutMkv() {
        MM_DataAdapter adapter = new MM_DataAdapter(
                new ArrayList<>(List.of("/videos/My Status.mkv", "/videos/clip.mp4")), activity);
        ListView list = new ListView(activity);
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("My Status", text(row, R.id.txt_file));
        // Only ".mkv" is dropped from the name; the row is passed back as convertView to check
        // that a reused row is bound again.
        assertEquals("clip.mp4", text(adapter.getView(1, row, list), R.id.txt_file));
    }

    @Test
    public void crossAdsCellShowsTitleAndTapOpensItsMarketPage() {
        // The text before the first '_' is the package, and the rest, less its final extension, is
        // the title, so "Good Game v1.2" keeps its inner dot.
        MM_CrossAdsAdapter adapter = new MM_CrossAdsAdapter(activity,
                new ArrayList<>(List.of("com.good.game_Good Game v1.2.png", "com.photo.frames_Photo Frames.jpg")),
                activity.getPackageName());
        GridView grid = new GridView(activity);
        assertEquals(2, adapter.getCount());
        View cell = adapter.getView(1, null, grid);
        assertEquals("Photo Frames", text(cell, R.id.title));
        cell.performClick();
        // Both a tap on the cell and its install button open the package's market page.
        assertMarketPage("com.photo.frames");
        cell.findViewById(R.id.btn_install).performClick();
        assertMarketPage("com.photo.frames");

        // Passing the cell back as convertView rebinds it to the first entry, with the new title
        // and target.
        View recycled = adapter.getView(0, cell, grid);
        assertEquals("Good Game v1.2", text(recycled, R.id.title));
        recycled.performClick();
        assertMarketPage("com.good.game");
    }

    @Test
    public void folderLoaderPicksImagesInListingOrder() throws Exception {
        File dir = tmp.newFolder("photos");
        for (String name : new String[] {"a.jpg", "b.JPEG", "c.png", "notes.txt", "song.mp3"}) {
            new File(dir, name).createNewFile();
        }
        List<String> images = List.of("a.jpg", "b.JPEG", "c.png");
        // Only the image files count, .JPEG included, in the order dir.listFiles() returns them.
        List<File> expected = Arrays.stream(dir.listFiles())
                .filter(f -> images.contains(f.getName())).collect(Collectors.toList());

        assertEquals(expected, MM_FolderLoader.getSpecificFile(dir));
        assertEquals(expected.get(0).getAbsolutePath(), MM_FolderLoader.getFirstFile(dir));

        File empty = tmp.newFolder("empty");
        assertNull(MM_FolderLoader.getFirstFile(empty));
        assertTrue(MM_FolderLoader.getSpecificFile(empty).isEmpty());
        // A missing folder gives null from getFirstFile and an empty list from getSpecificFile, as
        // an empty folder does.
        assertNull(MM_FolderLoader.getFirstFile(new File(dir, "missing")));
        assertTrue(MM_FolderLoader.getSpecificFile(new File(dir, "missing")).isEmpty());
    }

    @Test
    public void folderLoaderListsParentFirstFoldersWhenAskedAndMp3Files() throws Exception {
        File dir = tmp.newFolder("music");
        for (String name : new String[] {"song.mp3", "loud.MP3", "pic.png", "mp3", ".nomedia", "sub/x.mp3"}) {
            touch(new File(dir, name));
        }
        new File(dir, "empty").mkdir();
        for (boolean subfolders : new boolean[] {false, true}) {
            // Only the lower-case .mp3 file is listed; "loud.MP3", a file just named "mp3" and
            // ".nomedia" are not. "sub" appears only when folders are asked for, "empty" never,
            // and the subfolders flag changes nothing here.
            assertEquals("[song.mp3]", listing(dir, false, subfolders));
            assertEquals("[song.mp3, sub]", listing(dir, true, subfolders));
        }

        // at the storage root a folder counts only with an mp3 somewhere below it
        File root = Environment.getExternalStorageDirectory();
        touch(new File(root, "top.mp3"));
        touch(new File(root, "Music/deep/x.mp3"));
        new File(root, "Nothing/inner").mkdirs();
        // Music has an mp3 two levels down, so it is listed; Nothing has none, so it is left out.
        assertEquals("[Music, top.mp3]", listing(root, true, true));
        assertEquals("[top.mp3]", listing(root, false, true));

        assertTrue(MM_FolderLoader.isMediaFile(new File(dir, "song.mp3")));
        assertFalse(MM_FolderLoader.isMediaFile(new File(dir, "loud.MP3")));
        assertFalse(MM_FolderLoader.isMediaFile(new File(dir, "pic.png")));
        // A path that does not exist is no media file, even with an .mp3 name.
        assertFalse(MM_FolderLoader.isMediaFile(new File(dir, "gone.mp3")));
    }

    @Test
    public void folderLoaderGetsByWithoutSecondaryStorageAndWithFoldersItCannotList() throws Exception {
        File dir = tmp.newFolder("tunes");
        touch(new File(dir, "song.mp3"));
        // an unmounted secondary volume is a null entry
        Context unmounted = new ContextWrapper(activity) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[] {super.getExternalFilesDirs(type)[0], null};
            }
        };
        assertEquals("[song.mp3]", listing(unmounted, dir, false, false));
        int sdk = Build.VERSION.SDK_INT;
        // API 18 is before KitKat; SDK_INT is restored in finally so later tests see the real
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            assertEquals("[song.mp3]", listing(dir, false, false));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        for (boolean subfolders : new boolean[] {false, true}) {
            // A missing folder still yields the ".." entry that listing() checks for, and nothing
            // more.
            assertEquals("[]", listing(new File(dir, "missing"), true, subfolders));
        }
        File root = Environment.getExternalStorageDirectory();
        org.apache.commons.io.FileUtils.deleteDirectory(root);
        // Once the whole storage root is deleted, listing it gives only "..".
        assertEquals("[]", listing(root, true, true));
    }

    @Test
    public void downloadKeepsItsFieldsThroughParcel() {
        MM_MagicalDownload download = new MM_MagicalDownload(7, "Love", "http://v.example/v.mp4", "/v.mp4",
                "http://v.example/m.mp4", "/m.mp4", "http://v.example/f.png", "/f.png");
        Parcel parcel = Parcel.obtain();
        download.writeToParcel(parcel, 0);
        // Rewinds to the start so the read begins where the write did.
        parcel.setDataPosition(0);
        MM_MagicalDownload copy = MM_MagicalDownload.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(List.of(7, "Love", "http://v.example/v.mp4", "/v.mp4", "http://v.example/m.mp4", "/m.mp4",
                        "http://v.example/f.png", "/f.png"),
                Arrays.asList(copy.getPosition(), copy.getName(), copy.getVideoOnline(), copy.getVideoOffline(),
                        copy.getMaskOnline(), copy.getMaskOffline(), copy.getFrameOnline(), copy.getFrameOffline()));
    }

    /**
     * Setting the strip as content view lets it be laid out. Row 0 shows the press image by
     * default; after setSelected(2) only row 2 does, and a tap on row 1 reports position 1 once.
     */
    private void checkStrip(RecyclerView.Adapter<?> adapter, IntConsumer setSelected, List<Integer> taps) {
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        strip.setAdapter(adapter);
        activity.setContentView(strip);
        waitForShapes(strip, "tall wide wide");
        setSelected.accept(2);
        waitForShapes(strip, "wide wide tall");

        taps.clear();
        strip.getChildAt(1).performClick();
        assertEquals(List.of(1), taps);
    }

    /**
     * Waits for the images to load; on timeout, assertEquals shows the shapes actually reached
     * instead of a bare timeout.
     */
    private static void waitForShapes(RecyclerView strip, String expected) {
        try {
            TestSupport.waitFor(expected, () -> expected.equals(shapes(strip)));
        } catch (AssertionError e) {
            assertEquals(expected, shapes(strip));
        }
    }

    private static String shapes(RecyclerView strip) {
        List<String> shapes = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            Drawable d = ((ImageView) strip.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable();
            // Height greater than width means the press/ image; "none" means no drawable yet.
            shapes.add(d == null ? "none" : d.getIntrinsicHeight() > d.getIntrinsicWidth() ? "tall" : "wide");
        }
        return String.join(" ", shapes);
    }

    private String listing(File dir, boolean withFolders, boolean subfolders) {
        return listing(activity, dir, withFolders, subfolders);
    }

    private static String listing(Context context, File dir, boolean withFolders, boolean subfolders) {
        List<File> files = MM_FolderLoader.getMediaFiles(dir, withFolders, subfolders, context);
        // The first entry is always dir/..; the rest are sorted by name, so listing order does not
        // matter.
        assertEquals(new File(dir, ".."), files.get(0));
        return files.subList(1, files.size()).stream().map(File::getName).sorted().collect(Collectors.toList()).toString();
    }

    private void assertMarketPage(String pkg) {
        // Consumes the intent, so each check reads the next one started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + pkg, intent.getDataString());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void touch(File file) throws Exception {
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    private static File image(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // A black RGB PNG of the given size; only its shape matters to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
