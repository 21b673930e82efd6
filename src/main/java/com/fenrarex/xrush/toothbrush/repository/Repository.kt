/*
 * Wraps NetworkRequest behind one process-wide instance, passing each suspend call straight
 * through and returning its XrushRequestResult unchanged. getInstance builds that instance with
 * double-checked locking. The @Volatile field lets a thread that already sees a non-null value
 * skip the lock, and the second null check inside synchronized stops two threads from both
 * constructing one. The constructor is private, so getInstance is the only way to get an instance,
 * and the NetworkRequest from the first call is the one kept. No method caches, retries or catches
 * anything, so exceptions from the network layer reach the caller's coroutine.
 */
package com.fenrarex.xrush.toothbrush.repository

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
import com.fenrarex.xrush.toothbrush.network.NetworkRequest

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Holds no state besides the request object. Every method is suspend only because the
 * NetworkRequest call it wraps is suspend.
 */
class Repository private constructor(private val request: NetworkRequest) {

    companion object {

        @Volatile
        private var instance: Repository? = null

        /**
         * If two threads call this at once, one constructs the instance and the other finds it
         * non-null on the inner check. The netWork argument of every call after the first is
         * discarded.
         */
        fun getInstance(netWork: NetworkRequest) =
            instance ?: synchronized(this) {
                instance ?: Repository(netWork).also { instance = it }
            }

    }
    /**
     * Deprecation only produces compile-time warnings at call sites, and the call is still
     * forwarded unchanged.
     */
    @Deprecated("新的登录接口已经将第三方注册及登录注册合并")
    suspend fun registerType(map: Map<String,Any>): XrushRequestResult<RegisterTypeEntity>{
        return request.registerType(map)
    }

    @Deprecated("新的登录接口已经将第三方注册及登录注册合并")
    suspend fun login(map: Map<String,Any>): XrushRequestResult<LoginEntity>{
        return request.login(map)
    }

    /**
     * Map keys and values go to the network layer exactly as given, and this class adds or checks
     * none of them.
     */
    suspend fun registerLogin(map: Map<String, Any>): XrushRequestResult<LoginEntity>{
        return request.registerLogin(map)
    }

    /**
     * userId and phone are forwarded without any format check, so validation must happen before
     * this call or on the server.
     */
    suspend fun modifyPhone(userId: String,phone: String): XrushRequestResult<String>{
        return request.modifyPhone(userId, phone)
    }

    suspend fun uploadLocation(map: Map<String,Any>): XrushRequestResult<String>{
        return request.uploadLocation(map)
    }

    /**
     * Returns a ParadiseEntity, the same bean type the ParadiseRepository file's name refers to,
     * yet this call lives here and not there.
     */
    suspend fun petInfo(userId: String): XrushRequestResult<ParadiseEntity>{
        return request.petInfo(userId)
    }

    suspend fun tooth(userId: String): XrushRequestResult<PerToothEntity>{
        return request.tooth(userId)
    }

    suspend fun personalData(userId: String):XrushRequestResult<PersonalEntity>{
        return request.personalData(userId)
    }
    /**
     * Like every method here, this returns the result without inspecting its status, so callers
     * must check success themselves.
     */
    suspend  fun unregisterAccount(userId: String): XrushRequestResult<String>{
        return request.unregisterAccount(userId)
    }

    suspend fun changeSuit(userId: String,suitId:Int):XrushRequestResult<String>{
        return request.changeSuit(userId,suitId)
    }
    suspend fun star(userId: String):XrushRequestResult<StartEntity>{
        return request.star(userId)
    }

    suspend fun growValueExchange(userId: String):XrushRequestResult<GrowValueExchangeEntity>{
        return request.growValueExchange(userId)
    }

    suspend fun getCode(userId: String, code: Int): XrushRequestResult<GzhCodeEntity>{
           return request.getCode(userId, code)
    }

    /**
     * Paging values are forwarded unvalidated, so a zero or negative pageNum or pageSize reaches
     * the network layer as is.
     */
    suspend fun foodStatus(userId: String, pageNum: Int, pageSize: Int): XrushRequestResult<ReceiveFoodEntity>{
           return request.foodStatus(userId, pageNum, pageSize)
    }


