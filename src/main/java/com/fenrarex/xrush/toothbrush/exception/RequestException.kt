/*
 * An IOException that carries a numeric code and a display msg. One constructor wraps a cause and
 * copies its message, using empty if null. The other sets both directly.
 */
package com.fenrarex.xrush.toothbrush.exception

import java.io.IOException

/**
 * 统一请求异常
 */
class RequestException : IOException {
    var code: Int = 0
    var msg: String = ""

    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
        this.msg = throwable.message ?:""
    }

    constructor(status: Int, message: String) : super(message) {
        this.msg = message
        this.code = status
    }
}
