/*
 * Stand-in for Toasty (es.dmoral.toasty.Toasty, GrenderG), a library that no registry serves; the code called it
 * by its scrambled name es.dmoral.toasty.a. Only the plain toast the project shows, handing on to Toast.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {

    private Toasty() {
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        // A plain framework toast, not Toasty's styled layout.
        return Toast.makeText(context, message, duration);
    }
}
