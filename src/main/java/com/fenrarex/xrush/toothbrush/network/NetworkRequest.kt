/*
 * Wraps the backend calls of the XrushServer Retrofit interface in suspend methods that pass their
 * arguments on and return the server's XrushRequestResult unchanged. One shared instance comes
 * from getInstance, and InjectorUtil passes it into Repository. The service proxy behind the
 * methods is built lazily on the first call, which also makes RetrofitClient initialize if nothing
 * has done so yet. Nothing here adds caching, retries or error handling, so any exception thrown
 * by a service call reaches the calling coroutine.
 */
package com.fenrarex.xrush.toothbrush.network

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

class NetworkRequest {

    /**
     * The synchronized lazy delegate builds the proxy once, even if several coroutines make their
     * first request at the same time; getInstance itself does no network setup.
     */
    private val mService: XrushServer by lazy {
        RetrofitClient.getInstance().create(XrushServer::class.java)
    }

    companion object {
        /**
         * Volatile makes a thread that reads this outside the lock see a fully constructed
         * instance, not just a published reference.
         */
        @Volatile
        private var request: NetworkRequest? = null

        fun getInstance(): NetworkRequest{
            // Double-checked locking: the outer check avoids taking the lock once the instance
            // exists, and the inner one stops two threads that both saw null from each creating an
            // instance.
            if (request==null){
                synchronized(this){
                    if (request==null){
                        request = NetworkRequest()
                    }
                }
            }
            // Non-null here, since both paths above leave it assigned and nothing sets it back to
            // null.
            return request!!
        }
    }

    /**
     * Most methods below forward their arguments, in the same order, to the XrushServer method of
     * the same name, so a changed signature there must be mirrored here.
     */
    suspend fun sendPhoneCode(phone:String): XrushRequestResult<PhoneCodeEntity> {
        return mService.sendPhoneCode(phone)
    }

    /**
     * verifyPassword and changePassword return only a String body; the first takes the phone with
     * the password, the second the userId.
     */
    suspend fun verifyPassword(phone:String,password:String): XrushRequestResult<String> {
        return mService.verifyPassword(phone, password)
    }

    suspend fun changePassword(userId: String,password: String): XrushRequestResult<String> {
        return mService.changePassword(userId, password)
    }

    /**
     * @deprecation 新的登录接口已经将第三方注册及登录注册合并
     * */
    @Deprecated(message = "新的登录接口已经将第三方注册及登录注册合并")
    suspend fun registerType(map: Map<String, Any>): XrushRequestResult<RegisterTypeEntity> {
        return mService.registerType(map)
    }

    /**
     * file must already be a built MultipartBody.Part, since no encoding of the upload happens
     * here; map values may not be null, unlike in feedback and personal.
     */
    suspend fun uploadBabyInfo(map: Map<String, Any>, file: MultipartBody.Part): XrushRequestResult<String> {
        return mService.uploadBabyInfo(map, file)
    }

    suspend fun story(userId: String): XrushRequestResult<List<Footprint>> {
        return mService.story(userId)
    }

    suspend fun getCheckList(
        userId: String,
        checkList:Int,
        checkValue:Int
    ): XrushRequestResult<CheckListResult> {
        // checkList and checkValue are plain ints forwarded without range checks.
        return mService.getCheckList(userId,checkList,checkValue)
    }

    suspend fun getCheckList2(userId: String): XrushRequestResult<ChcekGiftResultEntity> {
        return mService.getCheckList2(userId)
    }

    /**
     * One of only two methods here with no arguments at all, the other being shareBg.
     */
    suspend fun getBoxInfo(): XrushRequestResult<Box> {
        return mService.getBoxInfo()
    }
    /**
     * @deprecation 新的登录接口已经将第三方注册及登录注册合并
     * */
    @Deprecated(message = "新的登录接口已经将第三方注册及登录注册合并")
    suspend fun login(map: Map<String, Any>): XrushRequestResult<LoginEntity> {
        return mService.login(map)
    }

    suspend fun registerLogin(map: Map<String, Any>): XrushRequestResult<LoginEntity> {
        // Takes the same map and returns the same LoginEntity type as the deprecated login, so
        // callers can switch by name alone.
        return mService.registerLogin(map)
    }

