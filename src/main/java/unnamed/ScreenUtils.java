/*
 * Reads the default display's metrics through WindowManager; the width comes back in pixels.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		WindowManager manager = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
		DisplayMetrics dMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dMetrics);
		return dMetrics.widthPixels;
	

	}

	public static int getScreenHeight(Context context) {
		WindowManager manager = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
		DisplayMetrics dMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dMetrics);
		int height = dMetrics.heightPixels;
		float density = dMetrics.density;
		// The height is divided by density, giving density-independent units rather than pixels:
		// 1920 px at density 3.0 returns 640.
		return (int) (height / density);

	}

}
