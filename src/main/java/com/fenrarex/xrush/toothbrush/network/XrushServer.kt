/*
 * Declares the Retrofit service for the toothbrush server and for WeChat lookups. Retrofit builds
 * the implementation from the annotations, so each method's verb, path and parameter keys fix the
 * request exactly. The three WeChat methods return Call objects, which the caller must execute or
 * enqueue, and they carry a url_name header. Every other method is a suspend function whose JSON
 * reply is decoded into an XrushRequestResult. The user key alternates between user_id and userId
 * from endpoint to endpoint, so copy keys as they stand rather than unifying them.
 */
package com.fenrarex.xrush.toothbrush.network

import com.google.gson.JsonObject
import com.fenrarex.xrush.toothbrush.bean.AnswerEntity
import com.fenrarex.xrush.toothbrush.bean.Box
import com.fenrarex.xrush.toothbrush.bean.BrushScore
import com.fenrarex.xrush.toothbrush.bean.ChangeFoodStatus
import com.fenrarex.xrush.toothbrush.bean.ChangeTaskStatusEntity
import com.fenrarex.xrush.toothbrush.bean.ChcekGiftResultEntity
import com.fenrarex.xrush.toothbrush.bean.CheckInEntity
import com.fenrarex.xrush.toothbrush.bean.CheckListResult
import com.fenrarex.xrush.toothbrush.bean.DataInfoEntity
import com.fenrarex.xrush.toothbrush.bean.DressUpEntity
import com.fenrarex.xrush.toothbrush.bean.EditBabyEntity
import com.fenrarex.xrush.toothbrush.bean.FoodInfoEntity
import com.fenrarex.xrush.toothbrush.bean.Footprint
import com.fenrarex.xrush.toothbrush.bean.GetCoinEntity
import com.fenrarex.xrush.toothbrush.bean.GrowValueExchangeEntity
import com.fenrarex.xrush.toothbrush.bean.GzhCodeEntity
import com.fenrarex.xrush.toothbrush.bean.LoginEntity
import com.fenrarex.xrush.toothbrush.bean.MedalEntity
import com.fenrarex.xrush.toothbrush.bean.ParadiseEntity
import com.fenrarex.xrush.toothbrush.bean.PerToothEntity
import com.fenrarex.xrush.toothbrush.bean.PersonalEntity
import com.fenrarex.xrush.toothbrush.bean.PhoneCodeEntity
import com.fenrarex.xrush.toothbrush.bean.Rank
import com.fenrarex.xrush.toothbrush.bean.ReceiveFoodEntity
import com.fenrarex.xrush.toothbrush.bean.RegisterTypeEntity
import com.fenrarex.xrush.toothbrush.bean.ShareBgEntity
import com.fenrarex.xrush.toothbrush.bean.ShareBrushDetail
import com.fenrarex.xrush.toothbrush.bean.StartEntity
import com.fenrarex.xrush.toothbrush.bean.Superpower
import com.fenrarex.xrush.toothbrush.bean.Surplusfood
import com.fenrarex.xrush.toothbrush.bean.TaskEntity
import com.fenrarex.xrush.toothbrush.bean.UnlockItemEntity
import com.fenrarex.xrush.toothbrush.bean.UpdateAppEntity
import com.fenrarex.xrush.toothbrush.bean.UpdateEntity
import com.fenrarex.xrush.toothbrush.bean.UploadScore
import com.fenrarex.xrush.toothbrush.bean.VideoSettingEntity
import com.fenrarex.xrush.toothbrush.bean.VideoUrlEntity
import com.fenrarex.xrush.toothbrush.bean.XrushRequestResult
import com.fenrarex.xrush.toothbrush.bean.msg

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Without this annotation Kotlin would expose the List<MultipartBody.Part> and Map<String, Any>
 * parameters to reflection as wildcard types. Retrofit cannot map those to parameter handlers, so
 * it would reject the multipart and map-based methods.
 */
@JvmSuppressWildcards
interface XrushServer {

    /**
     * 微信公众号登录接口
     *
     * @param appid 微信公众号的appid
     * @param secret 微信公众号的Secret
     * @param code 授权码
     * @param grant_type 授权类型
     */
    @GET("sns/oauth2/access_token")
    @Headers("url_name:wechat")
    fun getWeChatInfo(
        @Query("appid") appid: String,
        @Query("secret") secret: String,
        @Query("code") code: String,
        @Query("grant_type") grant_type: String,
    ): Call<JsonObject>

    /**
     * 获取微信公众号用户信息接口
     *
     * @param token 网页获取的access_token
     * @param openid 授权用户唯一标识
     */
    @GET("sns/userinfo")
    @Headers("url_name:wechat")
    fun getWeChatUserInfo(
        @Query("access_token") token: String,
        @Query("openid") openid: String,
    ): Call<JsonObject>

