/*
 * Adds nothing to Gallery except the two-argument constructor that layout inflation calls, so it
 * can be declared in XML.
 */
package jsn.musicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Shows its adapter's items in one horizontally scrolling row and reports a tap on an item to
 * its OnItemClickListener.
 */
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
