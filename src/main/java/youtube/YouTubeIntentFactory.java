/*
 * Appends the video id as given to the watch URL and wraps it in an ACTION_VIEW intent, which the
 * caller must start.
 */
package youtube;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that plays a YouTube video: an ACTION_VIEW of the video's watch URL, which the
 * YouTube app or a browser opens.
 */
public class YouTubeIntentFactory {

    public static Intent create(Context context, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }
}
