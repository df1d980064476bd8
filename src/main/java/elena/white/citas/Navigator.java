package elena.white.citas;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that the user opens.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
