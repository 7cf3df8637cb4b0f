// Stand-in for Realm's RealmQuery (see Realm.java): a query without conditions.
package io.realm;

public class RealmQuery<E> {

    private final RealmResults<E> results;

    RealmQuery(RealmResults<E> results) {
        this.results = results;
    }

    public E findFirst() {
        return results.isEmpty() ? null : results.get(0);
    }

    public RealmResults<E> findAll() {
        return results;
    }
}
