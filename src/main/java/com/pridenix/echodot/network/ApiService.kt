/*
 * Declares the backend's endpoints as Retrofit calls that return RxJava Observables. Languages,
 * categories and commands are fetched with GET, and a translation is requested by POSTing a
 * request body.
 */
package com.pridenix.echodot.network

import com.pridenix.echodot.feature.command.model.Category
import com.pridenix.echodot.feature.command.model.Command
import com.pridenix.echodot.model.LanguageModel
import com.pridenix.echodot.model.Translate
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @GET("languages")
    fun getLanguage(): Observable<List<LanguageModel>>

    @GET("categories")
    fun getCategories(): Observable<List<Category>>

    /**
     * A null categoryId asks for the commands of every category.
     */
    @GET("commands")
    fun getCommands(@Query("category_id") categoryId: Int?): Observable<ArrayList<Command>>

    /**
     * The body is sent as given; the caller sets its content type and bytes.
     */
    @POST("translate")
    fun translate(@Body body: RequestBody): Observable<Translate>
}
