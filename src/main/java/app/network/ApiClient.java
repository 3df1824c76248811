/*
 * Builds Retrofit service proxies over one shared OkHttp builder and one Gson instance. Each
 * createApi call clears the builder's interceptors and then installs, in this order, an optional
 * Basic auth interceptor, a body-wrapping interceptor and a User-Agent and network-failure
 * interceptor. It then builds a client and a service from that builder state, so later changes to
 * httpClientBuilder only reach services created afterwards.
 */
package app.network;

import android.util.Base64;

import br.com.melvovo.android.model.Category;
import br.com.melvovo.android.model.CloudConfig;
import br.com.melvovo.android.model.RegisterUser;
import br.com.melvovo.android.model.Tracking;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.model.util.CategoryDeserializer;
import br.com.melvovo.android.model.util.PackageListDeserializer;
import br.com.melvovo.android.model.util.TrackingListDeserializer;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Interceptor;
import okio.BufferedSink;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import session.SessionStore;

public abstract class ApiClient {
    /**
     * One Gson parses responses and serializes request bodies such as packages and user
     * registrations. The three adapters handle the list and map types those model classes expose,
     * and dates use the fixed pattern.
     */
    public static final Gson gson = new GsonBuilder().setDateFormat("dd/MM/yy HH:mm").registerTypeAdapter(br.com.melvovo.android.model.Package.TYPE_LIST_PACKAGE, new PackageListDeserializer()).registerTypeAdapter(Category.TYPE_MAP_CATEGORY, new CategoryDeserializer()).registerTypeAdapter(Tracking.TYPE_LIST_TRACKING, new TrackingListDeserializer()).create();
    /**
     * Write, read and connect each time out after 15 seconds. This builder is shared and returned
     * by getHttpClientBuilder, so changes made through it apply to every service created later.
     */
    public static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder().writeTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).connectTimeout(15, TimeUnit.SECONDS);
    public static SessionStore sessionStore = new SessionStore();
    /**
     * The base URL can be overridden by the api.base.url system property. Retrofit requires it to
     * end with a slash so that the relative paths below resolve under it.
     */
    public static Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(System.getProperty("api.base.url", "https://www.trackora.example/api/v3/")).addConverterFactory(GsonConverterFactory.create(gson));

    public interface ApiService {
        @GET("remote-config/")
        Call<JsonObject> getRemoteConfig();

        @Headers({"Content-Type: application/json"})
        @PUT("esqueci-usuario-ou-senha/")
        Call<JsonObject> forgotPassword(@Body JsonObject jsonObject);

        @Headers({"Content-Type: application/json"})
        @PUT("pacotes/{codigo}/")
        Call<JsonObject> updatePackage(@Path("codigo") String code, @Body br.com.melvovo.android.model.Package pkg);

        @GET("pacotes/pendentes/")
        Call<JsonObject> getPendingPackages();

        @Headers({"Content-Type: application/json"})
        @POST("pacotes/{codigo}/")
        Call<JsonObject> createPackage(@Path("codigo") String code, @Body br.com.melvovo.android.model.Package pkg);

        @GET("icones/")
        Call<JsonObject> getCategories();

        @GET("validacoes-codigos/")
        Call<JsonObject> getCodeValidation();

        @PUT("pacotes/{codigo}/arquivar/")
        Call<JsonObject> archivePackage(@Path("codigo") String code);

        @GET("pacotes/tributados/")
        Call<JsonObject> getTaxedPackages();

        @GET("usuario/")
        Call<JsonObject> login();

        @POST("pacotes/{codigo}/arquivar/")
        Call<JsonObject> unarchivePackage(@Path("codigo") String code);

        @GET("pacotes/entregues/")
        Call<JsonObject> getDeliveredPackages();

        @GET("usuario/")
        Call<JsonObject> getPremium();

        /**
         * Returns Call<Void>, so it cannot be given a ResponseCallback, whose type parameter must
         * be a JsonObject.
         */
        @PUT("pacotes/{codigo}/marcar-como-lido/")
        Call<Void> markAsRead(@Path("codigo") String code);

        @Headers({"Content-Type: application/json"})
        @POST("usuario/token/criar/")
        Call<JsonObject> registerToken(@Body CloudConfig config);

        @GET("pacotes/{codigo}/")
        Call<JsonObject> getPackage(@Path("codigo") String code);

        @Headers({"Content-Type: application/json"})
        @PUT("usuario/token/{plataforma}/{token}/alterar/")
        Call<JsonObject> updateToken(@Path("plataforma") String platform, @Path("token") String token, @Body JsonObject body);

        @DELETE("pacotes/{codigo}/")
        Call<JsonObject> deletePackage(@Path("codigo") String code);

        @Headers({"Content-Type: application/json"})
        @POST("usuario/criar/")
        Call<JsonObject> registerUser(@Body RegisterUser user);

        @GET("pacotes/arquivados/")
        Call<JsonObject> getArchivedPackages();

        @POST("usuario/logout/{plataforma}/{token}/")
        Call<JsonObject> logout(@Path("plataforma") String platform, @Path("token") String token);
    }

    /**
     * getBytes uses the platform default charset, which is UTF-8 on Android.
     */
    public static String basicAuthHeader(String username, String password) {
        // Without NO_WRAP the encoder may add a line break, which would break
        // the header. Example: "u" and "p" give "Basic dTpw".
        return "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
    }

    public static OkHttpClient.Builder getHttpClientBuilder() {
        return httpClientBuilder;
    }

    public static ApiService getPublicApi() {
        return createApi(null);
    }

    public static ApiService createApi(final User user) {
        // Clearing first stops interceptors from earlier calls piling up on the shared builder.
        httpClientBuilder.interceptors().clear();
        if (user != null) {
            // The header value is read once here, so a service keeps the credentials the user had
            // when it was created.
            final String basicAuth = user.getBasicAuth();
            httpClientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    // header() replaces any value already on the request for these two names.
                    return chain.proceed(request.newBuilder().header("Authorization", basicAuth).header("Accept", "application/json").method(request.method(), request.body()).build());
                }
            });
        }
        // Only GET requests keep retrying on connection failure: the client in use can't change
        // that setting, so another request's body is one-shot, which OkHttp never sends twice.
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                final RequestBody body = request.body();
                // Requests without a body pass through unchanged.
                if (!request.method().equalsIgnoreCase("get") && body != null) {
                    // The wrapper delegates type, length and writing to the original body and
                    // changes only isOneShot.
                    request = request.newBuilder().method(request.method(), new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return body.contentType();
                        }

                        @Override
                        public long contentLength() throws IOException {
                            return body.contentLength();
                        }

                        @Override
                        public void writeTo(BufferedSink sink) throws IOException {
                            body.writeTo(sink);
                        }

                        @Override
                        public boolean isOneShot() {
                            return true;
                        }
                    }).build();
                }
                return chain.proceed(request);
            }
        });
        // Network failures are turned into an empty JSON response with code 500.
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request requestWithAgent = request.newBuilder().header("User-Agent", String.format("Trackora Android %s", "2.10.8.prod")).method(request.method(), request.body()).build();
                try {
                    // This interceptor is added last, so the exceptions below come from the
                    // connection and network steps beneath it, not from the interceptors above.
                    return chain.proceed(requestWithAgent);
                } catch (EOFException | SocketException | SSLHandshakeException | SocketTimeoutException | UnknownHostException e) {
                    // Retrofit treats the 500 as unsuccessful, so ResponseCallback sees a null
                    // body and passes the "{}" error body to deliverErrorBody with code 500 and
                    // this message.
                    return new Response.Builder().request(requestWithAgent).protocol(Protocol.HTTP_1_1).message("Verifique a rede do seu dispositivo.").body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), "{}")).code(500).build();
                }
            }
        });
        // build() takes a copy of the builder's current interceptors and settings, and the same
        // Retrofit builder gets the new client each time.
        return retrofitBuilder.client(httpClientBuilder.build()).build().create(ApiService.class);
    }
}
