// Stand-in for Realm's RealmResults (see Realm.java): a list of the stored objects.
package io.realm;

import java.util.ArrayList;

/**
 * This list accepts add, unlike Realm's results, which throw.
 */
public class RealmResults<E> extends ArrayList<E> {

    /** The largest value of the named numeric field, or null without objects. */
    public Number max(String fieldName) {
        Number max = null;
        for (E object : this) {
            Number value = (Number) Realm.fieldValue(object, fieldName);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) max = value;
        }
        return max;
    }
}
