package elena.white.citas;

import android.support.v4.content.FileProvider;

/**
 * Empty subclass of FileProvider.
 */
@SuppressWarnings ("unused")
public class FileProviderWrapper extends FileProvider {
}
