package colm.localhost.redqtime.base.commons;

/**
 * App-wide switches and the trip states stored under "ESTADO" in the "estados" preferences.
 */
public class AppConfiguration {

    /**
     * True shows the ads as a pager of AdCardPack cards instead of the single banner.
     */
    public static boolean isAdPager = false;

    public enum ESTADOS {
        SIN_ESTADO("SIN_ESTADO"),
        CAMINANDO("CAMINANDO"),
        EN_RUTA("EN_RUTA"),
        EN_VEHICULO_PERSONAL("EN_VEHICULO_PERSONAL");

        private final String value;

        ESTADOS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
