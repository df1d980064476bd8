package elena.white.citas;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's saved settings.
 */
public final class SettingsHelper {
    private static final String LAYOUT_SETTING = "layout_setting";

    private SettingsHelper() {
    }

    /**
     * @return the saved layout setting, or -1 where none is saved.
     */
    public static int getLayoutSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(LAYOUT_SETTING, -1);
    }
}
