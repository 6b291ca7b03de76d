/*
 * Builds one Retrofit client for the backend on first use, with Gson for bodies and RxJava 2
 * Observables for calls.
 */
package com.pridenix.echodot.network

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiUtils {
    /**
     * The backend's address: the echodot.api.url system property, else port 8080 of this machine.
     */
    val BASE_URL: String = System.getProperty("echodot.api.url") ?: "http://localhost:8080/"

    /**
     * lazy builds the client on the first getApiService() call, after BASE_URL has been read;
     * later calls share it.
     */
    private val service: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    fun getApiService(): ApiService = service
}
