/*
 * Shows the picture saved in shared preferences as the background and opens the system picker for
 * a new photo. A picked image is decoded here and stored in TimberApp, and then
 * SelectedImageActivity is started to edit it. The wallpaperReceiver is registered in onCreate and
 * unregistered in onDestroy. It redraws the background whenever notifyWallpaperChanged broadcasts,
 * so a MainActivity still open behind the editor updates after a save.
 */
package jsn.musicplayer.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import jsn.musicplayer.PipMod.SelectedImageActivity;
import jsn.musicplayer.R;
import jsn.musicplayer.TimberApp;

import unnamed.AppConstants;

/**
 * The start screen: shows the saved picture as its background and lets the user choose a photo
 * to frame.
 */
public class MainActivity extends Activity {

    static final int PICK_IMAGE = 1;

    ImageView backgroundImage;

    private final BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBackground();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        showBackground();

        IntentFilter filter = new IntentFilter(AppConstants.ACTION_WALLPAPER_CHANGED);
        // The receiver-export flag exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering this action.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(wallpaperReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wallpaperReceiver, filter);
        }

        findViewById(R.id.btn_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    /** Shows the picture that the editor stored, or nothing before any save. */
    void showBackground() {
        // The stored value is Base64 text of image bytes, so it is decoded twice; decodeByteArray
        // gives null for bytes that are not an image.
        String image = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE)
                .getString(AppConstants.IMAGE_KEY, null);
        Bitmap bitmap = null;
        if (image != null) {
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        // A null bitmap clears the view, so when nothing is saved or the bytes can't be decoded,
        // no background is shown.
        backgroundImage.setImageBitmap(bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick returns before TimberApp is touched, so the stored bitmap
        // stays as it was.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        // try-with-resources closes the stream; a failure to open or read is only logged and ends
        // in the null check below.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(this, "Cannot open this picture", Toast.LENGTH_SHORT).show();
            return;
        }
        ((TimberApp) getApplication()).setSelectedBitmap(bitmap);
        startActivity(new Intent(this, SelectedImageActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; an activity destroyed while still registered
        // leaks its receiver.
        unregisterReceiver(wallpaperReceiver);
        super.onDestroy();
    }
}
