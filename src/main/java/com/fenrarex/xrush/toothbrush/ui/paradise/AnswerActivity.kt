/*
 * Runs a quiz screen that picks at random between a picture arithmetic question with four image
 * options and a two-choice text question from the fetched question list. Loading starts in
 * initView, the list arrives through AnswerEntityObserver, and randomRequest builds each new
 * round. Every answer path calls setResultUi, which stores a tag on the bt button, and
 * randomRequest later reads that tag to decide which layouts to restore. Each answer also calls
 * changeTaskStatus; the observer of its result lowers questionCount, while the coin observer
 * reports gained coins over Bus.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.bean.Question
import com.fenrarex.xrush.toothbrush.uitl.BaseTool
import com.fenrarex.xrush.toothbrush.uitl.Bus
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.AnswerViewMode
import com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil
import kotlin.math.abs

/**
 * 答题页面
 */
class AnswerActivity : BaseVMAppCompatActivity<AnswerViewMode>() {
    //题目索引
    private var index: Int = 0

    //剩余答题次数
    var questionCount: Int = 0

    //答对一次获得金币数
    private var taskGold: Int = 0

    //任务ID
    private var taskID: Int = 0

    //任务类型
    var taskKind: Int = 0

    //用于计算的临时值
    private var temp: Int = 0

    //解答题题目
    var mAnswer: MutableList<Question> = mutableListOf()

    /**
     * Indexed by value minus one, so it covers only the operand values 1 to 9.
     */
    private var smallDigital: Array<Int> = arrayOf(
        R.mipmap.small_1, R.mipmap.small_2, R.mipmap.small_3,
        R.mipmap.small_4, R.mipmap.small_5, R.mipmap.small_6,
        R.mipmap.small_7, R.mipmap.small_8, R.mipmap.small_9
    )

    /**
     * Indexed directly by value from 0 to 20, which covers every sum of two digits (at most 18),
     * every difference and every option value; an index above 20 would throw.
     */
    private var bigDigital: Array<Int> = arrayOf(
        R.mipmap.big_0, R.mipmap.big_1, R.mipmap.big_2, R.mipmap.big_3,
        R.mipmap.big_4, R.mipmap.big_5, R.mipmap.big_6, R.mipmap.big_7,
        R.mipmap.big_8, R.mipmap.big_9, R.mipmap.big_10, R.mipmap.big_11,
        R.mipmap.big_12, R.mipmap.big_13, R.mipmap.big_14, R.mipmap.big_15,
        R.mipmap.big_16, R.mipmap.big_17, R.mipmap.big_18, R.mipmap.big_19,
        R.mipmap.big_20
    )

    /**
     * The position matches the sign drawn in randomDigital: 0 shows addition and 1 shows
     * subtraction.
     */
    private val symbol: Array<Int> = arrayOf(R.mipmap.answer_add, R.mipmap.minus)

    /**
     * Option values of the current arithmetic round in display order: 0 left top, 1 right top, 2
     * left bottom, 3 right bottom; result() reads it with the same positions.
     */
    private val fourData: MutableList<Int> = mutableListOf()

    override fun initView() {
        // Requests the question data for the user ID kept in preferences; the reply is handled by
        // the mAnswer observer registered in startObserve.
        mViewModel.answer(SPUtil.getString("userID"))
    }

