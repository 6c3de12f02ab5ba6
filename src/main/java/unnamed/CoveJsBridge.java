package unnamed;

import android.app.Activity;

/**
 * Object a remote-config web page reaches as "CoveJsInterface" from its JavaScript. Methods the
 * page may call are marked @JavascriptInterface; the pages served so far call none.
 */
public class CoveJsBridge {

    private final Activity activity;

    public CoveJsBridge(Activity activity) {
        this.activity = activity;
    }
}
