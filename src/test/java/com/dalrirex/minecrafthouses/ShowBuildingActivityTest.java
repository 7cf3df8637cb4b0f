/*
 * Robolectric tests of a building's details screen, reached the way a user gets there: start
 * MainActivity, wait for its list, tap a card and start the activity it asked for. start, card,
 * loadedList, dialog, shows, signIn, choose and press come from BrowseSupport. The tests cover
 * image paging with dot indicators, the plan and video buttons, offline behaviour and a screen
 * with no building. They also follow the download button signed out, for a premium building and
 * for a free one.
 */
package com.dalrirex.minecrafthouses;

import static testsupport.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dialogs.ImageDialog;
import enums.BuildingPlatform;

/** A building's details, opened from its card in the main list. */
@RunWith(RobolectricTestRunner.class)
public class ShowBuildingActivityTest extends BrowseSupport {

    private ShowBuildingActivity details(int position) throws InterruptedException {
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
        // Asks loadedList for position + 1 items so that the card at position exists before it is
        // clicked.
        card(loadedList(main, R.id.main_recycler_view, position + 1), position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent is checked before it is used, so a tap that opened some other screen
        // fails here.
        assertEquals(ShowBuildingActivity.class.getName(), intent.getComponent().getClassName());
        return start(ShowBuildingActivity.class, intent);
    }

    private static boolean highlighted(LinearLayout dots, int index) {
        // A dot counts as highlighted when it has a color filter, and unselected dots are expected
        // to have none.
        return ((ImageView) dots.getChildAt(index)).getColorFilter() != null;
    }

    @Test
    public void pagesTheServersImagesWithDotsAndShowsThePlanAndTheVideo() throws Exception {
        ShowBuildingActivity details = details(0);
        ViewPager pager = details.findViewById(R.id.show_additional_images_pager);
        // The wait covers the server's images arriving; the offline test shows the pager otherwise
        // keeps a single page.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals(3, pager.getAdapter().getCount());
        LinearLayout dots = details.findViewById(R.id.show_additional_dots_layout);
        assertEquals(3, dots.getChildCount());
        assertTrue(highlighted(dots, 0));

        // Next and previous move the pager one page and move the highlight with it, so exactly one
        // dot stays lit.
        details.findViewById(R.id.show_additional_next_btn).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(highlighted(dots, 1) && !highlighted(dots, 0));
        details.findViewById(R.id.show_additional_previous_btn).performClick();
        assertEquals(0, pager.getCurrentItem());

        // The plan button shows an ImageDialog under the tag Dialog_Show_Image.
        details.findViewById(R.id.show_additional_see_plan_btn).performClick();
        assertTrue(dialog(details, "Dialog_Show_Image") instanceof ImageDialog);

        // This building has a video, so its row is visible; tapping the image starts an
        // ACTION_VIEW intent for the video's address.
        assertEquals(View.VISIBLE, details.findViewById(R.id.show_additional_video_layout).getVisibility());
        details.findViewById(R.id.show_additional_video_img).performClick();
        Intent video = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=oakcabin01"), video.getData());
    }

    @Test
    public void offlineShowsTheSnackbarAndOnlyTheCardsImage() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
        card(loadedList(main, R.id.main_recycler_view, 1), 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The device goes offline only after the card was tapped, so the main list loaded normally
        // and only the details screen finds no network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ShowBuildingActivity details = start(ShowBuildingActivity.class, intent);
        waitFor(() -> shows(details, R.string.label_no_internet_message));
        assertTrue(shows(details, R.string.label_no_internet_message));
        // Offline the pager keeps one page, the image the card already carried in the intent.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.show_additional_images_pager)).getAdapter().getCount());
    }

    @Test
    public void opensWithoutABuildingWithNoVideo() {
        // An intent with no building still starts the screen, and the video row is hidden.
        ShowBuildingActivity details = start(ShowBuildingActivity.class, new Intent(context, ShowBuildingActivity.class));
        assertEquals(View.GONE, details.findViewById(R.id.show_additional_video_layout).getVisibility());
    }

    @Test
    public void upToAndroid9AnAndroidDownloadGoesOnOnceStorageIsAllowed() throws Exception {
        signIn("1", "ana@example.com", "ana12345");
        ShowBuildingActivity cabin = details(0);
        // The BrowseSupport helper drives the download through the storage permission and returns
        // the intent that opens the file; its last path segment is the pack's file name.
        Intent opened = downloadForAndroidOnAndroid9(cabin, cabin.findViewById(R.id.show_additional_download_btn));
        assertEquals("oak_cabin.mcpack", opened.getData().getLastPathSegment());
    }

    @Test
    public void downloadAsksToSignInWhenSignedOut() throws Exception {
        ShowBuildingActivity details = details(0);
        details.findViewById(R.id.show_additional_download_btn).performClick();
        assertNotNull(dialog(details, "View_Dialog_Init_Session"));
        // Signed out, the sign-in dialog appears instead of the platform choice, which is never
        // added.
        assertNull(details.getSupportFragmentManager().findFragmentByTag("Dialog_Type_Download"));
    }

    @Test
    public void downloadNeedsPremiumForAPremiumBuildingAndSucceedsForAFreeOne() throws Exception {
        signIn("1", "ana@example.com", "ana12345");
        // The third card is a premium building: a free signed-in user gets the premium dialog
        // instead of a download.
        ShowBuildingActivity villa = details(2);
        villa.findViewById(R.id.show_additional_download_btn).performClick();
        assertNotNull(dialog(villa, "View_Dialog_Premium_Building"));

        ShowBuildingActivity cabin = details(0);
        cabin.findViewById(R.id.show_additional_download_btn).performClick();
        // On the free building, choosing Windows leads to the Windows success dialog, which is
        // closed with its negative button.
        choose(cabin, BuildingPlatform.Windows);
        press(dialog(cabin, "View_Dialog_Download_Success_Windows"), DialogInterface.BUTTON_NEGATIVE);
    }
}
