/*
 * Lets the user place a frame over the bitmap held by the application object and save the composed
 * screen. On creation and on each tap in the frame strip, applyFrame scales that bitmap to cover
 * the chosen frame, blurs it, cuts it with the frame's opaque pixels and shows the result in the
 * back image view, while the full-size frame becomes the main view's background. The same bitmap
 * is shown in a draggable view. Saving renders the layout into a bitmap, stores it as Base64 PNG
 * text in the app's preferences and starts MainActivity. The selected bitmap is recycled and
 * cleared from the application only when the activity finishes.
 */
package jsn.musicplayer.PipMod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

import jsn.musicplayer.HorizontalListView;
import jsn.musicplayer.R;
import jsn.musicplayer.TimberApp;
import jsn.musicplayer.activities.MainActivity;

import unnamed.AppConstants;
import unnamed.BitmapBlur;
import unnamed.DragTouchListener;
import unnamed.FrameListAdapter;
import unnamed.TextOverlayView;

public class SelectedImageActivity extends Activity {

    FrameAdapter galleryAdapter;
    ProgressDialog progressDialog;
    FrameListAdapter frameListAdapter;

    HorizontalListView frameGrid;
    /**
     * Mirrors the tap counter stored in the default preferences; it only changes on taps made
     * while a network is connected.
     */
    int frameTapCount;
    SharedPreferences defaultPrefs;

    ImageView mainFrame, backFrame,backButton, saveButton,movImage;
    /**
     * Passed to BitmapBlur.blur on every applyFrame call, so each frame gets the same blur
     * strength.
     */
    int blurRadius = 25;

