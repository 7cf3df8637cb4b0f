/*
 * Account screen widget. init inflates account_view and reads colors and button backgrounds from
 * the account_view styleable, and setActivityAndItems then builds one row per FormItem. Tapping an
 * editable row opens an edit dialog that reports the new text to the OnDataChangeListener by row
 * position. The optional buttons open ChangePassActivity or ChangeAddressActivity, or call the
 * close-session listener. Those activities report back through the static notifyPassChanged and
 * notifyAddressChanged, so the password and address listeners and editMode are static and shared
 * by every AccountView. Buttons get no click handling from this class until their setEnableButton
 * method enables them.
 */
package com.dalrirex.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalrirex.minecrafthouses.R;

import com.google.android.material.snackbar.Snackbar;

import app.listeners.OnAddressChangeListener;
import app.listeners.OnCloseSessionListener;
import app.listeners.OnDataChangeListener;
import app.listeners.OnDeleteAccountListener;
import app.listeners.OnPasswordChangeListener;

import app.forms.FormItem;
import models.RegisterField;

import utils.AppConfig;
import utils.AppUtils;

import java.util.ArrayList;

public class AccountView extends RelativeLayout implements View.OnClickListener{
    /**
     * Shared by all instances and read directly by ChangePassActivity, which then shows its
     * old-password row. When it is true, accepting the edit dialog or pressing the address button
     * shows a snackbar instead of reaching a listener or opening the address screen.
     */
    public static boolean editMode = false;
    /**
     * Static so the activities, which hold no reference to this view, can reach the listeners
     * through the static notify methods; setting a listener on any instance replaces it for all of
     * them.
     */
    private static OnPasswordChangeListener passListener;
    private static OnAddressChangeListener addressListener;
    /**
     * Hold resource ids, not resolved colors, and are compared with the default ids below to
     * decide whether to override the colors of the item layout.
     */
    private int iconColor, labelColor, valueColor, titleColor;
    private int closeSessionBackground, deleteAccountBackground, changePassBackground, changeAddressBackground;
    private Context context;
    private LinearLayout itemsLayout;
    /**
     * items holds FormItem objects indexed by the position tag of each row; addressFields is the
     * list handed to ChangeAddressActivity, which reads it as RegisterField objects.
     */
    private ArrayList items, addressFields;
    private Button changePassButton, closeSessionButton, deleteAccountButton, changeAddressButton;
    private Activity activity;
    private OnCloseSessionListener closeSessionListener;
    private OnDataChangeListener dataListener;
    private ArrayList textFields = new ArrayList();
    private final int unsetColor = R.color.default_item_color;
    private final int defaultTitleColor = R.color.default_title_color;
    private final int defaultCloseBackground = R.drawable.default_secondary_button_background;
    private final int defaultDeleteBackground = defaultCloseBackground;
    private final int defaultBackground = R.drawable.default_button_background;
    /**
     * Inflated once per row and must contain item_root, item_edit, item_icon, item_label and
     * item_value; a change only affects rows built afterwards.
     */
    private int itemLayoutId = R.layout.account_item;
    public RelativeLayout container;

    /**
     * Called by ChangeAddressActivity after a valid save; does nothing when no listener is set.
     */
    public static void notifyAddressChanged(ArrayList addresses) {
        if (addressListener != null) {
            addressListener.onAddressChanged(addresses);
        }
    }

    /**
     * Called by ChangePassActivity with the trimmed old and new passwords; only logs when no
     * listener is set.
     */
    public static void notifyPassChanged(String oldPass, String newPass) {
        if (passListener != null) {
            passListener.onPasswordChanged(oldPass, newPass);
        } else {
            AppUtils.log("AccountView", "Falta la llamada a la interfaz");
        }
    }

    // Any input is accepted
    private boolean isValidInput(EditText tv, FormItem item) {
        return true;
    }