    suspend fun modifyPhone(userId: String, phone: String): XrushRequestResult<String> {
        return mService.modifyPhone(userId, phone)
    }

    suspend fun uploadLocation(map: Map<String, Any>): XrushRequestResult<String> {
        return mService.uploadLocation(map)
    }

    suspend fun petInfo(userId: String): XrushRequestResult<ParadiseEntity> {
        return mService.petInfo(userId)
    }

    suspend fun tooth(userId: String): XrushRequestResult<PerToothEntity> {
        return mService.tooth(userId)
    }

    suspend fun personalData(userId: String): XrushRequestResult<PersonalEntity> {
        return mService.personalData(userId)
    }

    suspend fun unregisterAccount(userId: String): XrushRequestResult<String> {
        return mService.unregisterAccount(userId)
    }

    suspend fun changeSuit(userId: String, suitId: Int): XrushRequestResult<String> {
        return mService.changeSuit(userId, suitId)
    }

    suspend fun star(userId: String): XrushRequestResult<StartEntity> {
        return mService.star(userId)
    }

    suspend fun foodStatus(
        userId: String,
        pageNum: Int,
        pageSize: Int
    ): XrushRequestResult<ReceiveFoodEntity> {
        // pageNum and pageSize go out unchecked, so paging limits, and whether numbering starts at
        // zero or one, are the server's; allSuit and rankByCoin take the same pair.
        return mService.foodStatus(userId, pageNum, pageSize)
    }

    suspend fun feedback(map: Map<String, Any?>, file: List<MultipartBody.Part>): XrushRequestResult<String> {
        // Map values may be null and file is a list, so several parts can go in one request.
        return mService.feedback(map, file)
    }

    suspend fun toothInfoByCoin(map: Map<String, Any>): XrushRequestResult<UploadScore> {
        return mService.toothInfoByCoin(map)
    }

    suspend fun personal(map: Map<String, Any?>,file:MultipartBody.Part): XrushRequestResult<List<EditBabyEntity>> {
        // Takes a single part like uploadBabyInfo but allows null map values, and returns a list
        // of EditBabyEntity.
        return mService.personal(map, file)
    }

    suspend fun getCode(userId: String, code: Int): XrushRequestResult<GzhCodeEntity> {
        return mService.getCode(userId, code)
    }

    suspend fun growValueExchange(userId: String): XrushRequestResult<GrowValueExchangeEntity> {
        return mService.growValueExchange(userId)
    }

    suspend fun sureExchange(userId: String, circumID: Int): XrushRequestResult<String> {
        return mService.sureExchange(userId, circumID)
    }

    suspend fun toothHasUsed(userId: String, hasusay: Int): XrushRequestResult<String> {
        return mService.toothHasUsed(userId, hasusay)
    }

    suspend fun getWord(userId: String): XrushRequestResult<AnswerEntity> {
        return mService.getWord(userId)
    }

    suspend fun toothDetail(userId: String): XrushRequestResult<DataInfoEntity> {
        return mService.toothDetail(userId)
    }

    /**
     * id is the only nullable scalar argument in this class and is passed on as null when absent.
     */
    suspend fun changePowers(userId: String, id: Int?): XrushRequestResult<Superpower> {
        return mService.changePowers(userId, id)
    }

    suspend fun getBox(userId: String, boxId: Int): XrushRequestResult<String> {
        return mService.getBox(userId, boxId)
    }

    suspend fun punchInfo(userId: String): XrushRequestResult<MedalEntity> {
        return mService.punchInfo(userId)
    }

    suspend fun shareBabyInfo(userId: String): XrushRequestResult<ShareBrushDetail> {
        return mService.shareBabyInfo(userId)
    }

    suspend fun shareBg(): XrushRequestResult<ShareBgEntity> {
        return mService.shareBg()
    }

    suspend fun punchByCoin(userId: String): XrushRequestResult<CheckInEntity> {
        return mService.punchByCoin(userId)
    }

    suspend fun getBrushScore(data: String): XrushRequestResult<BrushScore> {
        // data is one String; any serialization of the score input happens before this call.
        return mService.getBrushScore(data)
    }

    suspend fun addCustomEvent(body: RequestBody): XrushRequestResult<String> {
        // The caller builds body, so its content and media type are fixed before this call.
        return mService.addCustomEvent(body)
    }

