/*
 * Shared helpers for the Robolectric tests of the frame grid and the frame editor. Every helper
 * that changes the screen drains the main looper afterwards, so callers can check results at once.
 * openEditor prepares the environment in a set order before the grid exists: granted permissions,
 * an activity that answers the camera capture intent, an emptied FileProvider cache and AsyncTasks
 * that run inline. It then launches the grid, taps a cell and builds the editor from the intent
 * that the tap recorded. The other helpers read which image a view shows, write test pictures and
 * make one-finger drags.
 */
package com.brarotia.seaframes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Taps, waits and pictures shared by the tests. */
final class Taps {

    static void idle() {
        // Runs the tasks already due on the main looper, so posted work has finished before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Work the click posted to the main looper has run by the time tap returns.
        idle();
    }

    /** Runs posted work until done holds: the frame strip is built on a thread of its own. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = SystemClock.uptimeMillis() + 5000;
        while (!done.getAsBoolean() && SystemClock.uptimeMillis() < deadline) {
            // The sleep gives the other thread time between rounds, because idle runs only work
            // already posted to the main looper.
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the condition still does not hold when the loop stops.
        assertTrue(done.getAsBoolean());
    }

    static FrameGrid startGrid() {
        // Builds the intent a launcher would send, so the grid starts with the action and
        // categories the manifest gives it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brarotia.seaframes");
        // setup takes the activity through create, start and resume and makes it visible.
        FrameGrid grid = Robolectric.buildActivity(FrameGrid.class, launch).setup().get();
        idle();
        return grid;
    }

    /**
     * Taps the frame at position in the grid and starts the editor that the tap asks for, on a
     * phone with a camera app.
     */
    static FrameEditor openEditor(int position, String... granted) {
        // The editor sees only the permissions passed here, so a test that passes none sees them
        // all refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so a lookup for a camera app finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        try {
            // FileProvider keeps the folders it read in a static cache, and each test has its own.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            // Clearing the cache makes the provider read its paths again for this test's files. If
            // the field cannot be found, the test stops with an AssertionError.
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Each AsyncTask then runs on the calling thread as soon as it is executed, not on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FrameGrid grid = startGrid();
        GridView frames = grid.findViewById(R.id.gridView1);
        // getChildAt indexes the children now laid out, so it matches position only while the grid
        // shows its first item at the top.
        frames.performItemClick(frames.getChildAt(position), position, 0);
        // Robolectric records the activities a tap asks for rather than starting them, so the
        // editor is built by hand from the recorded intent.
        Intent started = shadowOf(grid).getNextStartedActivity();
        FrameEditor editor = Robolectric.buildActivity(FrameEditor.class, started).setup().get();
        idle();
        return editor;
    }

    static int resId(Drawable drawable) {
        // Lets tests check which resource an image view is showing.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static Bitmap shown(Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // Gives null when the view shows nothing. A drawable that is not a BitmapDrawable throws
        // ClassCastException.
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    /** A one-colour PNG of the given size, written where a gallery or camera would leave it. */
    static File picture(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so every pixel reads back as the
            // given colour.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A one-finger drag of 20, 15 on the view; true when the view moved. */
    static boolean drag(View view) {
        float before = view.getTranslationX();
        long now = SystemClock.uptimeMillis();
        // Down at 10, 10 and up at 30, 25 make the 20, 15 drag. Only X is compared, so a purely
        // vertical move would report false.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 25, 0));
        return view.getTranslationX() != before;
    }
}
