/*
 * Builds the Retrofit client behind Api a single time and hands it out through get(). The
 * constructor sets a Gson date format, 30-second timeouts and one interceptor. On every request
 * the interceptor reads the stored token and session key, adds them as headers and, when the
 * server answers 403, sends a logout event and calls the registered HttpListener. Because the
 * interceptor reads the listener field on each request, a listener set later applies to later
 * requests.
 */
package com.gartevik.sharecat.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.utils.Config;
import com.gartevik.sharecat.utils.Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * http connect impl
 */
public class HttpRequester {
    /**
     * Created lazily by getInstance; the constructor is private, so no other instance is made.
     */
    private static HttpRequester INSTANCE;

    private Api mApi;

    private static final String BASE_URL = "https://api.demo-service.example";

    private HttpRequester() {
        // custom gson's config
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        // add OkHttpClientBuilder, interceptors, connectTimeout, writeTimeout etc
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        // Connect, read and write each time out after 30 seconds; a timeout fails the call with an
        // IOException.
        okBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okBuilder.readTimeout(30, TimeUnit.SECONDS);
        okBuilder.writeTimeout(30, TimeUnit.SECONDS);
        okBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();

                // get user credential
                String userToken = SharedPreferencesUtils.getUserToken();
                String sessionkey=SharedPreferencesUtils.getSessionkey();
                // Both headers are added only when a token is stored; with no token the request
                // goes out unchanged.
                if (!TextUtils.isEmpty(userToken)) {
                    requestBuilder.addHeader("token", userToken).build();
                    requestBuilder.addHeader("sessionKey",sessionkey).build();
                }

                // run request
                okhttp3.Response response = chain.proceed(requestBuilder.build());

                // token is invalid
                if (response.code() == 403) {
                    // The 403 response is still returned below, so the caller's own callback also
                    // receives it; the logout event carries the response's status message.
                    Utils.sendLogoutEvent(response.message());
                    if(mHttpListener!=null)
                        mHttpListener.logout();
                }

                return response;
            }
        });

        // init retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.server(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okBuilder.build())
                .build();

        // load api
        mApi = retrofit.create(Api.class);
    }

    /**
     * The first call builds the client, and later calls return the same one, so the headers and
     * the listener apply to every user of Api.
     */
    public static HttpRequester getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HttpRequester();
        }
        return INSTANCE;
    }

    public Api get() {
        return mApi;
    }

    /**
     * Null until setListener is called; the interceptor checks for null, so a 403 before then only
     * sends the logout event.
     */
    private HttpListener mHttpListener;
    public void setListener(HttpListener httpListener){
        mHttpListener=httpListener;
    }
    public interface HttpListener{
        void logout();
    }

}
