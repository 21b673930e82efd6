/*
 * Shows and edits the baby profile of the user whose id is stored under "userID" in SPUtil.
 * initView requests the profile, and the mPersonalData observer fills the name, gender, birth
 * date, hand, registration time and avatar views. The gender, hand, birth and name rows hand this
 * activity to separate listener classes, which write into its views and dialog fields, so those
 * fields are internal. Save reads the visible texts back into userInfoMap, sends them with the
 * picked avatar through personal(), and logs a custom event. The mPersonal observer then posts the
 * new image URL and name on the bus and closes the screen.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.bean.EditBabyEntity
import com.fenrarex.xrush.toothbrush.bean.PersonalEntity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.uitl.BaseTool
import com.fenrarex.xrush.toothbrush.uitl.Bus
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.getDeviceBrand
import com.fenrarex.xrush.toothbrush.uitl.getSystemModel
import com.fenrarex.xrush.toothbrush.uitl.getVersionCode
import com.fenrarex.xrush.toothbrush.uitl.toJson
import com.fenrarex.xrush.toothbrush.viewmodel.MineViewMode
import com.yanzhenjie.album.Album
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class EditBabyInfoActivity : BaseVMAppCompatActivity<MineViewMode>() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_baby_info
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.mine_left_back_iv).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        // The avatar tap opens a bottom dialog with camera and gallery options. Either path stores
        // the picked file path in headImg, which save later uploads, and previews it in head_civ.
        findViewById<FrameLayout>(R.id.baby_head_iv).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                cameraDialog = AlertDialog.Builder(
                    this@EditBabyInfoActivity
                ).setContentView(R.layout.dialog_change_layout)
                    .setOnClickListener(R.id.dialog_choose_one, object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The dialog is dismissed as soon as the picker is started. It does
                            // not wait for onResult, so cancelling the camera leaves headImg
                            // unchanged.
                            Album.camera(this@EditBabyInfoActivity)
                                .image()
                                .onResult { result ->
                                    headImg = result
                                    Log.d("cxx", result)
                                    Glide.with(this@EditBabyInfoActivity).load(result)
                                        .into(findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.head_civ))
                                }
                                .start()

                            cameraDialog.dismiss()
                        }
                    }).setOnClickListener(R.id.dialog_choose_two, object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Multiple choice is limited by selectCount(1), so the result list
                            // holds one picked item and result[0] reads it. The camera is hidden
                            // here because the first option already covers it.
                            Album.image(this@EditBabyInfoActivity)
                                .multipleChoice()
                                .camera(false)
                                .columnCount(3)
                                .selectCount(1)
                                .onResult { result ->
                                    // 处理相册图片显示逻辑
                                    headImg = result[0].path
                                    Log.d("cxx", headImg)
                                    Glide.with(this@EditBabyInfoActivity).load(result[0].path)
                                        .into(findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.head_civ))
                                }
                                .start()

                            cameraDialog.dismiss()
                        }
                    }).setOnClickListener(R.id.dialog_cancel, object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            cameraDialog.dismiss()
                        }
                    }).setCancelable(true).fullWidth().formBottom(true).show()
                // The two option labels of the shared dialog_change_layout are set here, after
                // show() has built the dialog's views.
                cameraDialog.findViewById<TextView>(R.id.dialog_choose_one)
                    .setText(getText(R.string.camera));
                cameraDialog.findViewById<TextView>(R.id.dialog_choose_two)
                    .setText(getText(R.string.gallery));
            }

        })

        findViewById<FrameLayout>(R.id.gender_layout).setOnClickListener(
            GenderClickListener(this)
        )

        findViewById<FrameLayout>(R.id.hand_layout).setOnClickListener(
            HandClickListener(this)
        )

        findViewById<FrameLayout>(R.id.date_birth_layout).setOnClickListener(
            BirthClickListener(this)
        )

        findViewById<FrameLayout>(R.id.baby_name_layout).setOnClickListener(
            NameClickListener(
                this
            )
        )
        findViewById<TextView>(R.id.save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // userInfoMap is a field that is kept between taps. Each save overwrites the same
                // five keys.
                userInfoMap.put("user_id", SPUtil.getString("userID"))
                // The name is sent as Base64 of its UTF-8 bytes, which startObserve decodes the
                // same way. For example, "Amy" becomes "QW15", and Base64.DEFAULT adds a trailing
                // line break.
                userInfoMap.put(
                    "nick_name", Base64.encodeToString(
                        findViewById<TextView>(R.id.baby_name_tv).text.toString()
                            .toByteArray(Charsets.UTF_8), Base64.DEFAULT
                    )
                )
                userInfoMap.put(
                    "birthday",
                    findViewById<TextView>(R.id.date_birth_tv).text.toString()
                )
                // Sex is 0 only when the label equals baby_boy, and any other text sends 1. On
                // load, 1 shows baby_girl and every other value shows baby_boy.
                userInfoMap.put(
                    "sex",
                    if (findViewById<TextView>(R.id.gender_tv).text.toString()
                            .equals(getText(R.string.baby_boy))
                    ) 0 else 1
                )
                // Hand is 0 only for the left_hand label, and any other text sends 1. On load, 0
                // shows left_hand and anything else shows right_hand.
                userInfoMap.put(
                    "hand",
                    if (findViewById<TextView>(R.id.hand_tv).text.toString()
                            .equals(getText(R.string.left_hand))
                    ) 0 else 1
                )

                // With no avatar picked, headImg is "" and an empty form part is passed in place
                // of the file part.
                mViewModel.personal(
                    userInfoMap, if (headImg == "") {
                        MultipartBody.Part.createFormData("", "")
                    } else {
                        BaseTool.filesToMultipartBodyParts(this@EditBabyInfoActivity, headImg)
                    }
                )

                // Clearing first means each save sends only these five event fields, with event
                // type 20.
                mAddEventMap.clear()
                mAddEventMap["eventType"] = 20
                mAddEventMap["appVersion"] = getVersionCode(this@EditBabyInfoActivity)
                mAddEventMap["phoneBrand"] = getDeviceBrand()
                mAddEventMap["phoneSystem"] = getSystemModel()
                mAddEventMap["userId"] = SPUtil.getString("userID")
                // The event map is serialized to JSON and sent as a UTF-8 JSON request body.
                mViewModel.addCustomEvent(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mAddEventMap.toJson()
                    )
                )


            }

        })
    }

    override fun initView() {
        // The result of this request arrives in the mPersonalData observer registered in
        // startObserve.
        mViewModel.personalData(SPUtil.getString("userID"))
    }

    /**
     * Base error handling runs first, then every request error shows the same retry toast.
     */
    override fun onError(e: RequestException) {
        super.onError(e)
        Toast.makeText(
            this@EditBabyInfoActivity,
            R.string.request_failed_try_again,
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.mPersonalData.observe(this, object : Observer<PersonalEntity> {
            override fun onChanged(t: PersonalEntity) {
                // This decodes the Base64 name written by save back into UTF-8 text.
                findViewById<TextView>(R.id.baby_name_tv).setText(
                    String(
                        Base64.decode(
                            t.nick_name.toByteArray(Charsets.UTF_8),
                            Base64.DEFAULT
                        ), Charsets.UTF_8
                    )
                )
                findViewById<TextView>(R.id.gender_tv).setText(
                    if (t.sex.toInt() == 1) getText(R.string.baby_girl) else getText(R.string.baby_boy)
                )
                findViewById<TextView>(R.id.date_birth_tv).setText(t.birthday)
                findViewById<TextView>(R.id.hand_tv).setText(
                    if(t.hand==0) getText(R.string.left_hand) else getText(R.string.right_hand)
                )
                findViewById<TextView>(R.id.registered_time_et).setText(t.regiset_time)
                // If the image fails to load, the default head image is shown. headImg is not set
                // here, so saving without picking a new avatar sends the empty part.
                Glide.with(this@EditBabyInfoActivity).load(t.image_url)
                    .apply(RequestOptions().error(R.mipmap.default_head_img))
                    .into(findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.head_civ))
            }

        })

        // The save result arrives here, and only its first element is read. The bus message on
        // "info" joins image_url and nick_name with ";", for example "a.png;QW15".
        mViewModel.mPersonal.observe(this, object : Observer<List<EditBabyEntity>> {
            override fun onChanged(t: List<EditBabyEntity>) {
                Bus["info", String::class.java].post(t[0].image_url + ";" + t[0].nick_name)
                Toast.makeText(
                    this@EditBabyInfoActivity,
                    R.string.success,
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }

        })
    }

    /**
     * These lateinit dialogs must be assigned before anything dismisses them. cameraDialog is set
     * on the avatar tap, and the gender option listeners dismiss genderDialog.
     */
    internal lateinit var genderDialog: AlertDialog
    internal lateinit var cameraDialog: AlertDialog
    internal lateinit var handDialog: AlertDialog
    internal lateinit var birthDialog: AlertDialog
    internal lateinit var nameDialog: AlertDialog

    internal var babyBirthToYear = ""
    internal var babyBirthToMoth = ""

    internal var userInfoMap: HashMap<String, Any?> = HashMap()

    internal var mAddEventMap: HashMap<String, Any?> = HashMap()

    /**
     * This holds the local path of the picked avatar and stays empty until a camera or gallery
     * result arrives.
     */
    internal var headImg = ""
}