    /**
     * 获取关注公众号的用户信息
     *
     * @param token 网页获取的access_token
     * @param openid 授权用户唯一标识
     * @param lang 语言
     */
    @GET("cgi-bin/user/info")
    @Headers("url_name:wechat")
    fun getAttentionPublicNumber(
        @Query("access_token") token: String,
        @Query("openid") openid: String,
        @Query("lang") lang: String,
    ): Call<JsonObject>

    /**
     * This is the only endpoint here that sends a raw request body. The caller builds the
     * RequestBody with its own media type, and the reply data is read as a plain string.
     */
    @POST("event/addCustomEvent")
    suspend fun addCustomEvent(
        @Body body: RequestBody,
    ):XrushRequestResult<String>

    /**
     * Even read-style endpoints like this one use POST and put their values in the query string,
     * so the request body stays empty.
     */
    @POST("story")
    suspend fun story(
        @Query("user_id") userId: String
    ): XrushRequestResult<List<Footprint>>

    /**
     * Sends the app version under software_version. The firmware check in Upgrade uses
     * firmware_version and firm_kind instead.
     */
    @POST("softUpgrade")
    suspend fun softUpgrade(
        @Query("user_id") userId: String,
        @Query("software_version") version: String,
    ): XrushRequestResult<UpdateAppEntity>

    /**
     * Sends the same three keys as getGoldCoins. The Boolean is written into the query as the text
     * true or false.
     */
    @POST("foodInfo")
    suspend fun foodInfo(
        @Query("userId") userId: String,
        @Query("getFoodKind") kind: Int,
        @Query("answerStatus") answerStatus: Boolean,
    ): XrushRequestResult<FoodInfoEntity>

    /**
     * 检查商品是否可交换
     * @param circumID  商品ID
     */
    @POST("sureExchange")
    suspend fun sureExchange(
        @Query("user_id") userId: String,
        @Query("circum_id") circumID: Int,
    ): XrushRequestResult<String>

    /**
     * pageNum and pageSize are passed through unchanged. Whether the first page is 0 or 1 is up to
     * the server, not this interface.
     */
    @POST("rankByCoin")
    suspend fun rankByCoin(
        @Query("user_id") userId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
    ): XrushRequestResult<Rank>

    /**
     * 注销账号
     */
    @POST("logout")
    suspend fun unregisterAccount(
        @Query("userId") userId: String,
    ): XrushRequestResult<String>


    /**
     * 获取金币
     */
    @POST("getGoldCoins")
    suspend fun getGoldCoins(
        @Query("userId") userId: String,
        @Query("getFoodKind") kind: Int,
        @Query("answerStatus") answerStatus: Boolean,
    ): XrushRequestResult<GetCoinEntity>

    /**
     * Each map entry becomes one query parameter, using the value's toString. registerLogin takes
     * a map of the same type.
     */
    @Deprecated("新的登录接口已经将第三方注册及登录注册合并")
    @POST("register")
    suspend fun registerType(@QueryMap map: Map<String, Any>): XrushRequestResult<RegisterTypeEntity>

    /**
     * Returns the same LoginEntity as registerLogin, so a caller moving to the newer endpoint
     * keeps its result handling.
     */
    @POST("login")
    @Deprecated("新的登录接口已经将第三方注册及登录注册合并")
    suspend fun login(@QueryMap map: Map<String, Any>): XrushRequestResult<LoginEntity>

    /**
     * 登录注册接口
     */
    @POST("registerLogin")
    suspend fun registerLogin(@QueryMap map: Map<String, Any>): XrushRequestResult<LoginEntity>

    /**
     * The Int code is sent as its decimal text.
     */
    @POST("getCode")
    suspend fun getCode(
        @Query("userId") userId: String,
        @Query("code") code: Int,
    ): XrushRequestResult<GzhCodeEntity>

    /**
     * The phone number is sent under the key tel, not phone.
     */
    @POST("sendCode")
    suspend fun sendPhoneCode(@Query("tel") phone: String): XrushRequestResult<PhoneCodeEntity>

    /**
     * FormUrlEncoded puts the password in a form-encoded body while the phone number stays in the
     * URL. Retrofit requires at least one Field in a FormUrlEncoded method, so removing password
     * would make it reject the method.
     */
    @POST("verifyPassword")
    @FormUrlEncoded
    suspend fun verifyPassword(@Query("phone") phone: String, @Field("password") password: String): XrushRequestResult<String>

    /**
     * Same split as verifyPassword: userId goes in the URL and the new password in the form body.
     */
    @POST("changePassword")
    @FormUrlEncoded
    suspend fun changePassword(@Query("userId") userId: String, @Field("password") password: String): XrushRequestResult<String>

