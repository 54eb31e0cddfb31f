package unnamed;

/** Attribute arrays for obtainStyledAttributes. */
public final class ThemeAttrs {

    public static final class styleable {
        public static final int[] Gallery1 = {android.R.attr.galleryItemBackground};
    }
}
