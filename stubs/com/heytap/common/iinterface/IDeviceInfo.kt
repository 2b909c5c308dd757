// Stand-in for the network SDK base library's device-info component key.
package com.heytap.common.iinterface

typealias IDeviceInfo = com.heytap.common.device.DeviceInfo