    suspend fun sureExchange(userId: String, circumID: Int): XrushRequestResult<String>{
           return request.sureExchange(userId, circumID)
    }

    /**
     * The Int flag is passed through as given, and this class defines no allowed values for it.
     */
    suspend fun toothHasUsed(userId: String, hasusay: Int): XrushRequestResult<String>{
           return request.toothHasUsed(userId, hasusay)
    }

    suspend fun getWord(userId: String): XrushRequestResult<AnswerEntity>{
           return request.getWord(userId)
    }

    /**
     * Takes the same userId, pageNum and pageSize shape as foodStatus and rankByCoin, and also
     * applies no paging checks.
     */
    suspend fun allSuit(userId: String, pageNum: Int, pageSize: Int): XrushRequestResult<DressUpEntity>{
        return request.allSuit(userId, pageNum, pageSize)
    }
    /**
     * Has the same parameters and result type as feedFood below, so switching callers needs no
     * other change, only a different network call.
     */
    @Deprecated("已经更换为新的喂食获取金币接口")
    suspend fun releaseFood(userId:String,feedTime: String): XrushRequestResult<Surplusfood>{
        return request.releaseFood(userId, feedTime)
    }
    suspend fun feedFood(userId:String,feedTime: String): XrushRequestResult<Surplusfood>{
        return request.feedFood(userId, feedTime)
    }
    suspend fun toothVedioSave(userId: String, people: Int, lauguage: Int): XrushRequestResult<VideoUrlEntity>{
           return request.toothVedioSave(userId, people, lauguage)
    }

    suspend fun Upgrade(userId: String, version: String, kind: Int): XrushRequestResult<UpdateEntity>{
           return request.Upgrade(userId, version, kind)
    }

    suspend fun getFoodStatus(userId: String, taskId: Int, taskStatus: Int): XrushRequestResult<ChangeFoodStatus>{
           return request.getFoodStatus(userId, taskId, taskStatus)
    }

    suspend fun changeTaskStatus(userId: String, taskId: Int): XrushRequestResult<ChangeTaskStatusEntity>{
           return request.changeTaskStatus(userId, taskId)
    }

    suspend fun shareBabyInfo(userId: String): XrushRequestResult<ShareBrushDetail>{
           return request.shareBabyInfo(userId)
    }

    /**
     * Sends no arguments from this layer.
     */
    suspend fun shareBg(): XrushRequestResult<ShareBgEntity>{
           return request.shareBg()
    }

    /**
     * The list comes back inside XrushRequestResult as returned, and an empty list is not turned
     * into an error here.
     */
    suspend fun getContent(id: Int,userId:String): XrushRequestResult<List<msg>>{
           return request.getContent(id,userId)
    }

    /**
     * Has the same parameters as getGoldCoins below, though each calls its own network method and
     * returns a different bean.
     */
    suspend fun foodInfo(userId: String, kind: Int,answerStatus: Boolean): XrushRequestResult<FoodInfoEntity>{
           return request.foodInfo(userId, kind,answerStatus)
    }
    suspend fun getGoldCoins(userId: String, kind: Int,answerStatus: Boolean): XrushRequestResult<GetCoinEntity>{
           return request.getGoldCoins(userId, kind,answerStatus)
    }
    suspend fun toothVedio(userId: String):XrushRequestResult<VideoSettingEntity>{
           return request.toothVedio(userId)
    }

    suspend fun toothDetail(userId: String): XrushRequestResult<DataInfoEntity>{
           return request.toothDetail(userId)
    }

    suspend fun getBox(userId: String, boxId: Int): XrushRequestResult<String>{
           return request.getBox(userId,boxId)
    }

    /**
     * id is nullable and is passed on as null when absent, and this class supplies no default.
     */
    suspend fun changePowers(userId: String, id: Int?): XrushRequestResult<Superpower>{
           return request.changePowers(userId, id)
    }

    /**
     * Takes the payload as one preformatted String, which this class neither builds nor parses.
     */
    suspend fun getBrushScore(data: String): XrushRequestResult<BrushScore>{
           return request.getBrushScore(data)
    }

