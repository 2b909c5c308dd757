/*
 * Holds the values DelayController parses from its minute string; the fields are mutable and set
 * after construction, and every time is already converted to milliseconds.
 */
package com.heytap.nearx.cloudconfig.cache

data class IntervalTimeParams(
    /**
     * 打散开关，0：打散关闭，1：打散开启
     */
    var decentralizedSwitch: Long = 0,
    /**
     * 两次请求之间必须间隔的时间(毫秒)，在配置的区间内随机取值
     */
    var intervalRandom: Long = 0,
    /**
     * 选择打散时间的时间间隔阈值(毫秒)
     */
    var maxInterval: Long = 0,
    /**
     * 距最近一次检查更新的时间不小于maxInterval时，使用的随机延迟时间上限(毫秒)
     */
    var discreteTime1: Long = 0,
    /**
     * 距最近一次检查更新的时间小于maxInterval时，使用的随机延迟时间上限(毫秒)
     */
    var discreteTime2: Long = 0
)
