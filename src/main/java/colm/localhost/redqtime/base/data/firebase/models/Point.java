/*
 * Holds one rider position as three text values kept under a route in the database; the tests
 * write the same three keys, with fecha as String.valueOf of new Date().getTime().
 */
package colm.localhost.redqtime.base.data.firebase.models;

/**
 * A rider's point under rutas/<ruta>/<imei>; fecha is epoch milliseconds, all values as text.
 */
public class Point {

    private String latitud;
    private String longitud;
    private String fecha;

    public Point() {
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}
