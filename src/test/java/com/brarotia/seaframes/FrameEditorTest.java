/*
 * Drives the FrameEditor activity under Robolectric as a user would. It taps its menu, slot and
 * panel buttons and answers the gallery, camera and permission requests it starts. It then checks
 * views, bitmaps, intents, written files and the static Shared state. Pictures are written into
 * the activity's cache folder at a given size and colour and read back through DecodingMedia, so
 * loading, resizing and effects work on real pixels. Helpers such as openEditor, tap, shown and
 * drag come from Taps.
 */
package com.brarotia.seaframes;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.brarotia.seaframes.Taps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Native graphics mode gives bitmaps real pixel storage, which getPixel and the size checks need;
 * the Config entry puts DecodingMedia in place of Robolectric's MediaStore shadow for every test
 * here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FrameEditorTest.DecodingMedia.class)
public class FrameEditorTest {

    /**
     * Robolectric's own MediaStore shadow answers every getBitmap with a blank 100x100 bitmap;
     * this one decodes what the content resolver reads, as the platform does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        /**
         * decodeStream gives null for bytes it can't decode, so the three-byte broken.png reaches
         * the editor as a null bitmap; the stream is closed either way.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Two clearly different colours, so a slot's pixels show which photo, and which effect result,
     * it holds.
     */
    private static final int PHOTO_ONE = Color.rgb(200, 100, 50), PHOTO_TWO = Color.rgb(20, 200, 120);

    /** Taps a slot's gallery button and returns the picture as the picked one. */
    private static void pick(FrameEditor editor, int button, File picture) {
        tap(editor, button);
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result is matched to the intent the editor started and carries a file Uri in place
        // of a gallery content Uri.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    private static File picture(Activity activity, String name, int width, int height, int color) throws Exception {
        return Taps.picture(new File(activity.getCacheDir(), name), width, height, color);
    }

    @Test
    public void galleryPhotoGoesIntoItsSlotResized() throws Exception {
        FrameEditor editor = openEditor(0, CAMERA, WRITE_EXTERNAL_STORAGE);
        pick(editor, R.id.btn_gallery_one, picture(editor, "wide.png", 1000, 600, PHOTO_ONE));
        Bitmap one = shown(editor, R.id.image_photo_one);
        // 1000x600 comes back as 500x300: the longer side is brought to 500 and the ratio kept.
        assertEquals(500, one.getWidth());
        assertEquals(300, one.getHeight());
        assertNull(shown(editor, R.id.image_photo_two));

        File broken = new File(editor.getCacheDir(), "broken.png");
        // Three bytes that no decoder accepts.
        java.nio.file.Files.write(broken.toPath(), new byte[] { 1, 2, 3 });
        pick(editor, R.id.btn_gallery_two, broken);
        assertNull(shown(editor, R.id.image_photo_two));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to load image"));

        pick(editor, R.id.btn_gallery_two, picture(editor, "tall.png", 300, 600, PHOTO_TWO));
        assertEquals(250, shown(editor, R.id.image_photo_two).getWidth());
        // assertSame shows that loading slot two left slot one's bitmap object alone, not just its
        // size.
        assertSame(one, shown(editor, R.id.image_photo_one));

        // A photo that fails to load empties its slot, and an effect leaves it empty.
        pick(editor, R.id.btn_gallery_one, broken);
        tap(editor, R.id.ll_effects);
        tap(editor, R.id.effect_1);
        // Effect 1 on the emptied slot keeps it empty, while slot two keeps its 250 width because
        // the effect keeps the size.
        assertNull(shown(editor, R.id.image_photo_one));
        assertEquals(250, shown(editor, R.id.image_photo_two).getWidth());
    }

    @Test
    public void permissionGrantedAtStartIsKeptAndStorageGrantGoesOnToTheTap() {
        // Only CAMERA is passed at opening, so the gallery tap asks for storage under request code
        // 1 and starts no pick until the grant arrives.
        FrameEditor editor = openEditor(0, CAMERA);
        tap(editor, R.id.btn_gallery_two);
        assertEquals(1, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE },
                shadowOf(editor).getLastRequestedPermission().requestedPermissions);
        assertNotEquals(Intent.ACTION_PICK, lastStarted(editor));

