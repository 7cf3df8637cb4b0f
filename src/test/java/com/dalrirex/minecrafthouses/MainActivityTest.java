/*
 * Covers MainActivity's building list against the TestServer data: the first page of 10, the next
 * page when scrolled to the end, a reload on pull to refresh and the error view when the server
 * cannot be reached. Favourite and download taps are tried signed out, where they lead to
 * LoginActivity. They are also tried signed in, where the server's answers, the media store
 * providers from HousesApiClientTest and the download limit decide the outcome. The rest checks
 * card recycling, the tutorial video link, bottom bar navigation, the double back press and the
 * rate-us dialog. Several of these reach private fields through reflection or move the main
 * looper's clock.
 */
package com.dalrirex.minecrafthouses;

import static testsupport.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrirex.minecrafthouses.login.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalrirex.minecrafthouses.objects.ObjectBuilding;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.download.HousesApiClient;
import app.houses.ui.BuildingAdapter;
import app.download.HousesApiClientTest;
import enums.BuildingPlatform;
import utils.AppUtils;
import utils.Preferences;

/** The main list: paging, errors, favourites, downloads, tutorials, the bottom bar, leaving and the rate-us dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BrowseSupport {

    private MainActivity main() {
        return start(MainActivity.class, new Intent(context, MainActivity.class));
    }

    private RecyclerView list(MainActivity main, int items) throws InterruptedException {
        return loadedList(main, R.id.main_recycler_view, items);
    }

    @Test
    public void listLoadsTheNextPageAtItsEndAndStartsOverOnPullToRefresh() throws Exception {
        MainActivity main = main();
        RecyclerView list = list(main, 10);
        assertEquals(10, list.getAdapter().getItemCount());

        // Lays out the last card of the first page, then scrolls far past it; idling three seconds
        // lets the scroll finish and the end-of-list load start.
        card(list, 9);
        list.smoothScrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The next page adds 2 buildings, so the list grows from 10 to 12.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(12, list.getAdapter().getItemCount());

        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, and
        // calling it does what a pull gesture would trigger.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        RecyclerView refreshed = list(main, 1);
        // After the reload the list holds only the first page again, starting at Oak Cabin.
        assertEquals(10, refreshed.getAdapter().getItemCount());
        assertEquals("Oak Cabin", text(card(refreshed, 0), R.id.titleTextView));
    }

    @Test
    public void failedListShowsTheErrorView() throws Exception {
        // Points the API base at local port 1 instead of the TestServer before the screen is
        // built, so its first list request fails.
        HousesApiClient.apiBaseUrl = "http://127.0.0.1:1/api/v1/";
        MainActivity main = main();
        waitFor(() -> shows(main, R.string.cant_load_houses));
        assertTrue(shows(main, R.string.cant_load_houses));
        assertTrue(shows(main, R.string.no_data_sub));
    }

    @Test
    public void favouriteAsksToSignInWhenSignedOut() throws Exception {
        MainActivity main = main();
        // There is no signIn call here, so the favourite tap has no user to send it for.
        card(list(main, 1), 0).findViewById(R.id.layoutBuildingFavoriteTextView).performClick();
        waitFor(() -> shows(main, R.string.sign_in_custom_messages));
        assertTrue(shows(main, R.string.sign_in_custom_messages));

        // The snackbar's action opens LoginActivity and closes the main screen.
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void favouriteRefusedByTheServerIsTurnedBack() throws Exception {
        signIn("1", "ana@example.com", "ana12345");
        MainActivity main = main();
        RecyclerView list = list(main, 1);
        // Reaches the private buildings list and gives the first building the id 999, which the
        // server refuses, so the favourite request fails.
        Field buildings = MainActivity.class.getDeclaredField("buildings");
        buildings.setAccessible(true);
        ((ObjectBuilding) ((List<?>) buildings.get(main)).get(0)).setID("999");

        card(list, 0).findViewById(R.id.layoutBuildingFavoriteTextView).performClick();
        waitFor(() -> shows(main, R.string.unable_add_favorite));
        assertTrue(shows(main, R.string.unable_add_favorite));
        // The label is back to add, matching the server's refusal.
        assertEquals(main.getString(R.string.adapterbuilding_add), text(card(list, 0), R.id.layoutBuildingFavoriteTextView));
    }

    @Test
    public void downloadAsksToSignInWhenSignedOut() throws Exception {
        MainActivity main = main();
        card(list(main, 1), 0).findViewById(R.id.layoutBuildingCardViewButton1).performClick();
        // The sign-in dialog's positive button is what opens LoginActivity.
        press(dialog(main, "View_Dialog_Init_Session"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadsForWindowsAndAndroidUntilTheLimitAndPremiumOnesNeedPremium() throws Exception {
        // Registers the test media store under MediaStore's authority so that the Android download
        // has somewhere to save its file.
        Robolectric.setupContentProvider(HousesApiClientTest.MediaProvider.class, MediaStore.AUTHORITY);
        signIn("1", "ana@example.com", "ana12345");
        MainActivity main = main();
        RecyclerView list = list(main, 10);

        // Desert Villa is premium.
        card(list, 2).findViewById(R.id.layoutBuildingCardViewButton1).performClick();
        // A premium building stops at its own dialog before any platform is chosen.
        assertNotNull(dialog(main, "View_Dialog_Premium_Building"));

        card(list, 0).findViewById(R.id.layoutBuildingCardViewButton1).performClick();
        choose(main, BuildingPlatform.Windows);
        press(dialog(main, "View_Dialog_Download_Success_Windows"), DialogInterface.BUTTON_NEGATIVE);

        card(list, 0).findViewById(R.id.layoutBuildingCardViewButton1).performClick();
        choose(main, BuildingPlatform.Android);
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        // The test provider gives this content URI to the saved file, and the screen opens it with
        // ACTION_VIEW.
        assertEquals(Uri.parse("content://media/external/file/1"), opened[0].getData());
        // The test's media store keeps the file in the cache folder.
        try (ZipInputStream file = new ZipInputStream(new FileInputStream(new File(context.getCacheDir(), "oak_cabin.mcpack")))) {
            // The saved mcpack is a zip whose first entry is manifest.json, so the download wrote
            // the package itself.
            assertEquals("manifest.json", file.getNextEntry().getName());
        }

        // The third download, a different building on Windows.
        card(list, 4).findViewById(R.id.layoutBuildingCardViewButton1).performClick();
        choose(main, BuildingPlatform.Windows);
        press(dialog(main, "View_Dialog_Download_Success_Windows"), DialogInterface.BUTTON_NEGATIVE);

        // Three downloads are ana's limit.
        card(list, 0).findViewById(R.id.layoutBuildingCardViewButton1).performClick();
        choose(main, BuildingPlatform.Windows);
        // The fourth try gets the limit dialog right after the platform is chosen.
        assertNotNull(dialog(main, "View_Dialog_Max_Downloads_Reached"));
    }

    @Test
    public void anAndroidDownloadThatCannotBeSavedShowsAnError() throws Exception {
        // This provider refuses writes, so saving the Android download fails.
        Robolectric.setupContentProvider(HousesApiClientTest.ReadOnlyMediaProvider.class, MediaStore.AUTHORITY);
        signIn("1", "ana@example.com", "ana12345");
        MainActivity main = main();
        card(list(main, 1), 0).findViewById(R.id.layoutBuildingCardViewButton1).performClick();
        choose(main, BuildingPlatform.Android);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        // Nothing is opened when the save fails.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void upToAndroid9AnAndroidDownloadGoesOnOnceStorageIsAllowed() throws Exception {
        signIn("1", "ana@example.com", "ana12345");
        MainActivity main = main();
        // The same download on Android 9 goes through the storage permission, and the file opened
        // afterwards keeps the building's mcpack name.
        Intent opened = downloadForAndroidOnAndroid9(main, card(list(main, 1), 0).findViewById(R.id.layoutBuildingCardViewButton1));
        assertEquals("oak_cabin.mcpack", opened.getData().getLastPathSegment());
    }

    @Test
    public void aRecycledCardOfABuildingWithoutImageDropsThePicture() throws Exception {
        MainActivity main = main();
        ObjectBuilding pictured = new ObjectBuilding();
        pictured.setImage("oak_cabin.png");
        // A two-item adapter outside the list: item 0 has an image name and item 1 has none.
        BuildingAdapter adapter = new BuildingAdapter(main, Arrays.asList(pictured, new ObjectBuilding()), null);
        BuildingAdapter.BuildingViewHolder card = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(card, 0);
        // Lets the image request for item 0 start and fail under the replaced Glide loader.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        card.imageView.setImageDrawable(new ColorDrawable(Color.RED)); // the picture, once it has arrived
        // Rebinding the same holder to item 1, as recycling does, must clear the picture left over
        // from item 0.
        adapter.onBindViewHolder(card, 1);
        assertNull(card.imageView.getDrawable());
    }

    @Test
    public void tutorialButtonPlaysTheBuildingsVideo() throws Exception {
        MainActivity main = main();
        card(list(main, 1), 0).findViewById(R.id.layoutBuildingCardViewButton2).performClick();
        // The card's second button opens the building's video as a VIEW intent on its YouTube
        // link.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=oakcabin01"), video.getData());
    }

    @Test
    public void bottomBarOpensTheOtherTabsInPlace() throws Exception {
        MainActivity main = main();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_favorites);
        assertEquals(FavoritesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        FavoritesActivity favorites = start(FavoritesActivity.class, new Intent(context, FavoritesActivity.class));
        ((BottomNavigationView) favorites.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_profile);
        // From the favourites screen, the profile tab opens SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
        MainActivity main = main();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The first press only shows the double-tap hint.
        assertEquals(main.getString(R.string.double_tab_to_exit), ShadowToast.getTextOfLatestToast());

        // Moves the clock 2100 ms, past the two-second window, so the next press counts as a first
        // press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // Pressed again at once, inside the window, the screen finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateUsNoThanksThenDontShowAgainIsStored() throws Exception {
        // The dialog comes up on one start in five: pick a start where it does.
        Field random = AppUtils.class.getDeclaredField("random");
        random.setAccessible(true);
        // Tries seeds 0, 1, 2 and on until a fresh Random's first nextInt(101) is 20 or less (21
        // of the 101 values), then seeds AppUtils' shared random field with it so that the draw
        // made at start repeats that value.
        long seed = 0;
        while (new Random(seed).nextInt(101) > 20) seed++;
        ((Random) random.get(null)).setSeed(seed);

        MainActivity main = main();
        // The dialog comes up after a delay, and idling two seconds lets it appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        press(dialog(main, "View_Dialog_Rate_Us"), DialogInterface.BUTTON_NEGATIVE);
        // Saying no thanks alone stores nothing; the follow-up dialog decides.
        assertFalse(new Preferences(main).getBoolean("no_show_rate_us_dialog"));
        press(dialog(main, "View_Dialog_dont_show_again"), DialogInterface.BUTTON_NEGATIVE);
        // The follow-up's negative button stores no_show_rate_us_dialog as true.
        assertTrue(new Preferences(main).getBoolean("no_show_rate_us_dialog"));
    }
}
