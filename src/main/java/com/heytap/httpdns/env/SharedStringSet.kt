package com.heytap.httpdns.env

import java.util.concurrent.CopyOnWriteArraySet

// 全局共享的线程安全字符串集合
object SharedStringSet : CopyOnWriteArraySet<String>()
