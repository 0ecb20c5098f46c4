/*
 * Round-trips nano protobuf messages through MessageNano.toByteArray and mergeFrom and checks that
 * scalars, repeated fields, maps and nested messages all read back equal.
 */
package com.brilatia.proto

import com.google.protobuf.nano.MessageNano
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class RequestHolderTest {

    @Test
    fun requestReadsBackEqual() {
        val request = RequestHolder.Request().apply {
            attachments = arrayOf(
                RequestHolder.Attachment().apply { type = "download"; data = "{\"a\":1}".toByteArray(); flags = 3 },
                RequestHolder.Attachment().apply { type = "open" })
            appInfo = AppInfoHolder.AppInfo().apply {
                appId = "com.brilatia.arya"; versionCode = 6; sdkVersion = 35; tags = arrayOf("arm64-v8a", "x86_64")
                language = "en-US"
            }
        }
        val bytes = MessageNano.toByteArray(request)
        // mergeFrom fills a fresh instance, so every field read afterwards comes from the bytes
        // alone.
        val read = MessageNano.mergeFrom(RequestHolder.Request(), bytes)

        // Encoding the decoded message again must give the same bytes, so nothing was dropped or
        // reordered.
        assertArrayEquals(bytes, MessageNano.toByteArray(read))
        assertEquals(2, read.attachments.size)
        assertEquals("download", read.attachments[0].type)
        assertEquals(3, read.attachments[0].flags)
        assertEquals("{\"a\":1}", String(read.attachments[0].data))
        assertEquals(6, read.appInfo.versionCode)
        assertArrayEquals(arrayOf("arm64-v8a", "x86_64"), read.appInfo.tags)
        // A nested message field that was never set decodes as null in nano messages.
        assertEquals(null, read.detail)
    }

    @Test
    fun reportMapsAndNestedMessagesReadBack() {
        val report = DetailHolder.Report().apply {
            packageName = "p"; versionName = "1"; checksum = ""; signature = ""; key = ""; sourcePath = ""
            abi = ""; locale = ""; density = ""; screenSize = ""; channel = ""; sourceUrl = ""
            // 1L shl 40 is 1099511627776, above Int's range, so installTime must survive as a
            // 64-bit value; the map holds a double.
            isSigned = true; installTime = 1L shl 40; scores = mapOf("star" to 4.5)
            splits = arrayOf(TagHolder.KeyValue().apply { key = "config"; value = "xhdpi" })
            // A message inside a message, which itself holds a map of long values.
            extras = MetricsHolder.MetricsMessage().apply { longValues = mapOf("size" to 9L) }
            label = SimpleHolder.NameMessage().apply { name = "Label" }
            tagList = arrayOf("a", "b", "c")
        }
        val read = MessageNano.mergeFrom(DetailHolder.Report(), MessageNano.toByteArray(report))
        assertEquals(true, read.isSigned)
        assertEquals(1L shl 40, read.installTime)
        assertEquals(mapOf("star" to 4.5), read.scores)
        assertEquals("xhdpi", read.splits[0].value)
        assertEquals(mapOf("size" to 9L), read.extras.longValues)
        assertEquals("Label", read.label.name)
        assertArrayEquals(arrayOf("a", "b", "c"), read.tagList)
    }
}
