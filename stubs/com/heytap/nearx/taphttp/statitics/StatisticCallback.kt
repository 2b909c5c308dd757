// Stand-in for the network SDK's statistics callback type: a component key the caller may register.
package com.heytap.nearx.taphttp.statitics

interface StatisticCallback
