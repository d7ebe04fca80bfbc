/*
 * Builds a Retrofit client with Gson conversion for every backend call and hands its AuthApi proxy
 * to a block. AuthApi declares the POST calls for e-mail login and registration, provider sign-in,
 * events and server change. Callers enqueue the returned Call themselves, usually through
 * handleResult. A new client is built on each execute.
 */
package api

import provider.AuthResult
import requests.LoginRequest
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

object ApiClient {
    /** The system property that gives the backend's address, such as http://127.0.0.1:8080/. */
    const val URL_SETTING = "octomob.api.url"

    /** Makes the API client for the service at url, or at the address the setting gives, and runs block with it. */
    fun execute(url: String, block: (AuthApi) -> Unit) {
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty(URL_SETTING) ?: "$url/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        block(retrofit.create(AuthApi::class.java))
    }
}

interface AuthApi {
    @POST("games/{gameId}/login")
    fun login(@Path("gameId") gameId: String, @Body request: LoginRequest, @Header("Game-Key") gameKey: String): Call<AuthResult>

    @POST("games/{gameId}/accounts")
    fun register(@Path("gameId") gameId: String, @Body request: LoginRequest, @Header("Game-Key") gameKey: String): Call<AuthResult>

    @POST("games/{gameId}/signin/{provider}")
    fun signIn(@Path("gameId") gameId: String, @Path("provider") provider: String, @Header("Game-Key") gameKey: String): Call<AuthResult>

    @POST("games/{gameId}/events")
    fun event(@Path("gameId") gameId: String, @Body event: Map<String, String>): Call<Void?>

    @POST("games/{gameId}/server")
    fun changeServer(@Path("gameId") gameId: String, @Header("Authorization") token: String?, @Body server: Map<String, String>): Call<Void?>
}
