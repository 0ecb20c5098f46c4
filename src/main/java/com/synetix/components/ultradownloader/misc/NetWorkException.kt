package com.synetix.components.ultradownloader.misc

/**
 * 网络异常：网络不可用
 */
class NetWorkException : Exception("Network unavailable!")
