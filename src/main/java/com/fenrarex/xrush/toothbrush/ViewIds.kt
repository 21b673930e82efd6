package com.fenrarex.xrush.toothbrush

// R.id under the names the screens use
object ViewIds {
    val agreement = R.id.agreement
    val baby_head_iv = R.id.baby_head_iv
    val baby_name_layout = R.id.baby_name_layout
    val baby_name_tv = R.id.baby_name_tv
    val back = R.id.back
    val character = R.id.character
    val chinese = R.id.chinese
    val chinese_ll = R.id.chinese_ll
    val coin_iv = R.id.coin_iv
    val content = R.id.content
    val date_birth_layout = R.id.date_birth_layout
    val date_birth_tv = R.id.date_birth_tv
    val dialog_cancel = R.id.dialog_cancel
    val dialog_choose_one = R.id.dialog_choose_one
    val dialog_choose_two = R.id.dialog_choose_two
    val email = R.id.email
    val english = R.id.english
    val english_ll = R.id.english_ll
    val flash_bg = R.id.flash_bg
    val gender_layout = R.id.gender_layout
    val gender_tv = R.id.gender_tv
    val hand_layout = R.id.hand_layout
    val hand_tv = R.id.hand_tv
    val head_civ = R.id.head_civ
    val i = R.id.i
    val mine_left_back_iv = R.id.mine_left_back_iv
    val receive_btn = R.id.receive_btn
    val registered_time_et = R.id.registered_time_et
    val rg = R.id.rg
    val save = R.id.save
    val save_setting = R.id.save_setting
    val tooth_brush = R.id.tooth_brush
    val toothbrush = R.id.toothbrush
    val total_layout = R.id.total_layout
    val version_code = R.id.version_code
}
