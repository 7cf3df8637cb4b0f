/*
 * Starts an ACTION_VIEW activity for the parsed URL, which lets whichever installed app handles
 * the link, usually a browser, show the page.
 */
package web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a web page: the page opens in the browser through an ACTION_VIEW intent. */
public class WebViewLauncher {

    public static void open(Context context, boolean showToolbar, String title, boolean showUrl, String url,
                            boolean zoomEnabled, boolean darkTheme, int toolbarColor, int titleColor) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case; an activity context
        // starts the page in its own task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
