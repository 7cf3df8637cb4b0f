// Stand-in for Realm's DynamicRealm (see Realm.java); the in-memory store never migrates, so
// nothing makes one.
package io.realm;

public class DynamicRealm {

    public Object getSchema() {
        return null;
    }
}