    /**
     * Unlike the two password methods, both values here are query parameters.
     */
    @POST("changePhone")
    suspend fun modifyPhone(@Query("userId") userId: String, @Query("phone") phone: String): XrushRequestResult<String>

    /**
     * The map goes into the query string, and each list element becomes one multipart section.
     * Because the elements are MultipartBody.Part, the Part annotation must carry no name; each
     * part brings its own form-data name.
     */
    @POST("feedback")
    @Multipart
    suspend fun feedback(@QueryMap map: Map<String, Any?>, @Part parts: List<MultipartBody.Part>): XrushRequestResult<String>

    @POST("getWord")
    suspend fun getWord(
        @Query("user_id") userId: String,
    ): XrushRequestResult<AnswerEntity>

    /**
     * Paged like rankByCoin, but it uses the userId key.
     */
    @POST("foodStatus")
    suspend fun foodStatus(
        @Query("userId") userId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
    ): XrushRequestResult<ReceiveFoodEntity>

    /**
     * feedTime is sent as an already formatted string; nothing in this interface formats dates.
     */
    @POST("feedFood")
    suspend fun feedFood(
        @Query("userId") userId: String,
        @Query("feedTime") feedTime: String,
    ): XrushRequestResult<Surplusfood>

    /**
     * Takes the same parameters and returns the same Surplusfood as feedFood, so callers can
     * switch without changing arguments.
     */
    @POST("releaseFood")
    @Deprecated("已经更换为新的喂食获取金币接口")
    suspend fun releaseFood(
        @Query("userId") userId: String,
        @Query("feedTime") feedTime: String,
    ): XrushRequestResult<Surplusfood>

    /**
     * itemsType and itemsId together identify the item to unlock.
     */
    @POST("unlockItems")
    suspend fun unlockItems(
        @Query("userId") userId: String,
        @Query("itemsType") itemsType: Int,
        @Query("itemsId") itemsId: Int,
    ): XrushRequestResult<UnlockItemEntity>

    @POST("changeTaskStatus")
    suspend fun changeTaskStatus(
        @Query("userId") userId: String,
        @Query("taskId") taskId: Int,
    ): XrushRequestResult<ChangeTaskStatusEntity>

    /**
     * Overloads unlockItems with a single userId parameter, so Kotlin chooses it by argument
     * count. This overload requests taskList and returns a TaskEntity.
     */
    @POST("taskList")
    suspend fun unlockItems(
        @Query("userId") userId: String,
    ): XrushRequestResult<TaskEntity>

    /**
     * Sends taskStatus along with taskId, whereas changeTaskStatus sends only the id.
     */
    @POST("getFoodStatus")
    suspend fun getFoodStatus(
        @Query("userId") userId: String,
        @Query("taskId") taskId: Int,
        @Query("taskStatus") taskStatus: Int,
    ): XrushRequestResult<ChangeFoodStatus>

    /**
     * 点亮超能力
     */
    @POST("changePowersByCoin")
    suspend fun changePowers(
        @Query("user_id") userId: String,
        @Query("powers_id") id: Int?,
    ): XrushRequestResult<Superpower>

    @POST("changeSuit")
    suspend fun changeSuit(
        @Query("user_id") userId: String,
        @Query("suit_id") suitId: Int,
    ): XrushRequestResult<String>

    /**
     * 全部套装接口
     *
     * @param pageNum 页码数
     * @param pageSize 每页总数
     */
    @POST("Allsuit")
    suspend fun allSuit(
        @Query("user_id") userId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
    ): XrushRequestResult<DressUpEntity>

    @POST("growValueExchange")
    suspend fun growValueExchange(
        @Query("user_id") userId: String,
    ): XrushRequestResult<GrowValueExchangeEntity>

    /**
     * The path Mytooth is sent exactly as written, capital M included.
     */
    @POST("Mytooth")
    suspend fun tooth(
        @Query("user_id") userId: String,
    ): XrushRequestResult<PerToothEntity>

    /**
     * The path and query key keep the spellings toothHasUserd and hasusedday. The Kotlin parameter
     * name has no effect on the request.
     */
    @POST("toothHasUserd")
    suspend fun toothHasUsed(
        @Query("user_id") userId: String,
        @Query("hasusedday") hasusay: Int,
    ): XrushRequestResult<String>

    @POST("toothDetail")
    suspend fun toothDetail(
        @Query("user_id") userId: String,
    ): XrushRequestResult<DataInfoEntity>

    @POST("shareBabyInfo")
    suspend fun shareBabyInfo(
        @Query("user_id") userId: String,
    ): XrushRequestResult<ShareBrushDetail>

    @POST("star")
    suspend fun star(
        @Query("user_id") userId: String,
    ): XrushRequestResult<StartEntity>

