/*
 * Stand-in for the loader of the engine's native libraries ("fmod", "game"), which are not in
 * this project: it loads nothing and only logs the name.
 */
package t1;

import android.content.Context;
import android.util.Log;

public class b_2 {
    public static void a(Context context, String library) {
        Log.i("NativeLoader", "not here, not loaded: " + library);
    }
}
