// Stand-in for the support library's ContextCompat that RatingDialog 1.0.8 calls: hands on to AndroidX.
package android.support.v4.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {}

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