    /**
     * lauguage_id is the key actually sent. Renaming it here would send a different parameter name
     * to the server.
     */
    @POST("toothVedioSave")
    suspend fun toothVedioSave(//讲解视频设置
        @Query("user_id") userId: String,
        @Query("people_id") people: Int,
        @Query("lauguage_id") lauguage: Int,
    ): XrushRequestResult<VideoUrlEntity>


    /**
     * Returns a VideoSettingEntity, while toothVedioSave returns a VideoUrlEntity.
     */
    @POST("toothVedio")
    suspend fun toothVedio(
        @Query("user_id") userId: String,
    ): XrushRequestResult<VideoSettingEntity>

    /**
     * The whole brushing-result upload is carried in the map, so the caller defines every key. The
     * value type is the non-null Any.
     */
    @POST("toothInfoByCoin")
    suspend fun toothInfoByCoin(// 上传刷牙结果
        @QueryMap map: Map<String, Any>,
    ): XrushRequestResult<UploadScore>

    /**
     * Both check values are sent as integers. getCheckList2 below sends only the user.
     */
    @POST("getCheckList")
    suspend fun getCheckList(
        @Query("user_id") userId: String,
        @Query("check_list") checkList: Int,
        @Query("check_value") checkValue: Int,
    ): XrushRequestResult<CheckListResult>

    @POST("getCheckList2")
    suspend fun getCheckList2(
        @Query("user_id") userId: String,
    ): XrushRequestResult<ChcekGiftResultEntity>

    /**
     * The guide/ prefix has no leading slash, so the path resolves against the base URL like the
     * other paths.
     */
    @POST("guide/updateGuideStatus")
    suspend fun updateGuideStatus(
        @Query("userId") userId: String,
        @Query("guideList") guideList: Int,
    ): XrushRequestResult<String>

    /**
     * The data string is URL-encoded into the query rather than sent as a body, so a long payload
     * makes the URL long.
     */
    @POST("GetBrushScore")
    suspend fun getBrushScore(
        @Query("data") data: String,
    ): XrushRequestResult<BrushScore>

    /**
     * The reply is a list of msg objects rather than a single entity.
     */
    @POST("getContent")
    suspend fun getContent(
        @Query("content_id") id: Int,
        @Query("user_id") userId: String,
    ): XrushRequestResult<List<msg>>

    /**
     * The only method here that sends no parameters at all.
     */
    @POST("getBoxInfo")
    suspend fun getBoxInfo(): XrushRequestResult<Box>

    @POST("getBox")
    suspend fun getBox(
        @Query("user_id") userId: String,
        @Query("box_id") boxId: Int
    ): XrushRequestResult<String>

    @POST("punchInfo")
    suspend fun punchInfo(
        @Query("user_id") userId: String,
    ): XrushRequestResult<MedalEntity>

    @POST("punchByCoin")
    suspend fun punchByCoin(
        @Query("user_id") userId: String,
    ): XrushRequestResult<CheckInEntity>

    /**
     * The only suspend method that uses GET.
     */
    @GET("usingShareBackground")
    suspend fun shareBg(): XrushRequestResult<ShareBgEntity>

    @POST("petInfoByCoin")
    suspend fun petInfo(
        @Query("userId") userId: String,
    ): XrushRequestResult<ParadiseEntity>

    /**
     * Sends the app version, the firmware version and firm_kind together. The reply data is a
     * plain string.
     */
    @POST("bind")
    suspend fun bind(
        @Query("user_id") userId: String,
        @Query("soft_version") version: String,
        @Query("firmware_version") firmwareVersion: String,
        @Query("firm_kind") firmKind: Int,
    ): XrushRequestResult<String>

    /**
     * Uses the same firmware_version and firm_kind keys as bind but leaves out soft_version.
     */
    @POST("upgrade")
    suspend fun Upgrade(
        @Query("user_id") userId: String,
        @Query("firmware_version") version: String,
        @Query("firm_kind") kind: Int,
    ): XrushRequestResult<UpdateEntity>

    /**
     * 上传个人信息
     */
    @POST("appendInfo")
    @Multipart
    suspend fun uploadBabyInfo(
        @QueryMap map: Map<String, Any>,
        @Part file: MultipartBody.Part?
    ): XrushRequestResult<String>


    @POST("personalData")
    suspend fun personalData(@Query("user_id") userId: String): XrushRequestResult<PersonalEntity>


    /**
     * A null part is left out of the request, so profile fields can be sent without a file. The
     * reply is a list of EditBabyEntity.
     */
    @POST("personal")
    @Multipart
    suspend fun personal(
        @QueryMap map: Map<String, Any?>,
        @Part parts: MultipartBody.Part?
    ): XrushRequestResult<List<EditBabyEntity>>


    /**
     * The location fields come entirely from the keys the caller puts in the map.
     */
    @POST("positionInfo")
    suspend fun uploadLocation(@QueryMap map: Map<String, Any>): XrushRequestResult<String>

}