    /**
     * Clears and rebuilds every row from items, but a null or empty list leaves the existing rows
     * as they are. Each row root gets its index as a tag, so onClick can find the FormItem again.
     */
    private void populateItems() {
        if (items != null && items.size() != 0) {
            itemsLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int position = 0;

            for (Object object : items) {
                FormItem item = (FormItem) object;

                View view = inflater.inflate(itemLayoutId, null, false);

                TextView itemEdit = (TextView) view.findViewById(R.id.item_edit);
                LinearLayout theRoot = (LinearLayout) view.findViewById(R.id.item_root);
                theRoot.setTag(Integer.valueOf(position));
                AppUtils.log("AccountView", "Habilitado: " + item.getField().isEnabled());

                // Disabled fields get no click listener and their edit marker is hidden, so they
                // can never open the dialog.
                if (item.getField().isEnabled()) {
                    theRoot.setOnClickListener(this);
                    itemEdit.setVisibility(View.VISIBLE);
                } else {
                    theRoot.setOnClickListener(null);
                    itemEdit.setVisibility(View.GONE);
                }

                View iconView = view.findViewById(R.id.item_icon);
                TextView labelView = (TextView) view.findViewById(R.id.item_label);
                TextView valueView = (TextView) view.findViewById(R.id.item_value);

                // A color is applied only when an attribute was given. With no value_color
                // attribute, valueColor stays default_item_color and the color from the layout is
                // kept.
                if (valueColor != unsetColor) {
                    valueView.setTextColor(ContextCompat.getColor(context, valueColor));
                }

                valueView.setText(item.getField().getValue());
                // The icon string is shown as text when the icon view is a TextView, such as one
                // of the icon-font views, and parsed as an image URI when it is an ImageView; any
                // other view type gets neither a tint nor an icon.
                boolean isIconText = iconView instanceof TextView;
                if (isIconText) {
                    TextView iconTextView = (TextView) iconView;

                    if (iconColor != unsetColor) {
                        iconTextView.setTextColor(ContextCompat.getColor(context, iconColor));
                    }
                } else if (iconView instanceof ImageView) {
                    ImageView iconImageView = (ImageView) iconView;

                    if (iconColor != unsetColor) {
                        iconImageView.setColorFilter(ContextCompat.getColor(context, iconColor));
                    }
                }

                if (labelColor != unsetColor) {
                    labelView.setTextColor(ContextCompat.getColor(context, labelColor));
                }

                // The title color is compared with its own default, default_title_color, not with
                // default_item_color.
                if (titleColor != defaultTitleColor) {
                    itemEdit.setTextColor(ContextCompat.getColor(context, titleColor));
                }

                if (isIconText) {
                    ((TextView) iconView).setText(item.getIcon());
                } else if (iconView instanceof ImageView) {
                    ImageView iconImage = (ImageView) iconView;

                    Uri imageUri = Uri.parse(item.getIcon());
                    if (imageUri != null) {
                        iconImage.setImageURI(imageUri);
                    }
                }

                labelView.setText(item.getField().getLabel());
                itemsLayout.addView(view);
                ++position;
            }
        }
    }

