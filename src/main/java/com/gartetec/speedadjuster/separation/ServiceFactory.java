/*
 * Builds a new Retrofit ModelApi on each call, backed by an OkHttp client with 30-second connect
 * and read timeouts.
 */
package com.gartetec.speedadjuster.separation;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.TimeUnit;

public abstract class ServiceFactory {

    static ModelApi createService() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://api.example");

        // A new client is built on every call, so downloads do not share connections.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        builder.client(okBuilder.build());

        return builder.build().create(ModelApi.class);
    }

}
