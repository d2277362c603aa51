/*
 * Exposes a ByteArrayOutputStream's internal buffer, in which only the first size() bytes hold
 * written data.
 */
package io.files

import java.io.ByteArrayOutputStream

/**
 * ByteArrayOutputStream whose buffer is exposed.
 */
internal class ExposedByteArrayStream(initialSize: Int) : ByteArrayOutputStream(initialSize) {
    val buffer: ByteArray get() = buf
}
