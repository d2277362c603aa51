package app.io

import okio.Buffer
import okio.Options
import okio.Segment

val HEX_DIGITS = "0123456789abcdef".toByteArray(Charsets.UTF_8)

/**
 * newline is the index of '\n'; a preceding '\r' is dropped too. For "ab\r\n", newline 3 reads
 * "ab" and skips 2 bytes.
 */
fun Buffer.readUtf8Line(newline: Long): String = when {
  // The newline > 0 check keeps index -1 from being read.
  newline > 0 && this[newline - 1] == '\r'.code.toByte() -> {
    // Read everything until '\r\n', then skip the '\r\n'.
    val result = readString(newline - 1L, Charsets.UTF_8)
    skip(2L)
    result
  }
  else -> {
    // Read everything until '\n', then skip the '\n'.
    val result = readString(newline, Charsets.UTF_8)
    skip(1L)
    result
  }
}

/**
 * Returns the index of the element in `options` that is a prefix of this
 * buffer, or -1 if no such element exists. When [selectTruncated] is set,
 * -2 is returned instead if the buffer runs out before the search ends.
 */
fun Buffer.selectPrefix(
  options: Options,
  selectTruncated: Boolean,
): Int {
  val head = this.head ?: return if (selectTruncated) -2 else -1

  var s: Segment? = head
  var data = s!!.data
  var pos = s.pos
  var limit = s.limit

  val trie = options.trie
  var triePos = 0

  var prefixIndex = -1
  options@ while (true) {
    // Each trie node starts with scanOrSelect and a prefix index. Negative means scan that many
    // bytes; positive means choose among that many bytes, whose next steps follow them.
    val scanOrSelect = trie[triePos++]

    val possiblePrefixIndex = trie[triePos++]
    if (possiblePrefixIndex != -1) {
      prefixIndex = possiblePrefixIndex
    }

    val nextStep: Int

    if (s == null) {
      break@options
    } else if (scanOrSelect < 0) {
      // Scan: take multiple bytes from s and this.

      val scanByteCount = -1 * scanOrSelect
      val trieLimit = triePos + scanByteCount
      while (true) {
        // Masking makes the byte unsigned, 0 to 255, so it can match trie values.
        val byte = data[pos++].toInt() and 0xff
        if (byte != trie[triePos++]) return prefixIndex // Fail 'cuz we didn't match the trie.
        val scanComplete = triePos == trieLimit

        // Advance to the next buffer segment if this one is exhausted.
        if (pos == limit) {
          s = s!!.next!!
          pos = s.pos
          data = s.data
          limit = s.limit
          // Segments form a ring, so returning to head means the whole buffer has been read.
          if (s === head) {
            if (!scanComplete) break@options // We were exhausted before the scan completed. Fail!
            s = null // We were exhausted at the end of the scan.
          }
        }

        if (scanComplete) {
          nextStep = trie[triePos]
          break
        }
      }
    } else {
      // Select: take one byte from s and this.

      // Take this.bytes[0] and save our progress if it doesn't match.
      val selectChoiceCount = scanOrSelect

      val byte = data[pos++].toInt() and 0xff
      val selectLimit = triePos + selectChoiceCount
      while (true) {
        if (triePos == selectLimit) return prefixIndex // Fail 'cuz we didn't match the trie.
        if (byte == trie[triePos]) {
          nextStep = trie[triePos + selectChoiceCount]
          break
        }
        triePos++
      }

      // Advance to the next buffer segment if this one is exhausted.
      if (pos == limit) {
        s = s.next!!
        pos = s.pos
        data = s.data
        limit = s.limit
        if (s === head) {
          s = null // No more segments! The next trie node will be our last.
        }
      }
    }

    // A non-negative step is an option index; a negative one is the negated trie position of the
    // next node.
    if (nextStep >= 0) return nextStep // Found a match!
    triePos = -nextStep // Found another node to continue the search.
  }
  // We break out of the loop above when we've exhausted the buffer without exhausting the trie.
  if (selectTruncated) return -2
  return prefixIndex // Return any matches we encountered while searching for a deeper match.
}

// Largest value that has as many decimal digits as the index.
val DECIMAL_LIMITS = longArrayOf(
    -1L,
    9L,
    99L,
    999L,
    9999L,
    99999L,
    999999L,
    9999999L,
    99999999L,
    999999999L,
    9999999999L,
    99999999999L,
    999999999999L,
    9999999999999L,
    99999999999999L,
    999999999999999L,
    9999999999999999L,
    99999999999999999L,
    999999999999999999L,
    Long.MAX_VALUE
)
