package com.heytap.okhttp.dns

import com.heytap.common.Logger
import com.heytap.common.interfaces.DetectListener
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.extension.util.NetworkDetectorHelper
import com.heytap.nearx.tap.TraceSettingProvider
import com.heytap.nearx.tap.DnsConfProviderFactory
import com.heytap.nearx.tap.HeaderProvider
import com.heytap.nearx.tap.HeaderProviderFactory
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.TrackException

/**
 * @Desc: register compoents
 */
internal class ComponentInitializer(
        val config: HeyConfig,
        val center: HeyCenter,
        val ipSwitcher: IpSwitcher,
        val logger: Logger
) : Runnable {

    /**
     * Runs every optional component setup from one cloud config. Each block that passes the config
     * with !! throws if createCloudConfig returned null, and only the detector block catches that.
     */
    override fun run() {
        var cloudConfig = HeyCenterInitializer.createCloudConfig(center, config)
        // §ipv6 initial
        if (config.iPv6Config.useIpv6Switcher) {
            ipSwitcher.init(cloudConfig!!, center, config.cloudProductId)
        }
        // §trace initial
        if (config.appTraceConfig.isEnabled()) {
            val component = TraceSettingProvider.create(config.cloudProductId, logger)
            component.attach(cloudConfig!!)
        }
        // §network detector initial
        if (config.enableNetDetect) {
            try {
                val detectorManager = NetworkDetectorHelper.createManager(
                        config.context,
                        config.cloudProductId,
                        cloudConfig!!
                )
                // The detector is registered before the custom listener, so a listener is only
                // registered when the manager was created without throwing.
                center.regComponent(NetworkDetectorManager::class.java, detectorManager)
                // set the customer listener
                config.detectListener?.let { listener ->
                    center.regComponent(DetectListener::class.java, listener)
                }
            } catch (e: Throwable) {
                // a failing detector setup is ignored
            }
        }
        // §headers provider initial
        if (config.cloudProductId.isNotBlank()) {
            val headerProvider = HeaderProviderFactory.create(config.cloudProductId)
            center.regComponent(HeaderProvider::class.java, headerProvider)
            // The provider is registered in the center before it is attached, so lookups of
            // HeaderProvider can find it even while the config is still attaching.
            headerProvider.attach(cloudConfig!!)
        }
        // §dns info provider initial
        if (config.cloudProductId.isNotBlank()) {
            val dnsConfProvider = DnsConfProviderFactory.create(config.cloudProductId)
            dnsConfProvider.attach(cloudConfig!!, center)
        }
        // Crash catch log initial
        if (config.enableCollector) {
            // This runs last, so crash collection starts even when the earlier optional blocks
            // were skipped.
            TrackException.initExceptionProcess(config.context, HttpStatHelper.APP_CODE)
        }

    }
}
