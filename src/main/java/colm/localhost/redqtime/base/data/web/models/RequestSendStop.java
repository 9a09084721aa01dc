package colm.localhost.redqtime.base.data.web.models;

/**
 * The end of a rider's trip on a route, as endTravel.php takes it.
 */
public class RequestSendStop {

    private String ruta;
    private String imei;

    public RequestSendStop(String ruta, String imei) {
        this.ruta = ruta;
        this.imei = imei;
    }

    public String getRuta() {
        return ruta;
    }

    public String getImei() {
        return imei;
    }
}
