/*
 * Feeds frame thumbnails to a Gallery. getCount and getItem read the id array given to the
 * constructor. getView reuses or builds an ImageView and has Picasso load the drawable for that
 * position into it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/** One thumbnail ImageView per drawable id; item i shows ids[i]. */
public class FrameListAdapter extends BaseAdapter {

    private final Context context;
    private final Integer[] ids;

    public FrameListAdapter(Context context, Integer[] ids) {
        this.context = context;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return ids.length;
    }

    @Override
    public Object getItem(int position) {
        return ids[position];
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids stay stable only while the array is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setPadding(4, 4, 4, 4);
            image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // This runs for recycled views too, so a reused ImageView is given this position's
        // drawable in place of the one it showed before.
        Picasso.with(context).load(ids[position]).into(image);
        return image;
    }
}
