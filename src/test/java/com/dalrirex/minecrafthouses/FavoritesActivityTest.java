/*
 * Drives favourites end to end against the TestServer: turning one on from the main list, seeing
 * it in FavoritesActivity, downloading it there and turning it off again. serverFavourites reads
 * the server's own list over plain HTTP with the token in AccessTokenHolder, so the tests check
 * what the server stored and not only what the cards show. The second test shortens the token
 * lifetime and sleeps past it before each tap. It checks that a tap made with an expired token
 * still reaches the server once the token is renewed.
 */
package com.dalrirex.minecrafthouses;

import static testsupport.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.download.HousesApiClient;
import enums.BuildingPlatform;
import utils.AccessTokenHolder;
import utils.HttpClient;

/** Favourites: turned on in the main list, listed and downloaded from their tab, turned off there, also with an expired token. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest extends BrowseSupport {

    /** The signed-in user's favourites, as the server keeps them. */
    private static String serverFavourites() {
        try {
            // The token is read on every call, so a renewed token is picked up; IOException is
            // wrapped unchecked so that the call can sit inside waitFor conditions.
            return new HttpClient().makeServiceCall(HousesApiClient.apiBaseUrl + "buildings/favorites/list/10/1/en?access_token="
                    + AccessTokenHolder.token, HttpClient.GET, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private FavoritesActivity favorites() {
        return start(FavoritesActivity.class, new Intent(context, FavoritesActivity.class));
    }

    @Test
    public void favouriteGoesOnInTheListIsDownloadedFromItsTabAndGoesOffThere() throws Exception {
        signIn("1", "ana@example.com", "ana12345");
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
        RecyclerView list = loadedList(main, R.id.main_recycler_view, 1);
        // The label is checked straight after the tap, while the server side is awaited separately
        // below.
        card(list, 0).findViewById(R.id.layoutBuildingFavoriteTextView).performClick();
        assertEquals(main.getString(R.string.adapterbuilding_remove), text(card(list, 0), R.id.layoutBuildingFavoriteTextView));
        waitFor(() -> serverFavourites().contains("Oak Cabin"));

        FavoritesActivity favorites = favorites();
        RecyclerView favourites = loadedList(favorites, R.id.recyclerview, 1);
        // Exactly one, since only Oak Cabin was turned on.
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Oak Cabin", text(card(favourites, 0), R.id.titleTextView));
        assertEquals(main.getString(R.string.adapterbuilding_remove), text(card(favourites, 0), R.id.layoutBuildingFavoriteTextView));

        card(favourites, 0).findViewById(R.id.layoutBuildingCardViewButton1).performClick();
        choose(favorites, BuildingPlatform.Windows);
        // The Windows download shows its success dialog under this tag, and the negative button
        // dismisses it.
        press(dialog(favorites, "View_Dialog_Download_Success_Windows"), DialogInterface.BUTTON_NEGATIVE);

        card(favourites, 0).findViewById(R.id.layoutBuildingFavoriteTextView).performClick();
        assertEquals(main.getString(R.string.adapterbuilding_add), text(card(favourites, 0), R.id.layoutBuildingFavoriteTextView));
        waitFor(() -> !serverFavourites().contains("Oak Cabin"));
        assertFalse(serverFavourites().contains("Oak Cabin"));

        // A new screen loads from the server again, which now holds no favourites, so it shows the
        // empty-list text.
        FavoritesActivity empty = favorites();
        waitFor(() -> shows(empty, R.string.txt_no_favorites));
        assertTrue(shows(empty, R.string.txt_no_favorites));
    }

    @Test
    public void aTapWithAnExpiredTokenIsSentAsTappedAfterTheRefresh() throws Exception {
        // From here on tokens last 2000 ms, so each 2100 ms sleep below puts the following tap 100
        // ms past expiry.
        server.get().setTokenLifetimeMillis(2000);
        signIn("1", "ana@example.com", "ana12345");
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
        RecyclerView list = loadedList(main, R.id.main_recycler_view, 1);
        Thread.sleep(2100);
        card(list, 0).findViewById(R.id.layoutBuildingFavoriteTextView).performClick();
        waitFor(() -> serverFavourites().contains("Oak Cabin"));
        assertTrue(serverFavourites().contains("Oak Cabin"));
        assertEquals(main.getString(R.string.adapterbuilding_remove), text(card(list, 0), R.id.layoutBuildingFavoriteTextView));

        FavoritesActivity favorites = favorites();
        RecyclerView favourites = loadedList(favorites, R.id.recyclerview, 1);
        // Keeps the current token so that the wait below can tell a renewal happened before the
        // removal landed.
        String token = AccessTokenHolder.token;
        Thread.sleep(2100);
        card(favourites, 0).findViewById(R.id.layoutBuildingFavoriteTextView).performClick();
        // Both conditions must hold: a new token in AccessTokenHolder and Oak Cabin gone from the
        // server's list.
        waitFor(() -> !token.equals(AccessTokenHolder.token) && !serverFavourites().contains("Oak Cabin"));
        assertFalse(serverFavourites().contains("Oak Cabin"));
        assertEquals(main.getString(R.string.adapterbuilding_add), text(card(favourites, 0), R.id.layoutBuildingFavoriteTextView));
    }
}
