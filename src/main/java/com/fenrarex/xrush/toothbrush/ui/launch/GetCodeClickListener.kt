/*
 * Validates the phone number typed on the login screen, starts a 60-second resend countdown on the
 * get-code label, and asks the view model to send a verification code. The activity's isRunning
 * flag, shared with the timer callbacks, stops a second request while a countdown is active.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.fenrarex.xrush.toothbrush.R

class GetCodeClickListener(private val activity:LoginActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        if (activity.isRunning){
            return
        }
        // A number made only of spaces passes this untrimmed emptiness check but fails the trimmed
        // length check below.
        if (activity.findViewById<EditText>(R.id.input_phone_number_et).text.toString().isEmpty()){
            Toast.makeText(activity,R.string.input_phone_number,Toast.LENGTH_SHORT).show()
            return
        }else{
            // Only a trimmed length of at least six characters is accepted. For example, "12345"
            // is rejected with a toast.
            if (activity.findViewById<EditText>(R.id.input_phone_number_et).text.toString().trim().length<6){
                Toast.makeText(activity,R.string.input_correct_phone_number,Toast.LENGTH_SHORT).show()
                return
            }
        }
        // The timer runs for 60000 ms and ticks every 1000 ms. The first tick arrives right after
        // start, which is what sets isRunning.
        activity.countDownTimer = object : CountDownTimer(60000,1000){
            override fun onFinish() {//结束倒数
                activity.isRunning=false
                activity.findViewById<TextView>(R.id.get_code_tv).text=activity.resources.getText(R.string.get_verification_code)
            }

            override fun onTick(millisUntilFinished: Long) {
                activity.isRunning=true
                // Shows the whole seconds left. For example, 59400 ms remaining displays "59S".
                activity.findViewById<TextView>(R.id.get_code_tv).text="${millisUntilFinished/1000}S"
            }
        }
        activity.countDownTimer.start()
        // The request below sends the area code digits after "+" and the trimmed number, joined by
        // "|". For example, "+86" and "1234567" become "86|1234567". The area code label must
        // contain "+".
        activity.codePhone = activity.findViewById<EditText>(R.id.input_phone_number_et).text.toString().trim()
        //请求接口，获取手机验证码
        activity.mViewModel.sendPhoneCode("${activity.findViewById<TextView>(R.id.phone_area_code).text.toString().trim()
                .split("+")[1]}|${activity.findViewById<EditText>(R.id.input_phone_number_et).text.toString().trim()}")
    }
}
