/*
 * Robolectric tests of the account screen for a user already stored in Realm. They cover editing
 * profile rows through their dialogs, changing the password, saving an address, closing the
 * session and the GDPR privacy menu item. Changes are made through the UI and then checked twice:
 * in the Realm store, after waiting for the asynchronous update, and on the server by logging in
 * again and reading the returned profile.
 */
package com.dalrirex.minecrafthouses.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.sha256;
import static testsupport.TestSession.storeUser;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalrirex.login.AccountView;
import com.dalrirex.login.ChangeAddressActivity;
import com.dalrirex.login.ChangePassActivity;
import com.dalrirex.minecrafthouses.MainActivity;
import com.dalrirex.minecrafthouses.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import io.realm.Realm;
import models.RegisterField;
import models.User;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest extends LoginSupport {

    private MyAccountActivity activity;
    private AccountView accountView;

    /** Ana signed in on this device, as a login leaves her, and her account screen. */
    @Before
    public void open() throws Exception {
        // Seeds the store with Ana's id, email and password, then sets her name before the
        // activity reads it.
        storeUser("1", "ana@example.com", "ana12345", null).setName("Ana");
        activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        accountView = activity.findViewById(R.id.accountView);
    }

    private static User stored() {
        return Realm.getDefaultInstance().where(User.class).findFirst();
    }

    private JSONObject profile() throws Exception {
        // A fresh login returns the server's current profile under "Result".
        return login("ana@example.com", "ana12345").getJSONObject("Result");
    }

    /** Taps a row of the account list and accepts a new value in its dialog. */
    private void edit(int row, String value) {
        ((ViewGroup) accountView.findViewById(R.id.items_layout)).getChildAt(row).findViewById(R.id.item_root).performClick();
        // The row's click opened a dialog, which is the latest one Robolectric has seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText(value);
        dialog.findViewById(R.id.dialog_accept).performClick();
    }

    @Test
    public void editingTheNameSavesItOnTheServerAndInTheStore() throws Exception {
        // Row 1 holds the name.
        edit(1, "Anabel");
        waitFor(() -> "Anabel".equals(stored().getName()));
        assertEquals("Anabel", stored().getName());
        assertEquals("Anabel", profile().getString("Name"));

        // The phone row is the third: editing it leaves the account's email alone.
        edit(2, "600123123");
        // The phone edit leaves nothing in the store to wait for, so the test waits for a second
        // "Response updateUser: " log, one per edit.
        waitFor(() -> ShadowLog.getLogsForTag("Response updateUser: ").size() == 2);
        assertEquals("ana@example.com", stored().getEmail());
        // The name from the first edit survives the phone edit on the server.
        assertEquals("Anabel", profile().getString("Name"));
    }

    @Test
    public void changingThePasswordMakesOnlyTheNewOneWork() throws Exception {
        accountView.findViewById(R.id.button_change_pass).performClick();
        ChangePassActivity screen = next(activity, ChangePassActivity.class);
        EditText confirm = screen.findViewById(R.id.confirm_pass_input);
        ((EditText) screen.findViewById(R.id.old_pass_input)).setText("ana12345");
        ((EditText) screen.findViewById(R.id.new_pass_input)).setText("anew5678");
        confirm.setText("anew5679");
        screen.findViewById(R.id.button_save_pass).performClick();
        // A confirmation that differs from the new password sets an error and keeps the screen
        // open.
        assertNotNull(confirm.getError());
        assertFalse(screen.isFinishing());

        confirm.setText("anew5678");
        screen.findViewById(R.id.button_save_pass).performClick();
        assertTrue(screen.isFinishing());
        String hash = sha256("anew5678");
        // The store takes the new password's hash once the server has accepted the change.
        waitFor(() -> hash.equals(stored().getPassword()));
        assertEquals(hash, stored().getPassword());
        // Success 0 for the old password and 1 for the new one show the server switched passwords.
        assertEquals(0, login("ana@example.com", "ana12345").getInt("Success"));
        assertEquals(1, login("ana@example.com", "anew5678").getInt("Success"));

        // The next edit goes through with the new password.
        edit(1, "Anabel");
        // The edit succeeds only if the request carries the new stored password.
        waitFor(() -> "Anabel".equals(stored().getName()));
        assertEquals("Anabel", login("ana@example.com", "anew5678").getJSONObject("Result").getString("Name"));
    }

    @Test
    public void theAddressScreenSavesTheAddress() throws Exception {
        ArrayList<RegisterField> fields = new ArrayList<>();
        for (String label : new String[]{"Street", "City", "Postal code"}) {
            fields.add(new RegisterField(label, InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true));
        }
        // The screen is built directly, with its fields passed in the "array_text_views" extra; it
        // shows one input per field, in list order.
        ChangeAddressActivity screen = Robolectric.buildActivity(ChangeAddressActivity.class,
                new Intent(activity, ChangeAddressActivity.class).putParcelableArrayListExtra("array_text_views", fields)).setup().get();
        ViewGroup inputs = screen.findViewById(R.id.address_fields_layout);
        // City is left empty, so its input at index 1 must get the error.
        String[] values = {"Gran Via 2", "", "28013"};
        for (int i = 0; i < values.length; i++) ((EditText) inputs.getChildAt(i).findViewById(R.id.address_field_input)).setText(values[i]);
        screen.findViewById(R.id.button_save_address).performClick();
        assertNotNull(((EditText) inputs.getChildAt(1).findViewById(R.id.address_field_input)).getError());
        assertFalse(screen.isFinishing());

        ((EditText) inputs.getChildAt(1).findViewById(R.id.address_field_input)).setText("Madrid");
        screen.findViewById(R.id.button_save_address).performClick();
        assertTrue(screen.isFinishing());
        // Waits on the zip code, then checks the city, because the store is updated after the
        // server answers.
        waitFor(() -> "28013".equals(stored().getZipCode()));
        assertEquals("Madrid", stored().getCity());
        JSONObject profile = profile();
        assertEquals("Gran Via 2", profile.getString("Street"));
        assertEquals("Madrid", profile.getString("City"));
        assertEquals("28013", profile.getString("ZipCode"));
    }

    @Test
    public void closingTheSessionUnregistersTheDeviceAndForgetsTheUser() throws Exception {
        // Registers device-7 for user 1 on the server so the close can unregister it.
        post("user/registerdevice", "deviceid", "device-7", "userid", "1");
        // The activity reads the device id to unregister from this preference key.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("KDKLCASDFLNXSJDFSDYHFSDF", "device-7").commit();
        accountView.findViewById(R.id.button_close_session).performClick();

        // The stored user is removed at once, before the unregister request has finished.
        assertNull(stored());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The unregister request runs in the background; its response is logged under "Response
        // UnGCM: ".
        waitFor(() -> !ShadowLog.getLogsForTag("Response UnGCM: ").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Response UnGCM: ").get(0).msg.contains("\"Success\":1"));
        // A second unregister returns 0, showing the device was already removed.
        assertEquals(0, post("user/unregisterdevice/device-7").getInt("Success"));
    }

    @Test
    public void thePrivacyOptionsItemShowsUnderGdprAndOpensTheOptions() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Without IABTCF_gdprApplies in preferences the privacy item is hidden.
        assertFalse(menu.findItem(R.id.action_privacy_settings).isVisible());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("IABTCF_gdprApplies", 1).commit();
        // A fresh menu is built so the item reflects the new preference value.
        activity.onCreateOptionsMenu(menu = new RoboMenu(activity));
        assertTrue(menu.findItem(R.id.action_privacy_settings).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_privacy_settings));
        // Runs the transaction that adds the privacy dialog fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Dialog_Gdpr_Privacy"));
    }
}
