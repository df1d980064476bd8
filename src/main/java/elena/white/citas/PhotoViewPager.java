package elena.white.citas;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The detail screens' photo pager.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * Cleared by the detail screens when a page is selected.
     */
    Object pendingItem;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
