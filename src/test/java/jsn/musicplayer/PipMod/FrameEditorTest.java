/*
 * Robolectric tests that drive the app as a user would. launch starts the activity named by the
 * launcher intent. pick answers MainActivity's picker with a generated solid-blue PNG. openEditor
 * builds SelectedImageActivity from the Intent that MainActivity then starts. The tests read the
 * editor's package-visible fields to check frames, the banner, dragging, saving, lifecycle, the
 * blur and the backdrop. The fields main and editor are set only by launch and openEditor.
 */
package jsn.musicplayer.PipMod;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import jsn.musicplayer.R;
import jsn.musicplayer.TimberApp;
import jsn.musicplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import unnamed.BitmapBlur;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorTest {

    /**
     * This is the application object the activities use, so the bitmap MainActivity stores is the
     * one the tests read.
     */
    private final TimberApp app = (TimberApp) RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ActivityController<SelectedImageActivity> editor;

    /** Starts the activity that the launcher entry names, as a user does. */
    @SuppressWarnings("unchecked")
    private void launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> start = Class.forName(launcher.getComponent().getClassName());
        // The cast to MainActivity throws if the launcher entry names any other activity.
        main = (MainActivity) Robolectric.buildActivity((Class<Activity>) start, launcher).setup().get();
    }

    /** Answers the picker that MainActivity opens with a blue PNG of that size; returns what it starts. */
    private Intent pick(int width, int height, int resultCode) throws Exception {
        main.findViewById(R.id.btn_choose).performClick();
        ShadowActivity shadow = shadowOf(main);
        // Taking the picker request here leaves the next call after receiveResult with only what
        // the result starts, or null.
        Intent request = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        File file = new File(app.getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour lets any pixel be checked; for 40 x 30 the last one is (39, 29).
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the result to onActivityResult with a file Uri that the content resolver can
        // open.
        shadow.receiveResult(request, resultCode, new Intent().setData(Uri.fromFile(file)));
        return shadow.getNextStartedActivity();
    }

    private SelectedImageActivity openEditor(int width, int height) throws Exception {
        launch();
        editor = Robolectric.buildActivity(SelectedImageActivity.class, pick(width, height, Activity.RESULT_OK)).setup();
        return editor.get();
    }

    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static Bitmap shown(ImageView view) {
        // Throws ClassCastException unless the view holds a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int frameShown(SelectedImageActivity activity) {
        // Robolectric records the resource id a drawable was loaded from, which tells which frame
        // is mainFrame's background.
        return shadowOf(activity.mainFrame.getBackground()).getCreatedFromResId();
    }

    @Test
    public void launcherStartsMainAndAPickedPhotoOpensTheEditor() throws Exception {
        launch();
        // A cancelled pick must start nothing and store nothing.
        assertNull(pick(40, 30, Activity.RESULT_CANCELED));
        assertNull(app.getSelectedBitmap());

        Intent started = pick(40, 30, Activity.RESULT_OK);
        assertEquals(Color.BLUE, app.getSelectedBitmap().getPixel(39, 29));
        SelectedImageActivity activity = Robolectric.buildActivity(SelectedImageActivity.class, started).setup().get();
        // assertSame requires the very instance held by TimberApp, not a copy.
        assertSame(app.getSelectedBitmap(), shown(activity.movImage));
    }

    @Test
    public void editorShowsFramesAndTheBannerOnlyOnline() throws Exception {
        SelectedImageActivity activity = openEditor(300, 400);
        ViewGroup banner = activity.findViewById(R.id.adViewContainer_Banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        assertEquals(13, activity.frameGrid.getAdapter().getCount());
        assertEquals(R.drawable.f2, frameShown(activity));
        assertEquals(640, shown(activity.backFrame).getHeight());

        goOffline();
        // A new editor is built after going offline; the one opened above is not checked again.
        banner = Robolectric.buildActivity(SelectedImageActivity.class).setup().get().findViewById(R.id.adViewContainer_Banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void tappingAThumbnailAppliesItsFrameAndCyclesTheCounterOnline() throws Exception {
        SelectedImageActivity activity = openEditor(300, 400);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The expected counter after clicks on positions 3 to 7 steps 1, 2, 3, 4 and wraps to 0 on
        // the fifth.
        int[] counter = {1, 2, 3, 4, 0};
        for (int i = 0; i < counter.length; i++) {
            // The position is passed as the id too, matching FrameListAdapter.getItemId.
            activity.frameGrid.performItemClick(null, i + 3, i + 3);
            assertEquals(activity.frameIds[i + 3].intValue(), frameShown(activity));
            assertEquals(counter[i], prefs.getInt("pre_big_add_offline_frame", -1));
        }
        goOffline();
        // Offline, the last thumbnail still applies its frame but the counter stays at 0.
        activity.frameGrid.performItemClick(null, 12, 12);
        assertEquals(R.drawable.f14, frameShown(activity));
        assertEquals(0, prefs.getInt("pre_big_add_offline_frame", -1));
    }

    @Test
    public void draggingMovesThePhoto() throws Exception {
        ImageView photo = openEditor(300, 400).movImage;
        float x = photo.getX();
        float y = photo.getY();
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The move is 50 right and 30 down from the down event, so the photo must shift by exactly
        // that.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        assertEquals(x + 50, photo.getX(), 0.01);
        assertEquals(y + 30, photo.getY(), 0.01);
    }

    @Test
    public void rotationKeepsThePhotoAndBackFreesIt() throws Exception {
        openEditor(300, 400);
        Bitmap selected = app.getSelectedBitmap();
        // recreate runs a configuration change; the same bitmap must survive it without being
        // recycled.
        SelectedImageActivity activity = editor.recreate().get();
        assertSame(selected, shown(activity.movImage));
        assertFalse(selected.isRecycled());
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
        // The release checks follow destroy, since finishing alone is not expected to free the
        // photo.
        editor.pause().stop().destroy();
        assertNull(app.getSelectedBitmap());
        assertTrue(selected.isRecycled());
    }

    @Test
    public void saveStoresTheFramedPictureAndMainShowsIt() throws Exception {
        SelectedImageActivity activity = openEditor(300, 400);
        activity.frameGrid.performItemClick(null, 5, 5);
        View picture = activity.findViewById(R.id.rl);
        activity.saveButton.performClick();
        // Runs posted main-thread work, such as delivering the broadcast to MainActivity's
        // receiver, before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Set Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The open MainActivity is told; a new one shows the picture from the start.
        Bitmap shown = shown(main.findViewById(R.id.iv_background));
        // The saved picture is expected to match the rl view's size.
        assertEquals(picture.getWidth(), shown.getWidth());
        assertEquals(picture.getHeight(), shown.getHeight());
        Intent next = shadowOf(activity).getNextStartedActivity();
        MainActivity started = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(picture.getHeight(), shown(started.findViewById(R.id.iv_background)).getHeight());
    }

    @Test
    public void aFailedSaveClosesTheDialogAndSaysSo() throws Exception {
        SelectedImageActivity activity = openEditor(300, 400);
        ClassLoader loader = getClass().getClassLoader();
        // Every editor method returns the editor itself and commit returns false, so only the
        // final commit fails.
        Object failing = Proxy.newProxyInstance(loader, new Class<?>[] {SharedPreferences.Editor.class},
                (proxy, method, args) -> method.getName().equals("commit") ? false : proxy);
        // Any SharedPreferences method returns the editor, so this works only if the save calls
        // nothing but edit.
        activity.appPrefs = (SharedPreferences) Proxy.newProxyInstance(loader,
                new Class<?>[] {SharedPreferences.class}, (proxy, method, args) -> failing);
        activity.saveButton.performClick();

        assertEquals("Not Set", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void blurSpreadsASharpEdge() {
        int[] row = new int[40];
        Arrays.fill(row, Color.BLACK);
        Arrays.fill(row, 20, 40, Color.WHITE);
        // Pixels 0..19 are black and 20..39 white. With radius 5, x = 10 averages 5..15, all
        // black, and x = 30 averages 25..35, all white. x = 19 averages 14..24: 6 black and 5
        // white, so red is 5 * 255 / 11 = 115. The column pass over a single row repeats that
        // pixel, so the value is unchanged.
        Bitmap blurred = BitmapBlur.blur(Bitmap.createBitmap(row, 40, 1, Bitmap.Config.ARGB_8888), 5);
        assertEquals(Color.BLACK, blurred.getPixel(10, 0));
        assertEquals(Color.WHITE, blurred.getPixel(30, 0));
        int edge = Color.red(blurred.getPixel(19, 0));
        assertTrue(edge > 0 && edge < 255);
    }

    @Test
    public void aLandscapePhotoStillFillsTheBackdropBelowAPortraitFrame() throws Exception {
        Bitmap backdrop = openEditor(400, 200).resultBitmap;
        // Alpha 0 means nothing was drawn there, so these check where the backdrop was painted and
        // where it was left empty.
        assertNotEquals(0, Color.alpha(backdrop.getPixel(180, 630)));
        assertEquals(0, Color.alpha(backdrop.getPixel(180, 320)));
    }
}