        editor.onRequestPermissionsResult(1, new String[] { WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        // The grant carries on with the gallery tap that waited for it.
        assertEquals(Intent.ACTION_PICK, lastStarted(editor));

        editor = openEditor(0, CAMERA);
        // The request made while opening is kept, so the camera tap can be shown to make a new
        // one.
        PermissionsRequest atStart = shadowOf(editor).getLastRequestedPermission();
        tap(editor, R.id.btn_camera_one);
        assertNotSame(atStart, shadowOf(editor).getLastRequestedPermission());
        assertEquals(1, shadowOf(editor).getLastRequestedPermission().requestCode);
        editor.onRequestPermissionsResult(1, new String[] { WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, lastStarted(editor));

        // CAMERA is denied for the whole application before the next editor opens.
        shadowOf(editor.getApplication()).denyPermissions(CAMERA);
        editor = openEditor(0, WRITE_EXTERNAL_STORAGE);
        // Answers to the requests made at start only record the grant: no slot was chosen.
        editor.onRequestPermissionsResult(0, new String[] { CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, lastStarted(editor));
        tap(editor, R.id.btn_gallery_one);
        assertEquals(Intent.ACTION_PICK, lastStarted(editor));

        editor = openEditor(0, CAMERA);
        // With no slot tapped, a code-1 grant starts no pick.
        editor.onRequestPermissionsResult(1, new String[] { WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertNotEquals(Intent.ACTION_PICK, lastStarted(editor));
    }

    private static String lastStarted(Activity activity) {
        // getNextStartedActivity takes the oldest unread started intent off the shadow's list, so
        // each call moves on to the next one.
        return shadowOf(activity).getNextStartedActivity().getAction();
    }

    @Test
    public void cameraShotGoesIntoSlotOne() throws Exception {
        FrameEditor editor = openEditor(0, CAMERA, WRITE_EXTERNAL_STORAGE);
        tap(editor, R.id.btn_camera_one);
        IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The editor chooses where the camera writes; the test reads that Uri and puts a picture
        // at the matching name itself, since no camera app runs.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.brarotia.seaframes.fileprovider", output.getAuthority());

        File shot = new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        Taps.picture(shot, 800, 1000, PHOTO_ONE);
        // RESULT_OK comes with null data, so the photo is found through the output file, not the
        // returned intent.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Bitmap photo = shown(editor, R.id.image_photo_one);
        // 800x1000 becomes 400x500, the longer side being 500.
        assertEquals(400, photo.getWidth());
        assertEquals(500, photo.getHeight());

        // A camera cancelled on API 19 leaves the photo in its slot.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection and restored in finally, so a failure here can't leave
        // later tests on API 19.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            editor.onActivityResult(capture.requestCode, Activity.RESULT_CANCELED, null);
            idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertSame(photo, shown(editor, R.id.image_photo_one));
        // Besides staying in place, the bitmap must not be recycled, since drawing a recycled
        // bitmap fails.
        assertFalse(photo.isRecycled());
    }

    @Test
    public void mirrorTurnsPhotoTwoAndBack() {
        FrameEditor editor = openEditor(0);
        View photo = editor.findViewById(R.id.image_photo_two);
        tap(editor, R.id.ll_flip);
        tap(editor, R.id.btn_flip_two);
        // Delta 0 in the float comparison: the flip sets exactly 180 and then exactly 0.
        assertEquals(180f, photo.getRotationY(), 0);
        tap(editor, R.id.btn_flip_two);
        assertEquals(0f, photo.getRotationY(), 0);
    }

    @Test
    public void emoticonButtonShowsAndHidesItsOverlay() {
        FrameEditor editor = openEditor(0);
        View overlay = editor.findViewById(R.id.img_control_5);
        tap(editor, R.id.ll_emoticons);
        tap(editor, R.id.control_5);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(R.drawable.a5, resId(overlay.getBackground()));
        // The tapped button switches to the pressed background while the others, such as
        // control_4, keep btn_bg.
        assertEquals(R.drawable.btn_bg_pressed, resId(editor.findViewById(R.id.control_5).getBackground()));
        assertEquals(R.drawable.btn_bg, resId(editor.findViewById(R.id.control_4).getBackground()));
        tap(editor, R.id.control_5);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void otherPanelClearsEmoticonThumbnailsButKeepsPlacedOverlay() {
        FrameEditor editor = openEditor(0);
        ImageView button = editor.findViewById(R.id.control_3);
        tap(editor, R.id.ll_emoticons);
        // Opening the panel loads each button's thumbnail, a3s for control_3.
        assertEquals(R.drawable.a3s, resId(button.getDrawable()));
        tap(editor, R.id.control_3);
        tap(editor, R.id.ll_effects);
        // Leaving for the effects panel clears the thumbnails of control_3 and control_20, while
        // the overlay placed from control_3 stays visible.
        assertNull(button.getDrawable());
        assertNull(((ImageView) editor.findViewById(R.id.control_20)).getDrawable());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_control_3).getVisibility());
    }

    @Test
    public void dragsMoveOverlaysInEmoticonPanelAndPhotosInPhotoPanel() {
        FrameEditor editor = openEditor(0);
        View overlay = editor.findViewById(R.id.img_control_1), photo = editor.findViewById(R.id.image_photo_one);
        tap(editor, R.id.ll_emoticons);
        tap(editor, R.id.control_1);
        // drag reports whether the view took the gesture: overlays only while the emoticon panel
        // is open, photos only in the photo panel that ll_camera opens.
        assertTrue(drag(overlay));
        assertFalse(drag(photo));

        tap(editor, R.id.ll_camera);
        assertTrue(drag(photo));
        assertFalse(drag(overlay));
    }

    @Test
    public void effectShowsOnBothSlotsAndStartsFromTheOriginals() throws Exception {
        FrameEditor editor = openEditor(0, CAMERA, WRITE_EXTERNAL_STORAGE);
        pick(editor, R.id.btn_gallery_one, picture(editor, "one.png", 50, 30, PHOTO_ONE));
        pick(editor, R.id.btn_gallery_two, picture(editor, "two.png", 50, 30, PHOTO_TWO));
        tap(editor, R.id.ll_effects);

        tap(editor, R.id.effect_1);
        for (int slot : new int[] { R.id.image_photo_one, R.id.image_photo_two }) {
            // Effect 1 leaves red, green and blue equal at the sampled pixel in both slots.
            int pixel = shown(editor, slot).getPixel(10, 10);
            assertEquals(Color.red(pixel), Color.green(pixel));
            assertEquals(Color.green(pixel), Color.blue(pixel));
        }

        tap(editor, R.id.effect_7);
        // (220, 120, 70) is PHOTO_ONE's (200, 100, 50) with 20 added to each channel; the same
        // value in the fresh editor below shows effect 7 works from the loaded photo, not the grey
        // one.
        assertEquals(Color.rgb(220, 120, 70), shown(editor, R.id.image_photo_one).getPixel(10, 10));

        FrameEditor single = openEditor(0, CAMERA, WRITE_EXTERNAL_STORAGE);
        pick(single, R.id.btn_gallery_one, picture(single, "one.png", 50, 30, PHOTO_ONE));
        tap(single, R.id.ll_effects);
        tap(single, R.id.effect_7);
        // With slot two never filled, the effect still gives slot one the same result.
        assertEquals(Color.rgb(220, 120, 70), shown(single, R.id.image_photo_one).getPixel(10, 10));
    }

    /** Taps a menu entry that saves and returns the one picture it wrote. */
    private static File saved(FrameEditor editor, int entry) {
        tap(editor, entry);
        // Both save and share write into a PictureFrames folder under the public Pictures
        // directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PictureFrames");
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        return files[0];
    }

    @Test
    public void saveWritesTheFramedPictureAndAnnouncesIt() {
        FrameEditor editor = openEditor(0, CAMERA, WRITE_EXTERNAL_STORAGE);
        File file = saved(editor, R.id.ll_save);
        View main = editor.findViewById(R.id.rl_main);
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        // The picture decodes at rl_main's exact size, so the whole main layout is what was
        // captured.
        assertEquals(main.getWidth(), picture.getWidth());
        assertEquals(main.getHeight(), picture.getHeight());

        // The first broadcast asks the media scanner to index the new file by its file Uri.
        Intent scan = shadowOf(editor.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
    }

    @Test
    public void shareSavesThenOffersTheFile() throws Exception {
        FrameEditor editor = openEditor(0, CAMERA, WRITE_EXTERNAL_STORAGE);
        File file = saved(editor, R.id.ll_share);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A plain file takes the folder's place, so the next snapshot can't be written.
        File folder = file.getParentFile();
        assertTrue(file.delete() && folder.delete() && folder.createNewFile());
        tap(editor, R.id.ll_share);
        // The failed save neither starts the chooser nor broadcasts a second scan request.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(1, shadowOf(editor.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void rateOpensTheStorePage() {
        FrameEditor editor = openEditor(0);
        tap(editor, R.id.ll_rate);
        Intent rate = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The page is addressed through the market scheme with the app's package id.
        assertEquals(Uri.parse("market://details?id=com.brarotia.seaframes"), rate.getData());
    }

    @Test
    public void eachMenuEntryShowsOnlyItsPanel() {
        FrameEditor editor = openEditor(0);
        int[] entries = { R.id.ll_camera, R.id.ll_frame, R.id.ll_flip, R.id.ll_emoticons, R.id.ll_effects };
        int[] panels = { R.id.photo_layout, R.id.frame_layout, R.id.flip_layout, R.id.control_list, R.id.effects_list };
        for (int entry = 0; entry < entries.length; entry++) {
            tap(editor, entries[entry]);
            for (int panel = 0; panel < panels.length; panel++) {
                // entries and panels are paired by index; after each tap only the matching panel
                // is VISIBLE.
                assertEquals(panel == entry, editor.findViewById(panels[panel]).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void frameStripShowsAndStoresTheTappedFrame() throws Exception {
        // Opening with 3 and then choosing strip child 2 shows that the strip's choice replaces
        // the frame the editor opened with.
        FrameEditor editor = openEditor(3);
        tap(editor, R.id.ll_frame);
        LinearLayout strip = editor.findViewById(R.id.frame_layout);
        // idleUntil waits for the strip to hold all 30 children before one is clicked.
        idleUntil(() -> strip.getChildCount() == 30);

        strip.getChildAt(2).performClick();
        // Child index 2 is frame number 3 and drawable g_3: the strip counts from zero, frames
        // from one.
        assertEquals(R.drawable.g_3, resId(editor.findViewById(R.id.photo_frame).getBackground()));
        assertEquals(3, Shared.int_frame_num);

        // A new editor started with no extras still shows g_3, in line with the number being held
        // in the static Shared.int_frame_num, which outlives one activity.
        FrameEditor again = Robolectric.buildActivity(FrameEditor.class).setup().get();
        assertEquals(R.drawable.g_3, resId(again.findViewById(R.id.photo_frame).getBackground()));
    }
}
