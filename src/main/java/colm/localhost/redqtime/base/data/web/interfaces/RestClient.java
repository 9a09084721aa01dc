/*
 * Declares four Retrofit 1 endpoints as form-encoded POSTs; each Field annotation sets the form
 * key, and the trailing Callback makes every call asynchronous, handing back the raw Response.
 */
package colm.localhost.redqtime.base.data.web.interfaces;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RestClient {
    /**
     * time is a Long; Retrofit form-encodes it as its decimal text.
     */
    @FormUrlEncoded
    @POST("/setPosition.php")
    void postJson(@Field("latitud") String latitud, @Field("longitud") String longitud,
                  @Field("ruta") String ruta, @Field("imei") String imei, @Field("time") Long time, Callback<Response> response);

    @FormUrlEncoded
    @POST("/endTravel.php")
    void postStop(@Field("ruta") String ruta, @Field("imei") String imei, Callback<Response> response);

    @FormUrlEncoded
    @POST("/setToken.php")
    void setToken(@Field("token") String token, @Field("imei") String imei, Callback<Response> response);

    @FormUrlEncoded
    @POST("/sendPush.php")
    void sendNotifi(@Field("ruta") String ruta, @Field("mensaje") String mensage, Callback<Response> response);
}
