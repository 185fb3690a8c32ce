/*
 * Retrofit interface that sends a streaming GET to a URL supplied by the caller, with headers
 * supplied by the caller, and returns the raw response body without buffering it.
 */
package com.gartetec.speedadjuster.separation;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

import java.util.Map;

interface ModelApi {
    @GET
    @Streaming
    Call<ResponseBody> fetchModel(@Url String filename, @HeaderMap Map<String, String> headers);
}