    /**
     * Builds the edit dialog for one row, prefilled with the current value, and uses the field's
     * input type when the field is a RegisterField. The value shown in the row is not updated
     * here; only dataListener receives the new text, keyed by position.
     */
    private void showEditDialog(final FormItem item, final int position) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_item);

        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText(getContext().getString(R.string.edit_title_prefix) + " " + item.getField().getLabel());
        TextView textMessage = (TextView) dialog.findViewById(R.id.dialog_message);
        String messageText = getContext().getString(R.string.edit_dialog_message);
        textMessage.setText(messageText);
        final EditText input = (EditText) dialog.findViewById(R.id.dialog_input);
        input.setText(item.getField().getValue());

        if (item.getField() instanceof RegisterField) {
            RegisterField registerField = (RegisterField) item.getField();
            input.setInputType(registerField.getInputType());
        }

        TextView cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
        TextView accept = (TextView) dialog.findViewById(R.id.dialog_accept);
        cancel.setClickable(true);
        accept.setClickable(true);

        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        accept.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // In edit mode the input is discarded and a snackbar explains why, so dataListener
                // is not called.
                if (editMode) {
                    dialog.dismiss();
                    showDefaultSnackbar();
                } else if (isValidInput(input, item)) {
                    // Without a listener the dialog stays open and the change is only logged.
                    if (dataListener != null) {
                        dataListener.onDataChanged(position, input.getText().toString());
                        dialog.dismiss();
                    } else {
                        AppUtils.log("AccountView", "Falta la llamada a la interfaz");
                    }
                }

            }
        });

        dialog.show();
    }

    private void showDefaultSnackbar() {
        showSnackbar(container, getContext().getString(R.string.edit_mode_message));
    }

    /**
     * Writes the static flag, so it switches the mode for every AccountView and for
     * ChangePassActivity.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
    }

    /**
     * Called from the constructor. Each missing attribute falls back to its default resource id,
     * which the rest of the class then treats as meaning "not set".
     */
    protected void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.account_view, 0, 0);
        iconColor = typedArray.getResourceId(R.styleable.account_view_icon_color, unsetColor);
        labelColor = typedArray.getResourceId(R.styleable.account_view_label_color, unsetColor);
        valueColor = typedArray.getResourceId(R.styleable.account_view_value_color, unsetColor);
        titleColor = typedArray.getResourceId(R.styleable.account_view_title_color, defaultTitleColor);
        closeSessionBackground = typedArray.getResourceId(R.styleable.account_view_close_session_background, defaultCloseBackground);
        deleteAccountBackground = typedArray.getResourceId(R.styleable.account_view_delete_account_background, defaultDeleteBackground);
        changePassBackground = typedArray.getResourceId(R.styleable.account_view_change_pass_background, defaultBackground);
        changeAddressBackground = typedArray.getResourceId(R.styleable.account_view_change_address_background, defaultBackground);
        // Inflation into this view has to come before the findViewById calls below, which need the
        // inflated children.
        inflate(getContext(), R.layout.account_view, this);
        container = (RelativeLayout) this.findViewById(R.id.account_container);
        itemsLayout = (LinearLayout) this.findViewById(R.id.items_layout);
        changePassButton = (Button) this.findViewById(R.id.button_change_pass);
        closeSessionButton = (Button) this.findViewById(R.id.button_close_session);
        deleteAccountButton = (Button) this.findViewById(R.id.button_delete_account);
        changeAddressButton = (Button) this.findViewById(R.id.button_change_address);
    }

    /**
     * Needs activity to have been set through setActivityAndItems or setActivity first.
     */
    public void openChangePassword() {
        Intent intent = new Intent(activity, ChangePassActivity.class);
        activity.startActivity(intent);
    }

    public void setListenerDeleteAccount(OnDeleteAccountListener listener) {

    }

    /**
     * Writes the static field, replacing any listener that another AccountView had set.
     */
    public void setOnChangeAddressListener(OnAddressChangeListener addressListener) {
        AccountView.addressListener = addressListener;
    }

    public void setOnChangeDataListener(OnDataChangeListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setOnChangePassListener(OnPasswordChangeListener passListener) {
        AccountView.passListener = passListener;
    }

    public void setOnCloseSessionListener(OnCloseSessionListener closeSessionListener) {
        this.closeSessionListener = closeSessionListener;
    }

    public void setEnableButtonChangeAddress(boolean enable, ArrayList addresses) {
        // The button is shown only when it is enabled and given at least one address. Otherwise it
        // is hidden, and any list stored earlier is kept.
        if (enable && addresses != null && addresses.size() != 0) {
            changeAddressButton.setVisibility(View.VISIBLE);
            if (changeAddressBackground != defaultBackground) {
                changeAddressButton.setBackground(ContextCompat.getDrawable(context, changeAddressBackground));
            }

            changeAddressButton.setOnClickListener(this);
            this.addressFields = addresses;
        } else {
            changeAddressButton.setVisibility(View.GONE);
        }

    }

    /**
     * The activity is stored even when the list is empty, but only a non-empty list replaces items
     * and redraws the rows.
     */
    public void setActivityAndItems(Activity activity, ArrayList items) {
        this.activity = activity;
        if (items != null && items.size() > 0) {
            this.items = items;
            populateItems();
        } else {
            AppUtils.log("AccountView", "Falta inicializar el array");
        }

    }

    /**
     * Uses the context stored by init for its colors; the message text is fixed at 14 sp.
     */
    public void showSnackbar(ViewGroup viewGroup, String message) {
        Snackbar snackbar = Snackbar.make(viewGroup, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        snackbar.setBackgroundTint(ContextCompat.getColor(context, R.color.snackbar_background));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(14.0F);
        textView.setTextColor(ContextCompat.getColor(context, R.color.snackbar_text));
        snackbar.show();
    }

    public AccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void onClick(View v) {
        int id = v.getId();
        // Every row root shares the item_root id, so the row is found from the Integer tag set in
        // populateItems; the buttons are told apart by their own ids.
        if (id == R.id.item_root) {
            int position = ((Integer) v.getTag()).intValue();
            FormItem item = (FormItem) items.get(position);
            if (item != null) {
                showEditDialog(item, position);
            }
        } else if (id == R.id.button_change_pass) {
            openChangePassword();
        } else if (id == R.id.button_close_session) {
            if (closeSessionListener != null) {
                closeSessionListener.onCloseSession();
            }
        } else if (id == R.id.button_change_address) {
            if (editMode) {
                showDefaultSnackbar();
            } else {
                Intent intent = new Intent(activity, ChangeAddressActivity.class);
                // The key array_text_views must match the one ChangeAddressActivity reads, and the
                // list must hold Parcelable elements to go into the Intent.
                intent.putParcelableArrayListExtra("array_text_views", addressFields);
                activity.startActivity(intent);
            }
        }

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets a global flag in AppConfig rather than a setting of this view.
     */
    public void setDebugMode(boolean debugMode) {
        AppConfig.debugMode = debugMode;
    }

    /**
     * The click listener is attached only here, so the button does nothing until it is enabled;
     * the background is replaced only when change_pass_background was given.
     */
    public void setEnableButtonChangePass(boolean enable) {
        if (!enable) {
            changePassButton.setVisibility(View.GONE);
        } else {
            changePassButton.setVisibility(View.VISIBLE);
            if (changePassBackground != defaultBackground) {
                changePassButton.setBackground(ContextCompat.getDrawable(context, changePassBackground));
            }

            changePassButton.setOnClickListener(this);
        }

    }

    public void setEnableButtonCloseSession(boolean enable) {
        if (!enable) {
            closeSessionButton.setVisibility(View.GONE);
        } else {
            closeSessionButton.setVisibility(View.VISIBLE);
            // The background is replaced only when close_session_background was given.
            if (closeSessionBackground != defaultCloseBackground) {
                closeSessionButton.setBackground(ContextCompat.getDrawable(context, closeSessionBackground));
            }

            closeSessionButton.setOnClickListener(this);
        }

    }

    public void setEnableButtonDeleteAccount(boolean enable) {
        if (!enable) {
            deleteAccountButton.setVisibility(View.GONE);
        } else {
            deleteAccountButton.setVisibility(View.VISIBLE);
            // Its default is the same drawable as the close-session default, so an unset delete
            // background looks like that button.
            if (deleteAccountBackground != defaultDeleteBackground) {
                deleteAccountButton.setBackground(ContextCompat.getDrawable(context, deleteAccountBackground));
            }

            deleteAccountButton.setOnClickListener(this);
        }

    }

    /**
     * Call before setActivityAndItems; rows that are already built keep the old layout.
     */
    public void setLayoutItemId(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }
}
