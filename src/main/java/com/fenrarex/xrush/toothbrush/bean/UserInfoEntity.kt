/*
 * Immutable data class pairing an image URL with a nickname.
 */
package com.fenrarex.xrush.toothbrush.bean

data class UserInfoEntity(val imageUrl: String, val nickName: String)
