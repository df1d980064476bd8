package elena.white.citas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the gallery screens: sets up the layout, the toolbar and the Up navigation.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    /**
     * Up: a detail screen goes back to its index; an index screen returns to its parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        if (!isDetailActivity()) {
            try {
                startActivity(new Intent(this, Class.forName(getParentClassNamesArray()[0]))
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } catch (ClassNotFoundException x) {
                // no parent screen to return to: this one just closes
            }
        }
        finish();
        return true;
    }

    protected void setToolbarTitle(int resId) {
        getSupportActionBar().setTitle(resId);
    }

    /**
     * The theme overlay of a detail screen. This app has no background image.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called when ads are to be loaded late; ads are a stand-in here.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    public static class ThemeHelper {
        /**
         * @return true when themeName is the app's theme and the activity names a parent class.
         */
        public boolean canNavigateToParent(AndromoActivity activity, String themeName) {
            return themeName.equals(activity.getString(R.string.app_theme))
                    && activity.getParentClassNamesArray().length > 0;
        }
    }
}
