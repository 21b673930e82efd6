/*
 * Shared integer error codes that ExceptionEngine writes into RequestException.code. Codes
 * 1000–1005 classify a failure by cause, while ERROR (-1) and SUCCESS (200) lie outside that
 * block.
 */
package com.fenrarex.xrush.toothbrush.exception

/**
 * 统一异常
 */
interface ErrorType {
    companion object {
        /**
         * 未知错误
         */
        const val UNKNOWN_ERROR = 1000

        /**
         * 解析错误
         */
        const val PARSE_ERROR = 1001

        /**
         * 网络超时
         */
        const val NETWORK_TIME_OUT_ERROR = 1002

        /**
         * 协议出错
         */
        const val HTTP_ERROR = 1003

        /**
         * 网络错误
         */
        const val NETWORK_ERROR = 1004

        /**
         * 证书出错
         */
        const val SSL_ERROR = 1005

        /**
         * 未知错误
         */
        const val ERROR = -1

        /**
         * 成功
         */
        const val SUCCESS = 200
    }
}
