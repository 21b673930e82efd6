/*
 * Runs the feedback screen. The user toggles any of five category tags, types a description,
 * enters a phone number or email and may attach images. The submit handler checks these inputs in
 * turn, stopping at the first failure with a toast. If all pass, it fills a shared map and calls
 * mViewModel.feedback with the map and the image parts. The progress bar follows the loading state
 * and is hidden again on error; the mFeedback observer treats any emission as success, shows a
 * toast and closes the screen.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.FeedbackImgAdapter
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.uitl.BaseTool
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.MineViewMode

import kotlinx.android.synthetic.main.activity_feedback.*

import okhttp3.MultipartBody

class FeedbackActivity :BaseVMAppCompatActivity<MineViewMode>() {
    override fun getLayoutResId(): Int = R.layout.activity_feedback

    override fun initView() {
        problem_et.setHintTextColor(Color.parseColor("#999999"))
        initRv()
        // Index i picks both the label and the when branch in getFlexBoxLayoutItemView, so it must
        // stay within the five entries of that array.
        for (i in 0 until 5) {
            fbl.addView(getFlexBoxLayoutItemView(i))
        }

        problem_et.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 500; for example, 12 typed characters show
                // "12/500". This listener only displays the count and does not cut the text.
                problem_word_number_tv.text =  "${s?.length}/500"
            }

        })
    }

    override fun initListener() {
        problem_iv.setOnClickListener(ProblemImageClickListener(this))
        submit.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Each tag field is either its label or "", so the joined string is empty only
                // when no tag is selected.
                if ((tagsOneSelect + tagsTwoSelect + tagsThreeSelect + tagsFourSelect + tagsFiveSelect).isEmpty()) {
                    Toast.makeText(this@FeedbackActivity, R.string.select_type_of_feedback, Toast.LENGTH_SHORT).show()
                    return
                }

                if (problem_et.text.toString().isEmpty()) {
                    Toast.makeText(this@FeedbackActivity, R.string.describe_your_problem, Toast.LENGTH_SHORT).show()
                    return
                }

                // Any "@" makes the field count as an email and skips the phone check. An empty
                // field reaches checkPhoneNumber before the emptiness check below, so the toast
                // for empty input depends on that method's result.
                if (phone.text.toString().contains("@")) {
                    if (!BaseTool.isEmail(phone.text.toString())) {
                        Toast.makeText(this@FeedbackActivity, R.string.leave_your_name_and_mobile, Toast.LENGTH_SHORT).show()
                        return
                    }
                } else {
                    if (!BaseTool.checkPhoneNumber(phone.text.toString())) {
                        Toast.makeText(this@FeedbackActivity, R.string.input_correct_phone_number, Toast.LENGTH_SHORT).show()
                        return
                    }
                }

                if (phone.text.toString().isEmpty()) {
                    Toast.makeText(this@FeedbackActivity, R.string.leave_your_name_and_mobile, Toast.LENGTH_SHORT).show()
                    return
                }

                // The same map is reused on every submit, so it is cleared first to drop values
                // left from an earlier attempt.
                feedBackMap.clear()
                feedBackMap["user_id"] = SPUtil.getString("userID")
                // The labels are joined with no separator and always in tag order, not click
                // order; selecting battery and others sends the two labels run together.
                feedBackMap["feed_kind"] = tagsOneSelect + tagsTwoSelect + tagsThreeSelect + tagsFourSelect + tagsFiveSelect
                feedBackMap["desc"] = problem_et.text.toString()
                feedBackMap["real_name"] = name.text.toString()
                feedBackMap["tel"] = phone.text.toString()
                feedBackMap["app_log"] = "没有"
                feedBackMap["appversion"] = BaseTool.getVersionName(this@FeedbackActivity)
                // With no images, one form part with an empty name and value is sent, so the call
                // never gets an empty list.
                mViewModel.feedback(
                    feedBackMap,
                    if(imgUrl.isEmpty())listOf((MultipartBody.Part.createFormData("", "")))else BaseTool.filesToMultipartBodyPart(this@FeedbackActivity,imgUrl)
                )
            }

        })
        back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

    override fun initData() {

    }

    /**
     * Keeps the progress bar in step with the base class loading flag.
     */
    override fun requestLoading(isLoading: Boolean) {
        super.requestLoading(isLoading)
        pb.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /// 错误
    override fun onError(e: RequestException) {
        // The bar is hidden after the base handling, so a failed request does not leave it
        // spinning.
        super.onError(e)
        pb.visibility = View.GONE
    }

    private fun initRv() {
        rv_problem.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = feedbackImgAdapter
            // The item-child listener gets the same lazy adapter instance that is set on the list,
            // plus this activity.
            feedbackImgAdapter.setOnItemChildClickListener(
                FeedbackImgItemClickListener(
                    this@FeedbackActivity.feedbackImgAdapter,
                    this@FeedbackActivity
                )
            )
        }
    }

    override fun startObserve() {
        super.startObserve()
        // Any value posted to mFeedback is taken as success, whatever its content.
        mViewModel.mFeedback.observe(this, Observer {
            Toast.makeText(this@FeedbackActivity, R.string.success, Toast.LENGTH_SHORT).show()
            pb.visibility = View.GONE
            finish()
        })
    }

    /**
     * Each of the five fields holds one tag's label while that tag is selected and "" otherwise.
     * They are indexed 0 to 4 in the same order as the labels array.
     */
    private var tagsOneSelect =""
    private var tagsTwoSelect =""
    private var tagsThreeSelect =""
    private var tagsFourSelect =""
    private var tagsFiveSelect =""
    /**
     * Values are nullable because the user_id read from SPUtil is stored as is.
     */
    private var feedBackMap = HashMap<String,Any?>()

    /**
     * 通过索引获取标签view
     */
    private fun getFlexBoxLayoutItemView(position: Int): View {

        val view = layoutInflater.inflate(R.layout.item_flex_box_layout, null, false)
        // The order of this array must match the when branches below, because the position selects
        // both the label and the field to update.
        val datas = arrayOf(
            getString(R.string.battery),
            getString(R.string.hardware_connection),
            getString(R.string.Light),
            getString(R.string.optimization_suggestions),
            getString(R.string.others)
        )
        view.findViewById<TextView>(R.id.item_tag).text = datas[position]
        view.findViewById<TextView>(R.id.item_tag).setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Each branch flips the view's selected flag, stores the label or "", and sets
                // white text when selected and gray text when not; pressing a tag twice returns it
                // to unselected with an empty field.
                when (position) {
                    0 -> {
                        view.findViewById<TextView>(R.id.item_tag).isSelected =
                            !view.findViewById<TextView>(R.id.item_tag).isSelected
                        tagsOneSelect = if (view.findViewById<TextView>(R.id.item_tag).isSelected) getString(R.string.battery) else ""
                        view.findViewById<TextView>(R.id.item_tag).setTextColor(if (view.findViewById<TextView>(R.id.item_tag).isSelected) Color.parseColor(
                            "#FFFFFF"
                        ) else  Color.parseColor("#999999"))
                    }
                    1 -> {
                        view.findViewById<TextView>(R.id.item_tag).isSelected =
                            !view.findViewById<TextView>(R.id.item_tag).isSelected
                        tagsTwoSelect = if (view.findViewById<TextView>(R.id.item_tag).isSelected) getString(R.string.hardware_connection) else ""
                        view.findViewById<TextView>(R.id.item_tag).setTextColor(if (view.findViewById<TextView>(R.id.item_tag).isSelected) Color.parseColor("#FFFFFF") else Color.parseColor("#999999"))
                    }
                    2 -> {
                        view.findViewById<TextView>(R.id.item_tag).isSelected =
                            !view.findViewById<TextView>(R.id.item_tag).isSelected

                        tagsThreeSelect = if (view.findViewById<TextView>(R.id.item_tag).isSelected) getString(R.string.Light) else ""
                        view.findViewById<TextView>(R.id.item_tag).setTextColor(if (view.findViewById<TextView>(R.id.item_tag).isSelected) Color.parseColor("#FFFFFF") else Color.parseColor("#999999"))
                    }
                    3 -> {
                        view.findViewById<TextView>(R.id.item_tag).isSelected =
                            !view.findViewById<TextView>(R.id.item_tag).isSelected

                        tagsFourSelect = if (view.findViewById<TextView>(R.id.item_tag).isSelected)getString(R.string.optimization_suggestions) else ""
                        view.findViewById<TextView>(R.id.item_tag).setTextColor(if (view.findViewById<TextView>(R.id.item_tag).isSelected) Color.parseColor("#FFFFFF") else Color.parseColor("#999999"))
                    }
                    4 -> {
                        view.findViewById<TextView>(R.id.item_tag).isSelected =
                            !view.findViewById<TextView>(R.id.item_tag).isSelected
                        tagsFiveSelect = if (view.findViewById<TextView>(R.id.item_tag).isSelected) getString(R.string.others) else ""
                        view.findViewById<TextView>(R.id.item_tag).setTextColor(if (view.findViewById<TextView>(R.id.item_tag).isSelected) Color.parseColor("#FFFFFF") else Color.parseColor("#999999"))
                    }

                }
            }

        })
        return view
    }

    lateinit var cameraDialog: AlertDialog
    /**
     * Lazy, so initRv and its click listener share one adapter created on first access.
     */
    val feedbackImgAdapter by lazy {
        FeedbackImgAdapter()
    }
    /**
     * Holds the image paths to upload; when it is empty, submit sends the placeholder part instead
     * of converting files.
     */
    var imgUrl: List<String> = ArrayList()
}
