/*
 * Edits the address fields passed in the Intent under array_text_views. onCreate reads the list
 * and finishes at once if it is missing or empty, and createFieldViews adds one EditText per
 * RegisterField in list order. On save, submitAddress pairs each EditText with the RegisterField
 * at the same index, checks the required fields, writes the values back, and hands the list to
 * AccountView.notifyAddressChanged before closing. That pairing only holds while fieldViews and
 * addresses stay in the same order.
 */
package com.dalrirex.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dalrirex.minecrafthouses.BaseActivity;
import com.dalrirex.minecrafthouses.R;

import models.RegisterField;

import utils.AppUtils;

import java.util.ArrayList;

public class ChangeAddressActivity extends BaseActivity implements View.OnClickListener{
    private final String logTag = "ChangeAddressActivity";
    private ViewGroup contentLayout;
    private LinearLayout fieldsLayout;
    /**
     * EditTexts in the same order as addresses, so index i in one belongs to index i in the other.
     */
    private ArrayList fieldViews = new ArrayList();
    private ArrayList addresses;
    private Button changeButton;
    private ScrollView scrollView;
    private RelativeLayout rootLayout;
    private ProgressBar progressBar;

    /**
     * Does nothing if either list is empty. At the first required field left empty it shows an
     * error and returns without notifying or finishing, but the fields before it have already had
     * setValue called on their RegisterField.
     */
    private void submitAddress() {
        hideKeyboard();
        if (fieldViews != null && fieldViews.size() != 0 && addresses != null && addresses.size() != 0) {
            ArrayList addressList = new ArrayList();
            int position = 0;

            for (Object object : fieldViews) {
                EditText field = (EditText) object;

                RegisterField registerField = (RegisterField) addresses.get(position);
                // A null entry ends the loop, so it and every field after it are left out of the
                // list sent to the listener.
                if (registerField == null) {
                    break;
                }

                String fieldValue = field.getText().toString();
                if (registerField.isRequired() && AppUtils.isEmpty(fieldValue)) {
                    field.setError(this.getString(R.string.field_required));
                    return;
                }

                registerField.setValue(fieldValue);
                addressList.add(registerField);
                ++position;
            }
            // The listener receives the processed RegisterField objects in field order, and then
            // the screen closes.
            AccountView.notifyAddressChanged(addressList);
            finish();
        }
    }

    private void createFieldViews() {
        if (addresses != null && addresses.size() != 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            int position = 0;

            for (Object object : addresses) {
                RegisterField addressField = (RegisterField) object;

                View editTextView = inflater.inflate(R.layout.address_field_item, null, false);
                EditText editText = (EditText) editTextView.findViewById(R.id.address_field_input);

                // A null value leaves the input empty, so the label shows as the hint.
                if (addressField.getValue() != null) {
                    editText.setText(addressField.getValue());
                }

                editText.setHint(addressField.getLabel());
                editText.setTag(Integer.valueOf(position));
                // TYPE_CLASS_TEXT is OR-ed in only when the field names no class, so a field whose
                // input type is 0 still gets a text keyboard and a number field keeps its own.
                editText.setInputType((addressField.getInputType() & InputType.TYPE_MASK_CLASS) == 0 ? InputType.TYPE_CLASS_TEXT | addressField.getInputType() : addressField.getInputType());
                fieldsLayout.addView(editTextView);
                fieldViews.add(editText);
                ++position;
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.button_save_address) {
            AppUtils.log("ChangeAddressActivity", "Click en cambiar direccion");
            submitAddress();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setTitle(this.getString(R.string.title_change_address));
        changeButton = (Button) this.findViewById(R.id.button_save_address);
        contentLayout = (ViewGroup) this.findViewById(R.id.address_content);
        fieldsLayout = (LinearLayout) this.findViewById(R.id.address_fields_layout);
        scrollView = (ScrollView) this.findViewById(R.id.scroll_view);
        rootLayout = (RelativeLayout) this.findViewById(R.id.root_layout);
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        changeButton.setOnClickListener(this);

        Intent intent = this.getIntent();
        // The key must match the one AccountView uses when it starts this screen.
        addresses = intent.getParcelableArrayListExtra("array_text_views");
        if (addresses != null && addresses.size() != 0) {
            this.createFieldViews();
        } else {
            AppUtils.log("ChangeAddressActivity", "Array Vac\u00edo");
            finish();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The up arrow finishes without saving, the same as back.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
