// Stand-in for Realm's RealmConfiguration (see Realm.java): only the name selects a store.
package io.realm;

public class RealmConfiguration {

    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * The version is ignored here, unlike Realm, which keeps it.
         */
        public Builder schemaVersion(long version) {
            return this;
        }

        /** Never run: the in-memory store has no older schema to migrate. */
        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
