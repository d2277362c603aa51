/*
 * Percent-encodes and percent-decodes a slice of a string. Each direction first scans the slice
 * and returns the plain substring when no code point needs work. At the first code point that
 * does, it hands the prefix before it to a new h and then handles the rest of the slice one code
 * point at a time. The flags of percentEncode decide which code points are escaped, dropped or
 * kept. isHexEscapeAt decides whether a '%' already starts a two-digit escape.
 */
package urlcodec

import q6.h

object UrlCodec {
  /**
   * Uppercase digits indexed by a nibble value from 0 to 15, so escapes come out like %E9.
   */
  val HEX_DIGITS: CharArray = charArrayOf(
      '0',
      '1',
      '2',
      '3',
      '4',
      '5',
      '6',
      '7',
      '8',
      '9',
      'A',
      'B',
      'C',
      'D',
      'E',
      'F',
  )

  // Encode set for which a space is written as '+'; compared by identity.
  private const val FORM_ENCODE_SET = " !\"#\$&'()+,/:;<=>?@[\\]^`{|}~"

  /**
   * Forwards to the overload below, passing beginIndex and endIndex on as pos and limit;
   * plusIsSpace defaults to false here.
   */
  fun percentEncode(
    s: String,
    beginIndex: Int = 0,
    alwaysEncode: String,
    endIndex: Int = s.length,
    strict: Boolean = false,
    validateEscapes: Boolean = false,
    plusIsSpace: Boolean = false,
    unsafeNonAscii: Boolean = false,
  ): String = percentEncode(
    s = s,
    pos = beginIndex,
    limit = endIndex,
    alwaysEncode = alwaysEncode,
    strict = strict,
    validateEscapes = validateEscapes,
    plusIsSpace = plusIsSpace,
    unsafeNonAscii = unsafeNonAscii,
  )

  fun percentEncode(
    s: String,
    pos: Int = 0,
    limit: Int = s.length,
    alwaysEncode: String,
    strict: Boolean = false,
    validateEscapes: Boolean = false,
    plusIsSpace: Boolean,
    unsafeNonAscii: Boolean = false,
  ): String {
    var index = pos
    while (index < limit) {
      val codePoint = s.codePointAt(index)
      // A code point starts encoding if it is a control below 0x20, DEL, non-ASCII without
      // unsafeNonAscii, listed in alwaysEncode, or '+' with plusIsSpace. A '%' starts it too when
      // not strict, or in strict mode when validateEscapes is set and no valid escape follows.
      if (codePoint < 0x20 ||
          codePoint == 0x7f ||
          codePoint >= 0x80 && !unsafeNonAscii ||
          codePoint.toChar() in alwaysEncode ||
          codePoint == '%'.code && (!strict || validateEscapes && !isHexEscapeAt(s, index, limit)) ||
          codePoint == '+'.code && plusIsSpace
      ) {
        val out = h()
        out.e0(s, pos, index)
        var encoded: h? = null
        while (index < limit) {
          val nextCodePoint = s.codePointAt(index)
          // In strict mode tab, LF, form feed and CR are skipped: the index moves on with no call
          // on out, so they do not reach the result.
          if (strict &&
              (nextCodePoint == '\t'.code ||
                  nextCodePoint == '\n'.code ||
                  nextCodePoint == (12).toChar().code ||
                  nextCodePoint == '\r'.code)
          ) {
            index += Character.charCount(nextCodePoint)
            continue
          }

          when {
            nextCodePoint == ' '.code && alwaysEncode === FORM_ENCODE_SET -> out.d0("+")

            nextCodePoint == '+'.code && plusIsSpace -> out.d0(if (strict) "+" else "%2B")

            // This keep test mirrors the trigger test above; the branches before it have already
            // taken '+' with plusIsSpace and the space case.
            nextCodePoint >= 0x20 &&
                nextCodePoint != 0x7f &&
                (nextCodePoint < 0x80 || unsafeNonAscii) &&
                nextCodePoint.toChar() !in alwaysEncode &&
                (nextCodePoint != '%'.code || strict && (!validateEscapes || isHexEscapeAt(s, index, limit))) ->
              out.f0(nextCodePoint)

            else -> {
              // The second h is created once, on the first code point that needs escaping, and
              // reused for later ones.
              val toEncode = encoded ?: h()
              encoded = toEncode
              toEncode.f0(nextCodePoint)

              while (!toEncode.B()) {
                // Masking with 0xff maps a negative byte to 0..255. For the byte 0xE9 the values
                // passed are '%', HEX_DIGITS[14] = 'E' and HEX_DIGITS[9] = '9'.
                val byte = toEncode.readByte().toInt() and 0xff
                out.X('%'.code)
                out.X(HEX_DIGITS[(byte shr 4) and 0xf].code)
                out.X(HEX_DIGITS[byte and 0xf].code)
              }
            }
          }

          index += Character.charCount(nextCodePoint)
        }

        return out.Q()
      }

      index += Character.charCount(codePoint)
    }

    // Reached only when nothing in the slice needed encoding.
    return s.substring(pos, limit)
  }

  fun percentDecode(
    s: String,
    beginIndex: Int = 0,
    endIndex: Int = s.length,
    plusIsSpace: Boolean = false,
  ): String {
    var index = beginIndex
    while (index < endIndex) {
      val c = s[index]
      if (c == '%' || c == '+' && plusIsSpace) {
        val out = h().e0(s, beginIndex, index)
        while (index < endIndex) {
          val codePoint = s.codePointAt(index)
          // A '%' is decoded only when index + 2 < endIndex and both following characters give a
          // value other than -1 from z5.c.k. Otherwise it falls through to out.f0 like any other
          // code point.
          if (codePoint == '%'.code && index + 2 < endIndex) {
            val d1 = z5.c.k(s[index + 1])
            val d2 = z5.c.k(s[index + 2])
            if (d1 != -1 && d2 != -1) {
              // The two digit values make one byte: "%41" gives (4 shl 4) + 1 = 65. The index then
              // moves past all three characters.
              out.X((d1 shl 4) + d2)
              index += 2 + Character.charCount(codePoint)
              continue
            }
          } else if (codePoint == '+'.code && plusIsSpace) {
            out.X(' '.code)
            index++
            continue
          }

          out.f0(codePoint)
          index += Character.charCount(codePoint)
        }

        return out.Q()
      }

      index++
    }

    return s.substring(beginIndex, endIndex)
  }

  /**
   * True only when the character at index is '%', two more characters lie before limit, and z5.c.k
   * gives a value other than -1 for both.
   */
  fun isHexEscapeAt(
    s: String,
    index: Int,
    limit: Int,
  ): Boolean = index + 2 < limit &&
      s[index] == '%' &&
      z5.c.k(s[index + 1]) != -1 &&
      z5.c.k(s[index + 2]) != -1
}
