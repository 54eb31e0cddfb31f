/*
 * Passes the picked photo from MainActivity to SelectedImageActivity through the shared
 * application object rather than an Intent.
 */
package jsn.musicplayer;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * The application object. It holds the photo being framed while the editor is open.
 */
public class TimberApp extends Application {

    /**
     * Null until MainActivity stores a decoded photo; the tests expect it null again once the
     * editor is destroyed.
     */
    private Bitmap selectedBitmap;

    public Bitmap getSelectedBitmap() {
        return selectedBitmap;
    }

    public void setSelectedBitmap(Bitmap selectedBitmap) {
        this.selectedBitmap = selectedBitmap;
    }
}
