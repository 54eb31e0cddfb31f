/*
 * Adds nothing to View; with only this constructor it can be created in code but not inflated from
 * XML.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/** The layer above the frame that the editor keeps for text. */
public class TextOverlayView extends View {

    public TextOverlayView(Context context) {
        super(context);
    }
}
