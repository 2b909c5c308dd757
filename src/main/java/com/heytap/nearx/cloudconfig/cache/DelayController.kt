/*
 * Decides whether a config update check may run and how long to wait before sending it, from a
 * last-check time and an IntervalTimeParams set held in memory and mirrored to PrefsStore.
 * loadIntervalParams restores both at start and uses built-in defaults when nothing is saved; the
 * save methods replace them later. canRequest gates a check on the time since the last one, and
 * getRequestDelay picks a random wait whose cap depends on that same gap.
 */
package com.heytap.nearx.cloudconfig.cache

import android.text.TextUtils
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.storage.prefs.PrefsStore

/**
 * 负责处理所有关于时间控制的
 */
internal class DelayController(cloudConfigCtrl: CloudConfig) {

    private val logger: Logger = cloudConfigCtrl.logger

    /**
     * 最近一次检查更新的时间(unit:毫秒)
     */
    private var lastCheckTime: Long = 0L

    /**
     * 时间控制配置参数
     */
    private var intervalParams = IntervalTimeParams()

    //region 初始化相关

    /**
     * 保存最近一次检查更新的时间
     *
     * @param lastCheckUpdateTimeKey 保存检查更新时间的key
     * @param lastCheckTime 最近一次检查更新的时间
     */
    fun saveLastCheckUpdateTime(lastCheckUpdateTimeKey: String, lastCheckTime: Long) {
        // Memory is updated first so canRequest and getRequestDelay see the new time at once; the
        // stored copy serves the next loadIntervalParams.
        setLastCheckTime(lastCheckTime)
        PrefsStore.putLong(lastCheckUpdateTimeKey, lastCheckTime)
    }

    fun saveIntervalParams(intervalParamsKey: String, partingProductMinutes: String) {
        applyIntervalParams(partingProductMinutes)
        PrefsStore.putString(intervalParamsKey, partingProductMinutes)
    }

    /**
     * 恢复保存的时间间隔参数和最近一次检查更新的时间
     *
     * @param isProduct 是否是生产环境
     * @param intervalParamsKey 用来保存控制时间间隔参数的key
     * @param lastCheckUpdateTimeKey 上次请求Config更新时间的key
     */
    fun loadIntervalParams(isProduct: Boolean, intervalParamsKey: String, lastCheckUpdateTimeKey: String) {

        val savedCloudConfigParams = PrefsStore.getString(intervalParamsKey)
        // A stored time of 0 makes the gap the whole current epoch time, so canRequest passes and
        // getRequestDelay picks discreteTime1.
        lastCheckTime = PrefsStore.getLong(lastCheckUpdateTimeKey)

        if (TextUtils.isEmpty(savedCloudConfigParams)) {
            val defaultParts = if (isProduct) {
                // 正式环境默认参数
                "1,1440,2880,10080,3,10"
            } else {
                "0,0,0,0,0,0"
            }
            // The product defaults draw intervalRandom between 1440 and 2880 minutes (86,400,000
            // to 172,800,000 ms), set maxInterval to 10080 minutes (604,800,000 ms) and give delay
            // caps of 3 and 10 minutes; the all-zero set lets every check through with no delay.
            applyIntervalParams(defaultParts)

        } else if (savedCloudConfigParams != null) {
            applyIntervalParams(savedCloudConfigParams)
        }
        logger.debug(TAG, "intervalParameter is " + intervalParams.toString())
    }

    /**
     * 是否开启打散
     */
    fun isDecentralized(): Boolean {
        return intervalParams.decentralizedSwitch == 1L
    }

    //endregion

    //region 初始化的相关辅助方法

    /**
     * 根据距最近一次检查更新的时间，计算随机的请求延迟时间(unit:毫秒)
     */
    fun getRequestDelay(): Long {
        val nowTime = System.currentTimeMillis()
        val lastRequestTime = lastCheckTime
        // 最近一次的检查更新的时间间隔
        val time = nowTime - lastRequestTime
        val intervalParams = this.intervalParams

        // A gap at or above maxInterval uses discreteTime1 and a shorter one uses discreteTime2.
        // With the product defaults, 8 days since the last check allows up to 3 minutes of delay,
        // and 2 days allows up to 10.
        val divisionTime = if (time >= intervalParams.maxInterval) {
            logger.debug(
                TAG, "离散时间1: " + intervalParams.discreteTime1 / 1000 + "seconds"
            )
            intervalParams.discreteTime1
        } else {
            logger.debug(
                TAG, "离散时间2: " + intervalParams.discreteTime2 / 1000 + "seconds"
            )
            intervalParams.discreteTime2
        }
        // Both ends are included, so a cap of 0 always gives 0.
        val delayTime = (0L..divisionTime).random()
        logger.debug(TAG, "请求延迟时间: " + delayTime / 1000 + "seconds")
        return delayTime
    }

    /**
     * 当前时间是否满足发送请求的时间
     */
    fun canRequest(): Boolean {
        // intervalRandom is drawn once per applyIntervalParams call, so this required gap stays
        // fixed until parameters are applied again.
        return if (System.currentTimeMillis() - lastCheckTime >= intervalParams.intervalRandom) {
            true
        } else {
            logger.debug(
                TAG, "当前时间不满足请求必须间隔时间:"
                        + (intervalParams.intervalRandom / 1000 / 60) + "minutes"
            )
            false
        }
    }

    private fun setLastCheckTime(lastCheckTime: Long) {
        this.lastCheckTime = lastCheckTime
    }

    companion object {
        private const val TAG = "Delay"

        private val defaultIntervals = arrayOf(0L, 0L, 0L, 0L, 0L, 0L).toList()
    }

    private fun parseIntervals(partingProductMinutes: String): List<Long> {
        return try {
            // 打散配置参数，单位都是分钟
            // 0: 打散开关，0：打散关闭，1：打散开启
            // 1, 2: 请求间隔时间的随机区间
            // 3: 选择打散时间的时间间隔阈值
            // 4: 打散时间1
            // 5: 打散时间2

            val minutes = partingProductMinutes.split(",")
            if (minutes.size != 6) {
                logger.debug(
                    TAG,
                    "服务端设置未配置离散参数或格式不正确"
                )
                return defaultIntervals
            }

            val intervals = arrayOf<Long>(0, 0, 0, 0, 0)
            intervals[0] = minutes[0].toLong()
            // A lower end above the upper makes the range empty and random() throw, and a
            // non-numeric field makes toLong throw; the catch turns both into the all-zero
            // defaults.
            intervals[1] = ((minutes[1].toLong() * 60 * 1000)..(minutes[2].toLong() * 60 * 1000)).random()
            intervals[2] = minutes[3].toLong() * 60 * 1000
            intervals[3] = minutes[4].toLong() * 60 * 1000
            intervals[4] = minutes[5].toLong() * 60 * 1000

            intervals.toList()

        } catch (ignore: Exception) {
            logger.debug(
                TAG,
                "服务端设置未配置离散参数或格式不正确"
            )
            defaultIntervals
        }
    }

    private fun applyIntervalParams(partingProductMinutes: String) {

        intervalParams = IntervalTimeParams(
            decentralizedSwitch = 0,
            intervalRandom = 0,
            maxInterval = 0,
            discreteTime1 = 0,
            discreteTime2 = 0
        ).apply {
            parseIntervals(partingProductMinutes).apply {
                decentralizedSwitch = this[0]
                intervalRandom = this[1]
                maxInterval = this[2]
                discreteTime1 = this[3]
                discreteTime2 = this[4]
            }
        }

    }

    //endregion
}
