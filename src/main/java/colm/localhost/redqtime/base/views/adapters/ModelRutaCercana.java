/*
 * Holds one nearby route for the list adapter: its number, its line as a JSON array, and a mutable
 * flag that the row checkbox sets and clears.
 */
package colm.localhost.redqtime.base.views.adapters;

import org.json.JSONArray;

public class ModelRutaCercana {

    private String numeroDeRuta;
    private JSONArray jsonLinea;
    /**
     * True while the route is selected for display; RutasCercanasAdapter keeps it in sync with the
     * checkbox.
     */
    private boolean pintar;

    public ModelRutaCercana(String numeroDeRuta, JSONArray jsonLinea, boolean pintar) {
        this.numeroDeRuta = numeroDeRuta;
        this.jsonLinea = jsonLinea;
        this.pintar = pintar;
    }

    public boolean isPintar() {
        return pintar;
    }

    public void setPintar(boolean pintar) {
        this.pintar = pintar;
    }

    public String getNumeroDeRuta() {
        return numeroDeRuta;
    }

    public void setNumeroDeRuta(String numeroDeRuta) {
        this.numeroDeRuta = numeroDeRuta;
    }

    public JSONArray getJsonLinea() {
        return jsonLinea;
    }

    public void setJsonLinea(JSONArray jsonLinea) {
        this.jsonLinea = jsonLinea;
    }

}