    override fun startObserve() {
        super.startObserve()

        mViewModel.mAnswer.observe(this, AnswerEntityObserver(this))
        mViewModel.mChangeTaskStatus.observe(this) {
            // Runs once per emitted status change. Every answer handler requests one, so each
            // answer, right or wrong, lowers the count when its reply is emitted.
            questionCount -= 1
            // Only the step down to exactly zero loads the celebration image into result_iv.
            if (questionCount == 0) {
                Glide.with(this).load(R.mipmap.dzl_celebrate)
                    .into(findViewById<ImageView>(R.id.result_iv))
            }
            findViewById<TextView>(R.id.count).text =
                getString(R.string.can_answer_these_question) +
                        questionCount + getString(R.string.times) + "~"
        }
        mViewModel.mGetCoin.observe(this) {
            // Tells listeners of this Bus key how many coins were added, then plays the coin sound
            // and relabels the button as Continue.
            Bus.post("refreshParadiseCoinByPlus", it.increasedGoldCoins)
            MediaPlayerUtil.getInstance()?.playMP3(this, "get_coin.mp3", null)
            findViewById<TextView>(R.id.bt).text = getText(R.string.Continue)
            Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * 设置文字答题
     */
    private fun setAnswerText() {
        // Picks one of the first five questions, so mAnswer must hold at least five entries or the
        // lookup throws.
        index = (0..4).random()
        findViewById<TextView>(R.id.answer_title).text = mAnswer[index].word_name
        // Places the true answer in either slot with equal chance. The click handlers find the
        // right slot by comparing its text with answer_true, not by its position.
        if ((0..1).random() == 0) {//随机正误
            findViewById<TextView>(R.id.answer_1).text = mAnswer[index].answer_false
            findViewById<TextView>(R.id.answer_2).text = mAnswer[index].answer_true
        } else {//随机选项
            findViewById<TextView>(R.id.answer_1).text = mAnswer[index].answer_true
            findViewById<TextView>(R.id.answer_2).text = mAnswer[index].answer_false
        }
    }

    /**
     * 随机生成题目
     */
    fun randomRequest() {
        findViewById<TextView>(R.id.text_answer).text = ""
        // Tag 2 is set after a wrong arithmetic answer. This branch hides the result frame, shows
        // the option frame again and resets value_iv to the question-mark image.
        if (findViewById<TextView>(R.id.bt).tag == 2) {
            showUi(View.GONE, View.VISIBLE, R.mipmap.small_wenhao)
        }
        // Tag 3 is set after a wrong text answer, so the text layout comes back and the result
        // frame is hidden. Tag 1, set after a right answer, triggers neither branch.
        if (findViewById<TextView>(R.id.bt).tag == 3) {
            findViewById<LinearLayout>(R.id.text_answer_layout).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.result_layout).visibility = View.GONE
        }
        // Even odds between an arithmetic round and a text round.
        if ((0..1).random() == 0) {//随机答题方式
            randomDigital()
        } else {
            setAnswerText()
            findViewById<FrameLayout>(R.id.answer_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.text_answer_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.equation_layout).visibility = View.GONE
        }

    }


    private fun randomDigital() {

        findViewById<FrameLayout>(R.id.answer_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.text_answer_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.equation_layout).visibility = View.VISIBLE
        //最终得到的计算结果
        temp = 0

        // Cleared so that options from the previous round are not kept.
        fourData.clear()

        val mOne = (1..9).random()
        val mTwo = (1..9).random()
        val sign = (0..1).random()
        val mSet = HashSet<Int>()
        findViewById<ImageView>(R.id.symbol_tv).setBackgroundResource(symbol[sign])
        // For subtraction the larger operand is shown first, so the result is never negative. For
        // example, mOne=3 and mTwo=7 shows 7 - 3 with temp 4, and mOne=5 and mTwo=5 shows 5 - 5
        // with temp 0.
        if (sign == 1) {
            if (mOne < mTwo) {//计算差值
                temp = abs(mOne - mTwo)
                findViewById<ImageView>(R.id.one_digital).setBackgroundResource(bigDigital[mTwo])
                findViewById<ImageView>(R.id.two_digital).setBackgroundResource(smallDigital[mOne - 1])
            } else {
                temp = mOne - mTwo
                findViewById<ImageView>(R.id.one_digital).setBackgroundResource(smallDigital[mOne - 1])
                findViewById<ImageView>(R.id.two_digital).setBackgroundResource(bigDigital[mTwo])
            }
        } else {//计算和
            // The largest sum is 9 + 9 = 18, which is still within bigDigital.
            temp = mOne + mTwo
            findViewById<ImageView>(R.id.one_digital).setBackgroundResource(smallDigital[mOne - 1])
            findViewById<ImageView>(R.id.two_digital).setBackgroundResource(bigDigital[mTwo])
        }
        mSet.clear()
        //选项
        BaseTool.randomSet(0, 20, 4, mSet)
        // Copies the options out of mSet in HashSet iteration order, which follows hashing rather
        // than the order they were drawn.
        mSet.forEach {
            fourData.add(it)
        }
        // If the right result is missing, one random slot is overwritten with it; for example,
        // options 2, 5, 11, 16 with temp 4 could become 2, 4, 11, 16. When temp is already
        // present, no slot changes.
        if (fourData.indexOf(temp) < 0) {//四个选项的值里面没有包括正确结果
            fourData[(0..3).random()] = temp//随机一个位置赋值结果给选项
        }

        findViewById<ImageView>(R.id.left_top_digital).setBackgroundResource(bigDigital[fourData[0]])
        findViewById<ImageView>(R.id.left_bottom_digital).setBackgroundResource(bigDigital[fourData[2]])
        findViewById<ImageView>(R.id.right_top_digital).setBackgroundResource(bigDigital[fourData[1]])
        // When four options were produced, fourData.size - 1 is index 3, which matches position 3
        // in result().
        findViewById<ImageView>(R.id.right_bottom_digital).setBackgroundResource(
            bigDigital[fourData[fourData.size - 1]])
    }

    override fun initData() {
        // Missing extras fall back to 0. taskGold only feeds the reward text, and taskID goes to
        // every changeTaskStatus call.
        taskGold = intent.getIntExtra("task_gold", 0);
        taskID = intent.getIntExtra("task_id", 0);
        taskKind = intent.getIntExtra("task_kind", 0);
    }

    override fun initListener() {
        //返回监听
        findViewById<ImageView>(R.id.answer_back).setOnClickListener {
            // Returns RESULT_OK whenever the user leaves through the back icon, whatever the
            // answers were.
            setResult(RESULT_OK)
            finish()

        }

        // The positions passed here match the fourData indices used to draw each image in
        // randomDigital.
        findViewById<ImageView>(R.id.left_top_digital).setOnClickListener {
            result(0)
        }
        findViewById<ImageView>(R.id.left_bottom_digital).setOnClickListener {
            result(2)
        }
        findViewById<ImageView>(R.id.right_top_digital).setOnClickListener {
            result(1)
        }
        findViewById<ImageView>(R.id.right_bottom_digital).setOnClickListener {
            result(3)
        }
        findViewById<TextView>(R.id.bt).setOnClickListener(AnswerClickListener(this))

        findViewById<TextView>(R.id.answer_1).setOnClickListener {
            findViewById<LinearLayout>(R.id.text_answer_layout).visibility = View.GONE
            findViewById<FrameLayout>(R.id.result_layout).visibility = View.VISIBLE
            // The correct answer is written to the result views before the comparison, so it is
            // shown whether the choice was right or wrong.
            findViewById<TextView>(R.id.answer).text =
                (getString(R.string.answer) + ":" + mAnswer[index].answer_true)
            findViewById<TextView>(R.id.text_answer).text = mAnswer[index].answer_true

            // Tag 1 marks a right answer. A wrong answer sets tag 3, which randomRequest uses to
            // bring back the text layout.
            if (findViewById<TextView>(R.id.answer_1).text == mAnswer[index].answer_true) {
                setResultUi(
                    getString(R.string.con_for_answer_right) + taskGold + getString(R.string.coin),
                    getString(R.string.receive), 1
                )
                Glide.with(this).load(R.mipmap.coin).into(findViewById<ImageView>(R.id.result_iv))
                mViewModel.changeTaskStatus(SPUtil.getString("userID"), taskID)
            } else {
                setResultUi(
                    getString(R.string.answer_wrong_keep_going),
                    getString(R.string.Continue), 3
                )
                Glide.with(this).load(R.mipmap.dzl_cry).into(findViewById<ImageView>(R.id.result_iv))
                mViewModel.changeTaskStatus(SPUtil.getString("userID"), taskID)
            }

        }
        // Same flow as answer_1, but it checks the text of the second slot.
        findViewById<TextView>(R.id.answer_2).setOnClickListener {
            findViewById<LinearLayout>(R.id.text_answer_layout).visibility = View.GONE
            findViewById<FrameLayout>(R.id.result_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.answer).text =
                (getString(R.string.answer) + ":" + mAnswer[index].answer_true)
            findViewById<TextView>(R.id.text_answer).text = mAnswer[index].answer_true
            if (findViewById<TextView>(R.id.answer_2).text == mAnswer[index].answer_true) {
                setResultUi(
                    getString(R.string.con_for_answer_right) + taskGold + getString(R.string.coin),
                    getString(R.string.receive), 1
                )
                Glide.with(this).load(R.mipmap.coin).into(findViewById<ImageView>(R.id.result_iv))
                mViewModel.changeTaskStatus(SPUtil.getString("userID"), taskID)
            } else {
                setResultUi(
                    getString(R.string.answer_wrong_keep_going),
                    getString(R.string.Continue), 3
                )
                Glide.with(this).load(R.mipmap.dzl_cry).into(findViewById<ImageView>(R.id.result_iv))
                mViewModel.changeTaskStatus(SPUtil.getString("userID"), taskID)
            }
        }
    }

    /**
     * @param result 0：左上，1：右上，2：左下，3：右下
     */
    private fun result(result: Int) {
        // A right answer sets tag 1 and a wrong one sets tag 2, which is the tag randomRequest
        // checks to reopen the option frame.
        if (fourData[result] == temp) {
            setResultUi(
                getString(R.string.con_for_answer_right) + taskGold + getString(R.string.coin),
                getString(R.string.receive), 1
            )
            Glide.with(this).load(R.mipmap.coin).into(findViewById<ImageView>(R.id.result_iv))
            mViewModel.changeTaskStatus(SPUtil.getString("userID"), taskID)
        } else {

            setResultUi(
                getString(R.string.answer_wrong_keep_going),
                getString(R.string.Continue), 2
            )
            Glide.with(this).load(R.mipmap.dzl_cry).into(findViewById<ImageView>(R.id.result_iv))
            mViewModel.changeTaskStatus(SPUtil.getString("userID"), taskID)
        }
        // Runs on both outcomes: it shows the result frame, hides the options and draws the
        // correct value. For example, temp 18 loads bigDigital[18].
        showUi(View.VISIBLE, View.GONE, bigDigital[temp])
        findViewById<TextView>(R.id.answer).text =
            getString(R.string.answer) + ":" + temp
    }

    /**
     * 设置结果显示
     */
    private fun setResultUi(result: String, text: String, tag: Int) {
        findViewById<TextView>(R.id.result_tv).text = result
        findViewById<TextView>(R.id.bt).text = text
        // The tag is the only round state kept on the button; randomRequest reads it to choose
        // which layouts to restore.
        findViewById<TextView>(R.id.bt).tag = tag
    }

    /**
     * Takes View visibility constants and a drawable id. randomRequest calls it to reopen the
     * options, and result() calls it to show the answer.
     */
    private fun showUi(resultLayout: Int, answerLayout: Int, value: Int) {
        findViewById<FrameLayout>(R.id.result_layout).visibility = resultLayout
        findViewById<FrameLayout>(R.id.answer_layout).visibility = answerLayout
        findViewById<ImageView>(R.id.value_iv).setBackgroundResource(value)
    }

    /**
     * 获取布局Id
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_answer
    }
}
