/*
 * Robolectric tests for HousesApiClient against the API server of the TestServer rule, covering
 * listing, details, favourites, buying, download into the media store, the profile and device
 * registration. Calls are asynchronous: each helper packs the callback arguments into an Object
 * array, and await pumps the main looper until they arrive. Status 1 means served, 0 or another
 * server code a refusal, and -999999 a server that cannot be reached. The class also exposes
 * static helpers used by other tests, a fixed-answer server and a media provider.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.dalrirex.minecrafthouses.objects.ObjectBuilding;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import enums.BuildingPlatform;
import executor.ApiCredentials;
import executor.TaskExecutor;
import http.RequestParams;
import models.DownloadInfo;
import models.User;
import testsupport.TestServer;
import testsupport.TestSession;
import utils.AccessTokenHolder;
import utils.HttpClient;

@RunWith(RobolectricTestRunner.class)
public class HousesApiClientTest {

    /**
     * Every client call in this class goes to the server this rule provides.
     */
    @Rule
    public final TestServer server = new TestServer();

    /** Signs in on the server as the app does (password sent as its SHA-256 hash) and keeps the token. */
    public static void signIn(String email, String password) throws Exception {
        // Hashes the password with TestSession.sha256 and posts it as a form to user/token; the
        // token from Result.AccessToken is left in the static holder, so clients built afterwards
        // act as that user.
        String hash = TestSession.sha256(password);
        String answer = new HttpClient().makeServiceCall(HousesApiClient.apiBaseUrl + "user/token", HttpClient.POST,
                new RequestParams.Builder().addParam("email", email).addParam("password", hash).addParam("deviceid", "test").build());
        // An answer without Result makes getJSONObject throw a JSONException, which fails the
        // calling test.
        AccessTokenHolder.token = new JSONObject(answer).getJSONObject("Result").getString("AccessToken");
    }

    /** Runs the main looper until the client has answered: {data, status, maxPages}. */
    public static Object[] await(AtomicReference<Object[]> answer) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about 10 seconds in all, idling the main
        // looper each time so that posted callbacks run while background work goes on during the
        // sleeps.
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A timeout fails as an assertion instead of returning null to the caller.
        assertNotNull("no answer from the client", answer.get());
        return answer.get();
    }

    private static HousesApiClient client() {
        return new HousesApiClient(RuntimeEnvironment.getApplication(), new TaskExecutor(), new ApiCredentials());
    }

    private static Object[] list(HousesApiClient client, boolean favourites) throws InterruptedException {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // Both lists are called with "10" and "1", and the callback's arguments are packed as
        // {data, status, maxPages}.
        if (favourites) client.fetchFavoritesAsync("10", "1", (data, status, pages) -> answer.set(new Object[]{data, status, pages}));
        else client.fetchBuildingsAsync("10", "1", (data, status, pages) -> answer.set(new Object[]{data, status, pages}));
        return await(answer);
    }

    private static Object[] buy(HousesApiClient client, String id, BuildingPlatform platform) throws InterruptedException {
        ObjectBuilding building = new ObjectBuilding();
        // Only the ID is set, so the client must build the purchase request from the ID and the
        // platform alone.
        building.setID(id);
        AtomicReference<Object[]> answer = new AtomicReference<>();
        client.buyBuildingAsync(building, platform, (data, status) -> answer.set(new Object[]{data, status}));
        return await(answer);
    }

    private static ObjectBuilding details(HousesApiClient client, String id, int expectedStatus) throws InterruptedException {
        ObjectBuilding building = new ObjectBuilding();
        building.setID(id);
        AtomicReference<Object[]> answer = new AtomicReference<>();
        client.fetchBuildingDetailsAsync(building, (data, status) -> answer.set(new Object[]{data, status}));
        Object[] result = await(answer);
        // The status is checked here, so callers only get the building, which is null when the
        // call is refused.
        assertEquals(expectedStatus, result[1]);
        return (ObjectBuilding) result[0];
    }

    @Test
    public void listsAPageOfBuildingsWithTheirFields() throws Exception {
        Object[] result = list(client(), false);

        assertEquals(1, result[1]);
        // Two pages in all, with this first page holding 10 buildings.
        assertEquals(2, result[2]);
        List<ObjectBuilding> buildings = (List<ObjectBuilding>) result[0];
        assertEquals(10, buildings.size());
        ObjectBuilding first = buildings.get(0);
        assertEquals("1", first.getID());
        assertEquals("Oak Cabin", first.getTitle());
        assertEquals("oak_cabin.mcpack", first.getFile());
        assertEquals("oakcabin01", first.getYouTubeID());
        assertTrue(first.isFree());
        // Building 3 is the one that is not free, and the buy test below expects its purchase to
        // be refused with status 10.
        assertFalse(buildings.get(2).isFree());
    }

    @Test
    public void detailsAddTheExtraImages() throws Exception {
        ObjectBuilding building = details(client(), "1", 1);

        assertEquals(2, building.getImages().size());
        assertEquals("oak_cabin_inside.png", building.getImages().get(0).getImage());
        // A building without extra images gives an empty list, not null.
        assertEquals(0, details(client(), "2", 1).getImages().size());
    }

    @Test
    public void favouriteOnAndOff() throws Exception {
        signIn("ana@example.com", "ana12345");
        HousesApiClient client = client();
        ObjectBuilding building = new ObjectBuilding();
        building.setID("5");

        // Turns the favourite on and then off, reading the favourites list each time, so the
        // server's state is checked and not only the call's status.
        for (boolean favourite : new boolean[]{true, false}) {
            building.setFavorite(favourite);
            AtomicReference<Object[]> answer = new AtomicReference<>();
            client.setFavoriteAsync(building, (data, status) -> answer.set(new Object[]{data, status}));
            assertEquals(1, await(answer)[1]);

            List<ObjectBuilding> favourites = (List<ObjectBuilding>) list(client, true)[0];
            assertEquals(favourite ? 1 : 0, favourites.size());
            if (favourite) {
                assertEquals("Birch House", favourites.get(0).getTitle());
                assertTrue(favourites.get(0).isFavorite());
            }
        }
    }

    @Test
    public void buyGivesTheFileForAndroidAndRefusesPremiumAndOverTheLimit() throws Exception {
        signIn("ana@example.com", "ana12345");
        HousesApiClient client = client();

        Object[] windows = buy(client, "1", BuildingPlatform.Windows);
        assertEquals(1, windows[1]);
        // A Windows purchase succeeds but carries no download URL; only Android gets a file link.
        assertNull(((DownloadInfo) windows[0]).getUrl());

        DownloadInfo android = (DownloadInfo) buy(client, "1", BuildingPlatform.Android)[0];
        assertTrue(android.getUrl().startsWith(HousesApiClient.apiBaseUrl + "buildings/file/"));
        assertEquals("oak_cabin.mcpack", android.getFileName());

        Object[] premium = buy(client, "3", BuildingPlatform.Android);
        // Status 10 refuses the building that is not free, with no download info.
        assertEquals(10, premium[1]);
        assertNull(premium[0]);

        assertEquals(1, buy(client, "5", BuildingPlatform.Windows)[1]);
        // After buildings 1 and 5, the next purchase is refused with 11, which the test's name
        // reads as going over the limit.
        assertEquals(11, buy(client, "6", BuildingPlatform.Windows)[1]);
    }

    @Test
    public void downloadsTheFileIntoDownloadsMinecraftHouses() throws Exception {
        // Registers the media provider below under the MediaStore authority, so the client's
        // insert and openFile calls land in it.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        signIn("ana@example.com", "ana12345");
        HousesApiClient client = client();
        DownloadInfo info = (DownloadInfo) buy(client, "1", BuildingPlatform.Android)[0];
        ObjectBuilding building = new ObjectBuilding();

        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The download callback's arguments are packed as {uri, building}, and the same building
        // object must come back.
        client.downloadBuildingAsync(RuntimeEnvironment.getApplication(), building, info.getUrl(), info.getFileName(),
                (uri, b) -> answer.set(new Object[]{uri, b}));
        Object[] result = await(answer);

        assertEquals(media.uri, result[0]);
        assertEquals(building, result[1]);
        // The client inserts the row with this relative path and the server's file name as the
        // display name.
        assertEquals("Download/MinecraftHouses", media.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("oak_cabin.mcpack", media.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // The written file must be a zip whose first entry is manifest.json containing the
        // building's title, which shows the bytes arrived intact.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(media.file))) {
            assertEquals("manifest.json", zip.getNextEntry().getName());
            assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("Oak Cabin"));
        }
    }

    @Test
    public void downloadOfAMissingFileGivesNoUri() throws Exception {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The server has no such file, so the callback still arrives, but with a null uri instead
        // of never.
        client().downloadBuildingAsync(RuntimeEnvironment.getApplication(), new ObjectBuilding(),
                HousesApiClient.apiBaseUrl + "buildings/file/none", "none.mcpack", (uri, b) -> answer.set(new Object[]{uri, b}));

        assertNull(await(answer)[0]);
    }

    @Test
    public void readsTheUserProfile() throws Exception {
        signIn("ana@example.com", "ana12345");
        User user = new User();

        AtomicReference<Object[]> answer = new AtomicReference<>();
        client().fetchUserProfileAsync(user, (u, status) -> answer.set(new Object[]{u, status}));
        Object[] result = await(answer);

        assertEquals(1, result[1]);
        assertEquals(user, result[0]);
        assertEquals("1", user.getId());
        assertEquals("Ana", user.getName());
        assertEquals("Madrid", user.getCity());
        assertEquals("28001", user.getZipCode());
        // The profile's password field holds the 64-character hash, not the plain text.
        assertEquals(64, user.getPassword().length());
    }

    @Test
    public void registersAndUnregistersADevice() throws Exception {
        HousesApiClient client = client();
        for (String device : new String[]{"device-1", "device-2"}) {
            AtomicReference<Object[]> answer = new AtomicReference<>();
            // Each registration pairs a device id with an email, without signing in first.
            client.registerDeviceAsync(device, "ana@example.com", (data, status) -> answer.set(new Object[]{data, status}));
            assertEquals(1, await(answer)[1]);
        }
        AtomicReference<Object[]> answer = new AtomicReference<>();
        client.unregisterDeviceAsync("device-1", (data, status) -> answer.set(new Object[]{data, status}));
        assertEquals(1, await(answer)[1]);

        // Asked again, the server still knows device-2 only.
        assertEquals(0, unregisterDirectly("device-1"));
        assertEquals(1, unregisterDirectly("device-2"));
    }

    private static int unregisterDirectly(String device) throws Exception {
        // Calls the unregister endpoint with no token and returns the raw Success field, 1 when
        // the server still had the device.
        return new JSONObject(new HttpClient().makeServiceCall(HousesApiClient.apiBaseUrl + "user/unregisterdevice/" + device, HttpClient.GET, null)).getInt("Success");
    }

    @Test
    public void refusedCallsGiveTheServerStatusAndNoData() throws Exception {
        // An unknown building id gives status 0 and a null building.
        assertNull(details(client(), "999", 0));

        signIn("ana@example.com", "ana12345");
        Object[] wrongPlatform = buy(client(), "4", BuildingPlatform.Android);
        // Building 4 is refused for Android with status 0 and no download info.
        assertEquals(0, wrongPlatform[1]);
        assertNull(wrongPlatform[0]);
    }

    @Test
    public void withoutServerEveryCallReportsMinus999999() throws Exception {
        server.get().stop();
        HousesApiClient client = client();

        Object[] page = list(client, false);
        assertNull(page[0]);
        assertEquals(-999999, page[1]);
        // Even without a server, the list reports maxPages 1, so paging code always sees at least
        // one page.
        assertEquals(1, page[2]);
        assertNull(details(client, "1", -999999));
        assertEquals(-999999, buy(client, "1", BuildingPlatform.Windows)[1]);
        AtomicReference<Object[]> answer = new AtomicReference<>();
        client.fetchUserProfileAsync(new User(), (u, status) -> answer.set(new Object[]{u, status}));
        assertEquals(-999999, await(answer)[1]);
    }

    @Test
    public void anExtraImageWithoutImageIsSkipped() throws Exception {
        // A details answer with two extra images, one lacking Image; only b.png should remain.
        ApiServerAnswering fixed = new ApiServerAnswering("{\"Success\":1,\"Result\":{\"XtraImagesCount\":2,\"XtraImages\":["
                + "{\"ID\":\"1\",\"Description\":\"no image\"},{\"ID\":\"2\",\"Image\":\"b.png\"}]}}");
        // apiBaseUrl is static, so this points every later call at the fixed server.
        HousesApiClient.apiBaseUrl = fixed.url;
        try {
            ObjectBuilding building = details(client(), "1", 1);
            assertEquals(1, building.getImages().size());
            assertEquals("b.png", building.getImages().get(0).getImage());
        } finally {
            fixed.stop();
        }
    }

    /** A server that gives the same JSON to every request, for answers the API server never sends. */
    public static class ApiServerAnswering {
        /**
         * The JDK's built-in HTTP server, bound to the loopback address.
         */
        final com.sun.net.httpserver.HttpServer http;
        public final String url;

        public ApiServerAnswering(String json) throws Exception {
            // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system
            // default.
            http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                // Sends the exact length, so the client reads a complete body and the exchange
                // then ends.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            http.start();
            // The URL ends in a slash, so the paths that the clients append fall under it.
            url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        }

        public void stop() {
            http.stop(0);
        }
    }

    /** A media store that gives the row a file it cannot write to. */
    public static class ReadOnlyMediaProvider extends MediaProvider {
        /**
         * Creates the file empty first, since opening it read-only fails when it is missing, then
         * opens it read-only so that any write to it fails.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                file.createNewFile();
            } catch (java.io.IOException e) {
                // Converted because openFile may only throw FileNotFoundException.
                throw new java.io.FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** The device's media store, which Robolectric lacks: keeps the inserted row's values and file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by insert and read back by the test once the download has finished.
         */
        ContentValues values;
        File file;
        final Uri uri = Uri.parse("content://media/external/file/1");

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri table, ContentValues values) {
            this.values = values;
            // The backing file is named after the display name in the cache directory, so openFile
            // only works after insert.
            file = new File(getContext().getCacheDir(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            return uri;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // parseMode turns the client's mode string, such as "w", into flags; every uri opens
            // the same file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Queries, types, deletes and updates do nothing here, as the download only inserts a row
         * and opens its file.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
