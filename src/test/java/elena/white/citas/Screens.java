package elena.white.citas;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests do as a user would: wait for the screen, long-press, look at a page.
 */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds; Glide loads on its own threads. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Long-presses the view and returns the item of its context menu with that title. */
    static MenuItem longPressItem(Context context, View view, int titleRes) {
        ContextMenuBuilder menu = new ContextMenuBuilder(context);
        view.createContextMenu(menu);
        MenuItem found = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(context.getString(titleRes))) {
                found = menu.getItem(i);
            }
        }
        assertNotNull(found);
        return found;
    }

    /** The view of the pager's page at that position. */
    static View page(ViewPager pager, int position) {
        return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** FileProvider keeps the files folder that it first saw; each Robolectric test has its own. */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static byte[] bytes(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