    suspend fun updateGuideStatus(userId: String, guideList: Int): XrushRequestResult<String> {
        return mService.updateGuideStatus(userId, guideList)
    }

    /**@deprecation 已经更换为新的喂食获取金币接口**/
    @Deprecated(message = "已经更换为新的喂食获取金币接口")
    suspend fun releaseFood(userId: String,feedTime: String): XrushRequestResult<Surplusfood> {
        return mService.releaseFood(userId,feedTime)
    }

    /**
     * Same userId and feedTime strings and the same Surplusfood result as the deprecated
     * releaseFood, so callers can switch by name alone.
     */
    suspend fun feedFood(userId: String,feedTime: String): XrushRequestResult<Surplusfood> {
        return mService.feedFood(userId,feedTime)
    }

    suspend fun foodInfo(userId: String,kind:Int, answerStatus: Boolean): XrushRequestResult<FoodInfoEntity> {
        // foodInfo and getGoldCoins take the same userId, kind and answerStatus triple but return
        // different body types.
        return mService.foodInfo(userId,kind,answerStatus)
    }

    suspend fun getGoldCoins(
        userId: String,
        kind: Int,
        answerStatus: Boolean
    ): XrushRequestResult<GetCoinEntity> {
        return mService.getGoldCoins(userId,kind,answerStatus)
    }

    suspend fun toothVedioSave(
        userId: String,
        people: Int,
        lauguage: Int
    ): XrushRequestResult<VideoUrlEntity> {
        // people and lauguage are Ints forwarded as is; the result is a VideoUrlEntity, while
        // toothVedio returns the VideoSettingEntity type.
        return mService.toothVedioSave(userId, people, lauguage)
    }

    suspend fun getFoodStatus(
        userId: String,
        taskId: Int,taskStatus:Int
    ): XrushRequestResult<ChangeFoodStatus> {
        // taskId comes before taskStatus; swapping the two Ints would still compile, so order
        // matters at call sites.
        return mService.getFoodStatus(userId, taskId, taskStatus)
    }

    suspend fun changeTaskStatus(userId: String, taskId: Int): XrushRequestResult<ChangeTaskStatusEntity> {
        return mService.changeTaskStatus(userId, taskId)
    }

    suspend fun getContent(id: Int, userId: String): XrushRequestResult<List<msg>> {
        // Unlike most methods here, id comes before userId.
        return mService.getContent(id, userId)
    }

    suspend fun toothVedio(userId: String): XrushRequestResult<VideoSettingEntity> {
        return mService.toothVedio(userId)
    }

    suspend fun softUpgrade(userId: String, version: String): XrushRequestResult<UpdateAppEntity> {
        // softUpgrade and Upgrade both send userId and version, but Upgrade adds kind and returns
        // UpdateEntity rather than UpdateAppEntity.
        return mService.softUpgrade(userId, version)
    }

    suspend fun bind(userId: String, version: String, firmwareVersion: String, firmKind: Int): XrushRequestResult<String> {
        // userId, version and firmwareVersion are all Strings, so swapping any two compiles
        // silently; order must match the service.
        return mService.bind(userId, version, firmwareVersion, firmKind)
    }

    suspend fun Upgrade(userId: String, version: String, kind: Int): XrushRequestResult<UpdateEntity> {
        return mService.Upgrade(userId, version, kind)
    }

    suspend fun allSuit(userId: String, pageNum: Int, pageSize: Int): XrushRequestResult<DressUpEntity> {
        return mService.allSuit(userId, pageNum, pageSize)
    }

    suspend fun rankByCoin(userId: String, pageNum: Int, pageSize: Int): XrushRequestResult<Rank> {
        return mService.rankByCoin(userId, pageNum, pageSize)
    }

    suspend fun unlockItems(
        userId: String,
        itemsType: Int,
        itemsId: Int
    ): XrushRequestResult<UnlockItemEntity> {
        // itemsType and itemsId are both Ints, so their order is not type-checked.
        return mService.unlockItems(userId, itemsType, itemsId)
    }

    suspend fun taskItems(
        userId: String
    ): XrushRequestResult<TaskEntity> {
        return mService.unlockItems(userId)
    }
}
