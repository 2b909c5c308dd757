/*
 * Keeps the latest file per config id and publishes it through one observable per id. File and
 * collection providers registered here get a listener that stores each new file and dispatches it
 * to that id's observable. `observeFile` creates the observable on demand and hands the stored
 * file to each new subscriber.
 */
package com.heytap.nearx.cloudconfig.area

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.api.ConfigProvider
import com.heytap.nearx.cloudconfig.api.ConfigService
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.observable.OnSubscribe
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class FileService(private val cloudConfig: CloudConfig, private val logger: Logger) : ConfigService {

    /**
     * Latest file per config id; the equality check in the listeners uses it to skip repeated
     * reports.
     */
    private val files = ConcurrentHashMap<String, File>()
    private val observables = ConcurrentHashMap<String, Observable<File>>()

    /** Observes a file config's file: the current one on subscribing, then each new one. */
    fun observeFile(configId: String): Observable<File> = observables.computeIfAbsent(configId) {
        Observable.create(object : OnSubscribe<File> {
            override fun subscribe(subscriber: (File) -> Unit) {
                // With no file stored yet, a subscriber receives nothing until a listener
                // dispatches one.
                files[configId]?.let(subscriber)
            }
        })
    }.also { cloudConfig.getEntityProvider(configId, 0) }

    fun registerProvider(provider: ConfigProvider<*>) {
        // `CollectionProvider` and `FileConfigProvider` receive identical listeners; any other
        // provider is ignored here.
        if (provider is CollectionProvider)
            provider.setFileListener { configId: String, file: File ->
                if (files[configId] != file) {
                    files[configId] = file
                    // Keys are unique, so this matches at most one observable, and none if
                    // `observeFile` was never called for the id.
                    observables.filterKeys {
                        it == configId
                    }.forEach {
                        it.value.dispatchResult(file)
                    }
                    log("on File configChanged: $configId -> $file ..")

                }
            }

        if (provider is FileConfigProvider) {
            provider.setFileListener { configId: String, file: File ->
                if (files[configId] != file) {
                    files[configId] = file
                    observables.filterKeys {
                        it == configId
                    }.forEach {
                        it.value.dispatchResult(file)
                    }
                    log("on File configChanged: $configId -> $file ..")

                }
            }
        }
    }

    private fun log(message: Any, tag: String = "FileService") {
        logger.i(tag, message.toString())
    }
}
