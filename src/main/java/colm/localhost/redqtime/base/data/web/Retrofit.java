/*
 * Sends the app's four form POST calls through one Retrofit 1 RestAdapter built on
 * BuildConfig.BASE_URL, each method creating a RestClient proxy with an asynchronous callback.
 * Every success handler reads the response body line by line, prints each line and logs the joined
 * text. Every failure handler logs the error and calls the same method again with intento + 1.
 * Because retries happen only while intento < 1, a call started at 0 is tried at most twice, and
 * one started at 1 or more is not retried.
 */
package colm.localhost.redqtime.base.data.web;

import android.content.Context;

import colm.localhost.redqtime.BuildConfig;
import colm.localhost.redqtime.base.commons.Print;
import colm.localhost.redqtime.base.commons.Tools;
import colm.localhost.redqtime.base.data.web.interfaces.RestClient;
import colm.localhost.redqtime.base.data.web.models.RequestSendPosition;
import colm.localhost.redqtime.base.data.web.models.RequestSendStop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Retrofit {
    private static final String TAG = "Retrofit";
    /**
     * Built once per Retrofit instance; the endpoint is fixed at build time.
     */
    RestAdapter adapter = new RestAdapter.Builder().setEndpoint(BuildConfig.BASE_URL).build();

    /**
     * Posts latitude and longitude as text, route and imei from the request, and the current time
     * in milliseconds taken when this method runs, so a retry carries a later time than the first
     * attempt.
     */
    public void sendata(final RequestSendPosition requestSendPosition, final Context c, final int intento) {
        RestClient api = adapter.create(RestClient.class);
        api.postJson(String.valueOf(requestSendPosition.getLatitud()), String.valueOf(requestSendPosition.getLongitud()), requestSendPosition.getRuta(), requestSendPosition.getImei(), new Date().getTime(), new Callback<Response>() {

            @Override
            public void success(final Response result, final Response response) {
                // Lines are joined without separators, so a body of "a" then "b" is logged as
                // "ab".
                String linea = "";
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    String line = reader.readLine();
                    while (line != null) {
                        System.out.println(line);
                        linea = linea + line;
                        line = reader.readLine();
                    }
                    Print.e(TAG, linea, c, true);
                } catch (IOException e) {
                    Print.printTrace(e, c, true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Print.e(TAG + ":::sendata", "intento:" + intento + " :" + error.getMessage(), c, true);
                // Trace: a first call with intento 0 fails, 0 < 1 holds so it retries with 1; if
                // that fails too, 1 < 1 is false and the error is only logged.
                if (intento < 1) {
                    sendata(requestSendPosition, c, intento + 1);
                }
            }

        });
    }

    /**
     * Reports the end of a trip for this route and imei, with the same single retry as sendata.
     */
    public void sendStop(final RequestSendStop requestSendStop, final Context c, final int intento) {
        RestClient api = adapter.create(RestClient.class);
        api.postStop(requestSendStop.getRuta(), requestSendStop.getImei(), new Callback<Response>() {

            @Override
            public void success(final Response result, final Response response) {
                String linea = "";
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    String line = reader.readLine();
                    while (line != null) {
                        System.out.println(line);
                        linea = linea + line;
                        line = reader.readLine();
                    }
                    // The notification is shown in development builds, or where
                    // BuildConfig.PRINT_LOG is set.
                    if (BuildConfig.FLAVOR.equals("development") || BuildConfig.PRINT_LOG) {
                        // The notification text combines route, imei and the joined server reply.
                        Tools.CreateNotification("Felicidades", "Ha terminado tu viaje (" + requestSendStop.getRuta() + ", " + requestSendStop.getImei() + ") " + linea.replace("\n", ""), c);
                    }
                    Print.e(TAG, linea, c, true);
                } catch (IOException e) {
                    Print.printTrace(e, c, true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Print.e(TAG + ":::sendStop", "intento:" + intento + " :" + error.getMessage(), c, true);
                if (intento < 1) {
                    sendStop(requestSendStop, c, intento + 1);
                }
            }

        });
    }

    /**
     * Registers token against imei on the server, retried once on failure like the other calls.
     */
    public void setToken(final String token, final String imei, final Context c, final int intento) {
        RestClient api = adapter.create(RestClient.class);
        api.setToken(token, imei, new Callback<Response>() {

            @Override
            public void success(final Response result, final Response response) {
                String linea = "";
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    String line = reader.readLine();
                    while (line != null) {
                        System.out.println(line);
                        linea = linea + line;
                        line = reader.readLine();
                    }
                    Print.e(TAG, linea, c, true);
                } catch (IOException e) {
                    Print.printTrace(e, c, true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Print.e(TAG + ":::setToken", "intento:" + intento + " :" + error.getMessage(), c, true);
                if (intento < 1) {
                    setToken(token, imei, c, intento + 1);
                }
            }

        });
    }

    /**
     * Asks the server to send mensaje for ruta; the callbacks only log, so the caller never learns
     * the outcome.
     */
    public void sendPush(final String ruta, final String mensaje, final Context c, final int intento) {
        RestClient api = adapter.create(RestClient.class);
        api.sendNotifi(ruta, mensaje, new Callback<Response>() {

            @Override
            public void success(final Response result, final Response response) {
                String linea = "";
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    String line = reader.readLine();
                    while (line != null) {
                        System.out.println(line);
                        linea = linea + line;
                        line = reader.readLine();
                    }
                    Print.e(TAG, linea, c, true);
                } catch (IOException e) {
                    Print.printTrace(e, c, true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Print.e(TAG + ":::sendPush", "intento:" + intento + " :" + error.getMessage(), c, true);
                if (intento < 1) {
                    sendPush(ruta, mensaje, c, intento + 1);
                }
            }

        });
    }
}
