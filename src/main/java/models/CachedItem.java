/*
 * Carries nothing except the int id taken from each stored row.
 */
package models;

/**
 * A row of the local Realm whose highest id seeds the app's id counter.
 */
public class CachedItem {

    private int id;
}
