/*
 * Carries one position from GPSTracker to Retrofit.sendata: coordinates as doubles, route and
 * install id as text, all set once in the constructor with no setters afterwards.
 */
package colm.localhost.redqtime.base.data.web.models;

/**
 * One position of a rider on a route, as setPosition.php takes it.
 */
public class RequestSendPosition {

    private double latitud;
    private double longitud;
    private String ruta;
    private String imei;

    /**
     * Latitude comes before longitude; swapping the two arguments would post each value under the
     * other's field.
     */
    public RequestSendPosition(double latitud, double longitud, String ruta, String imei) {
        this.latitud = latitud;
        this.longitud = longitud;
        this.ruta = ruta;
        this.imei = imei;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public String getRuta() {
        return ruta;
    }

    public String getImei() {
        return imei;
    }
}
