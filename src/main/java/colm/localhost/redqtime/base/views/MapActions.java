/*
 * Operations a map screen implements: adding and resetting markers, the loading indicator,
 * resource toasts and checkIfShouldShowThermoAlert.
 */
package colm.localhost.redqtime.base.views;

public interface MapActions {

    void addMarker(double latitude, double longitude, String message);
    void showIndicator(boolean loadRoutes);
    void hideIndicator(boolean checkRoute);
    void toast(boolean longTime, int message);
    void checkIfShouldShowThermoAlert();
    void resetMarkers();
}
