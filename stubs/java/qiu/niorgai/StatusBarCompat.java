/*
 * Stand-in for StatusBarCompat (qiu.niorgai.StatusBarCompat, niorgai), a library that no registry serves; the
 * code called it by its scrambled name qiu.niorgai.a. Only what the project calls, on the window's status bar:
 * a colour (darkened by alpha, 0 = as given) or a see-through bar with the content drawn under it.
 */
package qiu.niorgai;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarCompat {

    /** The shade a translucent status bar keeps over the content unless its background is hidden. */
    private static final int TRANSLUCENT_SHADE = 0x40000000;

    private StatusBarCompat() {
    }

    public static void setStatusBarColor(Activity activity, int statusColor, int alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        // Calls the API 21 method Window.setStatusBarColor directly, where the library also has a
        // path for older releases.
        window.setStatusBarColor(darken(statusColor, alpha));
    }

    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : TRANSLUCENT_SHADE);
    }

    private static int darken(int color, int alpha) {
        float keep = 1 - alpha / 255f;
        return Color.argb(255, (int) (Color.red(color) * keep + 0.5), (int) (Color.green(color) * keep + 0.5),
                (int) (Color.blue(color) * keep + 0.5));
    }
}
