/*
 * Implements FrindService by forwarding every call to the Retrofit proxy from FrindClient, so
 * callers can use this one object. Requests take their shape from FrindService's annotations,
 * which the annotations here repeat. Return types are inferred from the delegate: a Call for token
 * renewal and Observables for the rest.
 */
package com.lanlaria.base.api

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

object FrindEndpoints : FrindService {

    /**
     * Touching this object first initializes FrindClient, which builds the HTTP client and the
     * proxy.
     */
    private val delegate = FrindClient.endpoints

    @POST("auth/renew")
    override fun refreshApiToken(@Header("refreshtoken") refreshToke: String) =
            delegate.refreshApiToken(refreshToke)

    @FormUrlEncoded
    @POST("event/action")
    override fun postEventAction(@Field("event") event: String, @Field("action") action: String, @Field("iduser") idUser: String, @Field("writetonode") writeToNode: String) =
            delegate.postEventAction(
                    event,
                    action,
                    idUser,
                    writeToNode
            )

    @FormUrlEncoded
    @POST("event/updatestatus")
    override fun postEventChangeStatus(@Field("event") event: String, @Field("status") status: String, @Field("closeevent") closeEvent: String, @Field("directlink") directLink: String, @Field("writetoqueue") writeToQueue: String) =
            delegate.postEventChangeStatus(
                    event,
                    status,
                    closeEvent,
                    directLink,
                    writeToQueue
            )

    @POST("wallpapers/getcategory")
    override fun getWallpapers() = delegate.getWallpapers()
}
