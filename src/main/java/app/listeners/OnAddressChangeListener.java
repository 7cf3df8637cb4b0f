/*
 * The list is raw-typed, so receivers must cast its elements themselves.
 */
package app.listeners;

import java.util.ArrayList;

/** The address fields edited in ChangeAddressActivity. */
public interface OnAddressChangeListener {
    void onAddressChanged(ArrayList fields);
}
