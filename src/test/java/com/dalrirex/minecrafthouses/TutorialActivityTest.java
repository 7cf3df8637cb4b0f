/*
 * Robolectric test of the tutorial screen. Tapping the Android button hides the menu container and
 * shows the Android container, whose RecyclerView holds six numbered steps with only the first one
 * open. Tapping a step's card opens that step and switches its expand label to the collapse text.
 * The first back press returns to the menu and only the second finishes the activity. Every row
 * lookup goes through step, which runs the main looper first so the adapter's binds and layout
 * have happened.
 */
package com.dalrirex.minecrafthouses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tutorial menu, its Android steps that expand on a tap, and back to the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TutorialActivityTest {

    private static View step(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void androidStepsOpenExpandOnATapAndBackReturnsToTheMenu() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        activity.findViewById(R.id.android_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.menu_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.android_container).getVisibility());

        RecyclerView list = activity.findViewById(R.id.android_list);
        assertEquals(6, list.getAdapter().getItemCount());
        TextView title = step(list, 1).findViewById(R.id.layoutInfoTitleTextView);
        // Titles are numbered from 1, so adapter position 1 shows "2. " before its text.
        assertEquals("2. " + activity.getString(R.string.x_click), title.getText().toString());
        // Only the first step starts open.
        assertEquals(View.VISIBLE, step(list, 0).findViewById(R.id.layoutInfoRelativeLayout).getVisibility());
        assertEquals(View.GONE, step(list, 1).findViewById(R.id.layoutInfoRelativeLayout).getVisibility());

        // The card's click handler opens the step. Its holder is fetched again afterwards, because
        // step idles the looper and the rebound row is what must be checked.
        step(list, 1).findViewById(R.id.layoutInfoCardView).performClick();
        View body = step(list, 1).findViewById(R.id.layoutInfoRelativeLayout);
        assertEquals(View.VISIBLE, body.getVisibility());
        assertEquals(activity.getString(R.string.adapterinfo_read_collapse),
                ((TextView) step(list, 1).findViewById(R.id.layoutInfoExpandTextView)).getText().toString());

        // While a section is open, back closes only that section, so the activity is not finishing
        // until the second press.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.android_container).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
