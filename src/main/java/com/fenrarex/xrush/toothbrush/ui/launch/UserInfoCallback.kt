/*
 * Handles the JSON returned by a Facebook Graph request and saves the user's name and profile
 * picture URL into shared preferences. The picture URL is read through the nested picture, then
 * data, then url path.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import org.json.JSONObject

internal object UserInfoCallback : GraphRequest.GraphJSONObjectCallback{

    override fun onCompleted(obj: JSONObject?, response: GraphResponse?) {
        // A null JSON object, such as from a failed request, is ignored and nothing is saved.
        obj?.let {
            try {
                val name = obj.optString("name")
                SPUtil.saveValue("name",name)
                // The name is saved before the picture is read, so it is stored even when the
                // picture or data object is missing.
                val pictureObj = obj.optJSONObject("picture")
                pictureObj?.let {
                    val dataObj = pictureObj.optJSONObject("data")
                    dataObj?.let {
                        val headimgUrl = dataObj.optString("url")
                        SPUtil.saveValue("headimgurl",headimgUrl)
                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }
}
