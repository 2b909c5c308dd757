/*
 * Provides thin okio wrappers for chaining reads and writes over files and streams. For example, a
 * gzip file is read through bufferSource(gzipSource(fileSource(f))).
 */
package com.heytap.nearx.cloudconfig.bean

import okio.BufferedSink
import okio.BufferedSource
import okio.GzipSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.InputStream

object IoUtils {
    fun fileSink(file: File): Sink = file.sink()
    fun bufferSink(sink: Sink): BufferedSink = sink.buffer()
    fun fileSource(file: File): Source = file.source()
    /**
     * Decompresses the wrapped source as it is read.
     */
    fun gzipSource(source: Source): Source = GzipSource(source)
    fun streamSource(input: InputStream): Source = input.source()
    fun bufferSource(source: Source): BufferedSource = source.buffer()
}
