// Stand-in for the network SDK's trace reporter type (the HTTP DNS part only passes it along).
package com.heytap.trace

interface TraceReporter
