/*
 * The download dialog offers these platforms, one row each, in this order.
 */
package enums;

/** The game edition a building is downloaded for; its name is sent to the server. */
public enum BuildingPlatform {
    Android, Windows
}
