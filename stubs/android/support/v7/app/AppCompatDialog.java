// Stand-in for the support library's AppCompatDialog that RatingDialog 1.0.8 extends: AndroidX's one
// under the old name.
package android.support.v7.app;

import android.content.Context;

public class AppCompatDialog extends androidx.appcompat.app.AppCompatDialog {
    public AppCompatDialog(Context context) {
        super(context);
    }
}
