/*
 * Immutable record of two answer strings, a creation time, an id and a name.
 */
package com.fenrarex.xrush.toothbrush.bean

data class Question(val answer_false: String,
                    val answer_true: String,
                    val create_time: String,
                    val word_id: Int,
                    val word_name: String

)
