// Stand-in for the network SDK's network detector (com.heytap.nearx.http.detector): kept as a component, it holds the
// product and cloud config it would detect with.
package com.heytap.nearx.http.detector

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfig

class NetworkDetectorManager(val context: Context, val productId: String, val cloudConfig: CloudConfig)
