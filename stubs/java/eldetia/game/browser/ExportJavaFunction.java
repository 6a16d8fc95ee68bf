// Stand-in for the game engine's bridge back to the script: logs what JS would receive, under
// the tag "ExportJavaFunction", as "<class>.<method>: <value>".
package eldetia.game.browser;

import android.util.Log;

public class ExportJavaFunction {
    public static void CallBackToJS(Class<?> owner, String method, Object value) {
        Log.i("ExportJavaFunction", owner.getSimpleName() + "." + method + ": " + value);
    }
}
