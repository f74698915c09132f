package unnamed;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The app's own directory for camera and crop files; type names a subdirectory, null for none.
     */
    public static File getDir(Context context, String type) {
        return context.getExternalFilesDir(type);
    }
}