    /**
     * Working bitmaps of applyFrame: frameBitmap, sourceBitmap and maskBitmap are recycled and
     * nulled before it returns, while resultBitmap stays alive because backFrame displays it, and
     * is recycled at the start of the next call.
     */
    Bitmap frameBitmap, sourceBitmap, maskBitmap,resultBitmap;
    TimberApp app;
    SharedPreferences appPrefs;
    /**
     * Encodes as PNG, which is lossless, so the quality argument of 100 has no effect.
     * Base64.DEFAULT breaks the text into lines, and the whole string is written to the debug log.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        result = Base64.encodeToString(byteArray, Base64.DEFAULT);

        Log.d("Image Log:", result);
        return result;
    }

    /**
     * Captures whatever the layout with id rl currently draws, so the dragged image's position is
     * kept. createBitmap needs the layout's width and height to be above zero, which holds once it
     * has been laid out, as it is by the time the save button can be tapped.
     */
    private void saveFrame() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl);
        Bitmap b = Bitmap.createBitmap(relativeLayout.getWidth(), relativeLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        relativeLayout.draw(c);
        SharedPreferences.Editor editor = appPrefs.edit();
        String postPrefs = bitmapToBase64(b);
        editor.putString(AppConstants.IMAGE_KEY, postPrefs);
        // commit writes synchronously, so the stored image is in place before MainActivity starts.
        // The progress dialog is closed whether the commit succeeds or not.
        boolean committed = editor.commit();
        progressDialog.cancel();
        if (committed){
            Toast.makeText(this, "Set Successfully", Toast.LENGTH_SHORT).show();
            this.finish();
            startActivity(new Intent(this, MainActivity.class));

        }
        else
            Toast.makeText(this, "Not Set", Toast.LENGTH_SHORT).show();
    }



    TextOverlayView textOverlay;
    FrameLayout textFrame;

    /**
     * Reads and replaces the sourceBitmap field, so applyFrame must assign it first. The scaled
     * result may be larger than the target in one dimension; applyFrame draws it at the top-left,
     * so the excess on the right or bottom is cropped by the frame-sized canvas.
     */
    public Bitmap scaleBitmap(int dstW, int dstH) {
        int bmpW = sourceBitmap.getWidth();
        int bmpH = sourceBitmap.getHeight();
        // The larger of the two ratios, so the result covers the target in both dimensions. A
        // 1000x2000 source with an 800x1200 target gets 800/1000 = 0.8 and becomes 800x1600. A
        // 2000x1000 source gets 1200/1000 = 1.2 and becomes 2400x1200.
        float dstScale = Math.max((float) dstW / (float) bmpW, (float) dstH / (float) bmpH);
        Matrix matrix = new Matrix();
        matrix.postScale(dstScale, dstScale);

        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, bmpW, bmpH, matrix, false);
        return sourceBitmap;
    }

    /**
     * imageView only receives the scale type; the composed bitmap always goes to backFrame. Every
     * caller passes the medium and full-size entries at the same index.
     */
    public void applyFrame(ImageView imageView, int frameResId,int mainFrameResId) {
        mainFrame.setBackgroundResource(mainFrameResId);


        // On the first call resultBitmap and frameBitmap are still null, so recycle throws and
        // these catch blocks absorb it.
        try {
            resultBitmap.recycle();
            resultBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            frameBitmap.recycle();
            frameBitmap = null;
        } catch (Exception e) {
        }

        // The decoded frame sets the size of the result: both the canvas and the scaled, blurred
        // image are matched to its width and height.
        frameBitmap = BitmapFactory.decodeResource(getResources(), frameResId);
        resultBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        sourceBitmap = app.getSelectedBitmap();
        maskBitmap = BitmapBlur.blur(scaleBitmap(frameBitmap.getWidth(),
                frameBitmap.getHeight()), blurRadius);

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // DST_OUT keeps the blurred image only where the frame is transparent; wherever the frame
        // is opaque the blur below is erased, leaving a hole. The blur must be drawn first,
        // without the paint, so there is a destination to cut.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(maskBitmap, 0, 0, null);
        canvas.drawBitmap(frameBitmap, 0, 0, paint);

        paint.setXfermode(null);
        backFrame.setImageBitmap(resultBitmap);

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Safe to free now because drawing copied the frame's pixels into resultBitmap.
        try {
            frameBitmap.recycle();
            frameBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sourceBitmap.recycle();
            sourceBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            maskBitmap.recycle();
            maskBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three id arrays are parallel with 13 entries each: a tap position from the strip, which
     * is built from smallFrameIds, indexes frameIds and mediumFrameIds too, so they must keep the
     * same length and order.
     */
    Integer[] frameIds = {

            R.drawable.f2,
            R.drawable.f3,
            R.drawable.f4,
            R.drawable.f5,
            R.drawable.f6,
            R.drawable.f7,
            R.drawable.f8,
            R.drawable.f9,
            R.drawable.f10,
            R.drawable.f11,
            R.drawable.f12,
            R.drawable.f13,
            R.drawable.f14,
    };

    Integer[] smallFrameIds = {
            R.drawable.sf2,
            R.drawable.sf3,
            R.drawable.sf4,
            R.drawable.sf5,
            R.drawable.sf6,
            R.drawable.sf7,
            R.drawable.sf8,
            R.drawable.sf9,
            R.drawable.sf10,
            R.drawable.sf11,
            R.drawable.sf12,
            R.drawable.sf13,
            R.drawable.sf14,
    };
    Integer[] mediumFrameIds = {
            R.drawable.f2m,
            R.drawable.f3m,
            R.drawable.f4m,
            R.drawable.f5m,
            R.drawable.f6m,
            R.drawable.f7m,
            R.drawable.f8m,
            R.drawable.f9m,
            R.drawable.f10m,
            R.drawable.f11m,
            R.drawable.f12m,
            R.drawable.f13m,
            R.drawable.f14m,
    };

    FrameLayout addBar;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before saveFrame can run, since the saved image is written here.
        appPrefs = getSharedPreferences(AppConstants.PREFS_NAME,MODE_PRIVATE);

        setContentView(R.layout.activity_selected_image);

        final RelativeLayout main_ad_layout;


        main_ad_layout = (RelativeLayout) findViewById(R.id.adViewContainer_Banner);

        // The banner is added only when a network is connected or connecting; otherwise the
        // container keeps whatever visibility the layout gives it.
        if (isNetworkConnected()){
            main_ad_layout.setVisibility(View.VISIBLE);
            AdView adView_small = new AdView(this, AppConstants.AD_BANNER_ID, AdSize.BANNER_320_50);
            main_ad_layout.addView(adView_small);
            adView_small.loadAd();
        }

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);


        backButton = (ImageView) findViewById(R.id.btn_back);
        saveButton = (ImageView) findViewById(R.id.btn_save);
        galleryAdapter = new FrameAdapter(this);

        textOverlay = new TextOverlayView(getApplicationContext());
        textFrame = (FrameLayout) findViewById(R.id.frame_txt);
        textFrame.addView(textOverlay);

        backFrame = (ImageView) findViewById(R.id.back_frame);
        movImage = (ImageView) findViewById(R.id.iv_mov);
        // mainFrame and app must both be set before applyFrame runs below, since it sets
        // mainFrame's background and reads the bitmap from app.
        mainFrame = (ImageView) findViewById(R.id.main_frame);

        app = (TimberApp) getApplication();
        movImage.setImageBitmap(app.getSelectedBitmap());
        // Starts with the first frame so the screen is composed before any tap.
        applyFrame(backFrame, mediumFrameIds[0], frameIds[0]);


        movImage.setOnTouchListener(new DragTouchListener());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveFrame();
                // Runs after saveFrame returns, whether or not the commit succeeded.
                AppConstants.notifyWallpaperChanged(SelectedImageActivity.this);
            }
        });

        frameListAdapter = new FrameListAdapter(this, smallFrameIds);
        frameGrid = (HorizontalListView) findViewById(R.id.frame_grid);
        frameGrid.setAdapter(frameListAdapter);
        addBar = (FrameLayout) findViewById(R.id.addbar);

        frameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Cycles a counter 0..4 while online
                if (isNetworkConnected()){
                    // For example, stored values go 0 to 1, 2, 3, 4 on successive online taps, and
                    // the fifth tap finds 4, fails the test and resets it to 0.
                    if (defaultPrefs.getInt("pre_big_add_offline_frame",0) < 4){
                        frameTapCount = defaultPrefs.getInt("pre_big_add_offline_frame",0)+1;
                        SharedPreferences.Editor editor = defaultPrefs.edit();
                        editor.putInt("pre_big_add_offline_frame",frameTapCount);
                        editor.apply();
                    } else {
                        frameTapCount = 0;
                        SharedPreferences.Editor editor = defaultPrefs.edit();
                        editor.putInt("pre_big_add_offline_frame",frameTapCount);
                        editor.apply();
                    }
                }
                // The frame is applied on every tap, online or not.
                applyFrame(backFrame, mediumFrameIds[position], frameIds[position]);

            }
        });
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnectedOrConnecting();
    }

    @Override
    protected void onDestroy() {
        backFrame.setImageBitmap(null);
        mainFrame.setImageBitmap(null);
        movImage.setImageBitmap(null);
        // The arrays are nulled, so FrameAdapter.getCount and the click handler must not run after
        // this point.
        smallFrameIds = null;
        frameIds = null;
        mediumFrameIds = null;

        // remove selected bitmap from timber application object once the editor is left for good;
        // an editor that is only recreated, e.g. on rotation, shows it again
        if (isFinishing()) {
            try {
                // A null selected bitmap makes this call throw, and the catch then skips
                // setSelectedBitmap.
                app.getSelectedBitmap().recycle();
                app.setSelectedBitmap(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Call Garbage Collector
        System.gc();

        super.onDestroy();
    }

    /**
     * Builds square 200-pixel thumbnails from smallFrameIds, each with the theme's gallery item
     * background as its border.
     */
    public class FrameAdapter extends BaseAdapter {

        private Activity context;
        int borderResId;
        private ImageView itemImage;
        private ViewHolder holder;

        public FrameAdapter(Activity context) {

            this.context = context;
            TypedArray styledAttributes = obtainStyledAttributes(R.styleable.Gallery1);
            // Falls back to 1 when the theme does not define galleryItemBackground.
            borderResId = styledAttributes.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);
            styledAttributes.recycle();
        }

        @Override
        public int getCount() {
            return smallFrameIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new view stores its holder in its tag, so a recycled view finds its ImageView
            // again without a lookup.
            if (convertView == null) {
                holder = new ViewHolder();
                itemImage = new ImageView(context);
                itemImage.setPadding(3, 3, 3, 3);
                convertView = itemImage;
                holder.image = itemImage;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Picasso loads the drawable asynchronously into the view, replacing the previous
            // thumbnail when the view is reused.
            Picasso.with(context).load(smallFrameIds[position]).into(holder.image);
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.image.setLayoutParams(new Gallery.LayoutParams(200, 200));
            holder.image.setBackgroundResource(borderResId);
            return itemImage;
        }


        /**
         * Holds the thumbnail view a list row reuses; the private constructor limits creation to
         * FrameAdapter.
         */
        class ViewHolder {
            ImageView image;

            private ViewHolder() {}
        }
    }

}
