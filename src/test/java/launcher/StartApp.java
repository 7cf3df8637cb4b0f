/*
 * Starts the API server, then follows the app's launch intent through up to five activities. Each
 * one is built with Robolectric and polled until it starts the next; a screen that starts nothing
 * within about 5 s is the last. On that screen, the first shown RecyclerView is awaited until it
 * has items. Each item is printed as its visible texts joined by " | ", and the window is drawn to
 * a PNG. The server is stopped in finally even when a step throws.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import apiserver.ApiServer;
import testsupport.TestServer;

/**
 * The start: runs the app as Android does, under Robolectric, against the API server replacement on
 * loopback. Robolectric creates MyApplication; then the manifest's launcher activity starts, and each
 * activity that it opens is followed to the main screen, whose list is printed, and drawn to
 * target/start-screen.png. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (the name keeps it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started directly rather than as a rule; the finally block stops it.
        ApiServer server = TestServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + context.getClass().getName() + ", API server: " + server.getBaseUrl());
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = null;
            // The five-screen cap ends the loop even if screens keep starting one another.
            for (int screen = 0; intent != null && screen < 5; screen++) {
                activity = launch(intent);
                System.out.println("Screen: " + activity.getClass().getSimpleName());
                intent = waitForNext(activity);
            }
            // findList returns null when no RecyclerView is shown; the lines below print 0 items
            // and no rows in that case.
            RecyclerView list = findList(activity.getWindow().getDecorView());
            waitForItems(list);
            System.out.println("The list shows " + (list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) + " buildings:");
            for (String line : listLines(list)) System.out.println("  " + line);
            writePng(activity);
        } finally {
            server.stop();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name; asSubclass throws ClassCastException
        // if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that this one starts, or null when it stays. */
    private static Intent waitForNext(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only an intent with a component is followed, since launch needs its class name.
            if (next != null && next.getComponent() != null) return next;
            if (i > 100) break; // after 5 s with nothing started, this is the screen that stays
            Thread.sleep(50);
        }
        return null;
    }

    private static void waitForItems(RecyclerView list) throws InterruptedException {
        // Waits up to 200 × 50 ms = 10 s for the adapter to have items. The final idle lets the
        // list bind and lay them out.
        for (int i = 0; list != null && i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView findList(View view) {
        // isShown skips lists inside hidden containers, so the visible list is picked.
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Each item's texts, as the list's adapter binds them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> listLines(RecyclerView list) {
        List<String> lines = new ArrayList<>();
        RecyclerView.Adapter adapter = list == null ? null : list.getAdapter();
        for (int position = 0; adapter != null && position < adapter.getItemCount(); position++) {
            // A fresh holder is created and bound for each position, so items scrolled off screen
            // are printed too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            List<String> texts = new ArrayList<>();
            collectTexts(holder.itemView, texts);
            lines.add(String.join(" | ", texts));
        }
        return lines;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view's subtree is skipped; empty texts are left out of the joined line.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void writePng(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView();
            // Uses the decor view's laid-out size. A zero size makes createBitmap throw, which the
            // catch below reports.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png");
            // Creates the target directory if needed, so FileOutputStream can open the file.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen drawn to " + file.getAbsolutePath());
        } catch (Exception | LinkageError e) {
            System.out.println("No PNG (Robolectric cannot draw here): " + e);
        }
    }
}