    /**
     * The caller builds the RequestBody, including its media type, and it is sent without change.
     */
    suspend fun addCustomEvent(body: RequestBody): XrushRequestResult<String>{
           return request.addCustomEvent(body)
    }

    suspend fun updateGuideStatus(userId: String, guideList: Int): XrushRequestResult<String>{
           return request.updateGuideStatus(userId, guideList)
    }

    suspend fun punchByCoin(userId: String): XrushRequestResult<CheckInEntity>{
           return request.punchByCoin(userId)
    }

    suspend fun softUpgrade(userId: String, version: String): XrushRequestResult<UpdateAppEntity>{
           return request.softUpgrade(userId, version)
    }

    /**
     * The four values are forwarded in the same order they are received, so the argument order
     * must match NetworkRequest.bind.
     */
    suspend fun bind(
           userId: String,
           version: String,
           firmwareVersion: String,
           firmKind: Int
       ):XrushRequestResult<String>{
           return request.bind(userId, version, firmwareVersion, firmKind)

    }
    suspend fun punchInfo(userId: String): XrushRequestResult<MedalEntity>{
        return request.punchInfo(userId)
    }

    suspend fun rankByCoin(userId: String, pageNum: Int, pageSize: Int): XrushRequestResult<Rank>{
        return request.rankByCoin(userId, pageNum, pageSize)
    }

    /**
     * Map values may be null here, unlike the Map<String, Any> calls, and an empty parts list is
     * passed on as is.
     */
    suspend fun feedback(
        map: Map<String, Any?>,
        file: List<MultipartBody.Part>
    ): XrushRequestResult<String> {
        return request.feedback(map,file)
    }
    suspend fun toothInfoByCoin(map: Map<String, Any>): XrushRequestResult<UploadScore>{
           return request.toothInfoByCoin(map)
    }

    /**
     * Accepts nullable map values and exactly one file part, and returns a list of EditBabyEntity
     * rather than a single object.
     */
    suspend fun personal(map: Map<String,Any?>,file:MultipartBody.Part): XrushRequestResult<List<EditBabyEntity>>{
           return request.personal(map,file)
    }

    /**
     * Unlike personal, the map values must be non-null, yet one file part is still required.
     */
    suspend fun uploadBabyInfo(
        map: Map<String, Any>,
        file: MultipartBody.Part
    ):XrushRequestResult<String>{
           return request.uploadBabyInfo(map,file)
    }

    suspend fun sendPhoneCode(phone:String): XrushRequestResult<PhoneCodeEntity>{
        return request.sendPhoneCode(phone)
    }

    /**
     * Identifies the account by phone, while changePassword below identifies it by userId.
     */
    suspend fun verifyPassword(phone:String, password:String): XrushRequestResult<String>{
        return request.verifyPassword(phone,password)
    }

    suspend fun changePassword(userId: String, password: String): XrushRequestResult<String>{
           return request.changePassword(userId, password)
    }

    /**
     * Like shareBg, this passes no arguments from this layer.
     */
    suspend fun getBoxInfo():XrushRequestResult<Box>{
           return request.getBoxInfo()
    }

    suspend fun story(userId: String) :XrushRequestResult<List<Footprint>>{
           return request.story(userId)
    }

    /**
     * Takes only userId and returns a different result type from getCheckList below, so the two
     * are not interchangeable.
     */
    suspend fun getCheckList2(userId: String):XrushRequestResult<ChcekGiftResultEntity>{
           return request.getCheckList2(userId)
    }

    suspend fun getCheckList(
        userId: String,
        checkList: Int,
        checkValue: Int
    ): XrushRequestResult<CheckListResult> {
        return request.getCheckList(userId,checkList,checkValue)
    }

    /**
     * itemsType and itemsId are forwarded as raw Ints, with no check that they belong together.
     */
    suspend fun unlockItems(userId: String, itemsType: Int, itemsId: Int): XrushRequestResult<UnlockItemEntity> {
        return request.unlockItems(userId,itemsType,itemsId)
    }

    /**
     * Delegates to NetworkRequest.taskItems, whose name is spelled differently from this method's
     * own.
     */
    suspend fun taskItmes(userId: String): XrushRequestResult<TaskEntity> {
        return  request.taskItems(userId)
    }
}
