/*
 * Three callbacks from one form. Two of them pass a list of RegisterField values, and
 * onItemClicked passes the index of the terms link that was tapped.
 */
package listeners;

import java.util.ArrayList;

import models.RegisterField;

/** Events of the register form: sent, a terms link tapped, fields changed. */
public interface RegisterInsertedListener {
    void onRegisterInserted(ArrayList<RegisterField> fields);

    void onItemClicked(int position);

    void onRegisterFieldsChanged(ArrayList<RegisterField> fields);
}
