// Stand-in for the RenderScript renderer: a plain handle that does no rendering.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Does nothing in this stub, unlike the library, where destroy releases the native
     * RenderScript context.
     */
    public void destroy() {
    }
}
