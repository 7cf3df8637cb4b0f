/*
 * buildings is typed Object, so receivers have to check it for null and then cast it.
 */
package listeners;

/** A page of buildings (an ArrayList of ObjectBuilding, or null), the server status and the number of pages. */
public interface BuildingsListener {
    void onBuildings(Object buildings, int status, int maxPages);
}
