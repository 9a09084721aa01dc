package colm.localhost.redqtime.base.views;

/**
 * Actions a map-related caller can request from the screen that shows the map.
 */
public interface MapActions {

    void addMarker(double lat, double lng, String streetName);
    void showIndicator(boolean cancelable);
    /**
     * checkRoute has the same meaning as in BaseActivity.ocultaIndicador.
     */
    void hideIndicator(boolean checkRoute);
    /**
     * message is a string resource id.
     */
    void toast(boolean isError, int message);
    void checkIfShouldShowThermoAlert();
    void resetMarkers();
}
