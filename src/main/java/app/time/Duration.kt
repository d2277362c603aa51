/*
 * Stores a time span in one Long, as nanoseconds or as milliseconds, with two reserved millisecond
 * values for positive and negative infinity. plus and addMixed choose the unit for each sum:
 * nanoseconds inside the nanosecond range, otherwise milliseconds clamped to the infinite bounds.
 * getValueIn and getNanosecondsPart read the span back in any unit. toString builds text such as
 * "1h 30m" from those values, using appendFraction to write the decimal parts.
 */
package app.time

import app.ext.coerceInLong
import app.text.padStartWithZeros
import app.util.durationOfMillis
import app.util.durationOfNanos
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * The lowest bit of [rawValue] tells the unit (0 = nanoseconds, 1 = milliseconds),
 * the remaining bits hold the value in that unit.
 */
@JvmInline
public value class Duration internal constructor(private val rawValue: Long) : Comparable<Duration> {

    public operator fun plus(other: Duration): Duration {
        if (isInfinite()) {
            // The xor of two values is negative only when their signs differ, so adding positive
            // and negative infinity throws, while two infinities of the same sign return this.
            if (other.isInfinite() && (rawValue xor other.rawValue) < 0L) {
                throw IllegalArgumentException("Summing infinite durations of different signs yields an undefined result.")
            }
            return this
        }
        if (other.isInfinite()) {
            return other
        }
        val unitBit = rawValue.toInt() and 1
        if (unitBit == (other.rawValue.toInt() and 1)) {
            val sum = (rawValue shr 1) + (other.rawValue shr 1)
            if (unitBit == 0) {
                if (-4611686018426999999L <= sum && sum < 4611686018427000000L) {
                    return durationOfNanos(sum)
                }
                // A nanosecond sum outside the range is kept as whole milliseconds, and the
                // sub-millisecond remainder is dropped.
                return durationOfMillis(sum / 1000000)
            }
            // A millisecond sum inside the nanosecond range is stored as nanoseconds; beyond it the
            // sum is clamped to the infinite bounds, as in addMixed.
            if (-4611686018426L <= sum && sum < 4611686018427L) {
                // For example, 1500 ms plus 500 ms gives 2000, which is stored as 2,000,000,000
                // nanoseconds.
                return durationOfNanos(sum * 1000000)
            }
            return durationOfMillis(coerceInLong(sum, -4611686018427387903L, 4611686018427387903L))
        }
        // With mixed units, addMixed takes the millisecond value first, so the operands are
        // swapped when this value is the one in nanoseconds.
        if (unitBit == 1) {
            return addMixed(rawValue shr 1, other.rawValue shr 1)
        }
        return addMixed(other.rawValue shr 1, rawValue shr 1)
    }

    /** Adds a value in milliseconds to a value in nanoseconds. */
    public fun addMixed(millis: Long, nanos: Long): Duration {
        val nanosPerMilli = 1000000L
        // Splits the nanoseconds into whole milliseconds and a remainder; for example, millis 2
        // and nanos 1,500,000 give totalMillis 3 and a result of 3,500,000 nanoseconds.
        val nanosAsMillis = nanos / nanosPerMilli
        val totalMillis = millis + nanosAsMillis
        if (-4611686018426L <= totalMillis && totalMillis < 4611686018427L) {
            return durationOfNanos(totalMillis * nanosPerMilli + (nanos - nanosAsMillis * nanosPerMilli))
        }
        return durationOfMillis(coerceInLong(totalMillis, -4611686018427387903L, 4611686018427387903L))
    }

    /**
     * Writes whole, then fraction as fractionSize digits from padStartWithZeros with trailing
     * zeros cut, then unit. With fractionSize 9, fraction 500,000,000 gives "1.5s", while
     * 5,000,000 keeps "005" and gives "1.005s". Three or more significant digits, or alwaysGroup,
     * round the digit count up to a multiple of three.
     */
    public fun appendFraction(
        builder: StringBuilder,
        whole: Int,
        fraction: Int,
        fractionSize: Int,
        unit: String,
        alwaysGroup: Boolean
    ) {
        builder.append(whole)
        if (fraction != 0) {
            builder.append('.')
            val digits = padStartWithZeros(fractionSize, fraction.toString())
            // -1 when every digit is zero
            val lastNonZero = digits.indexOfLast { it != '0' }
            val significant = lastNonZero + 1
            if (!alwaysGroup && significant < 3) {
                builder.append(digits, 0, significant)
            } else {
                // round the digit count up to a multiple of three
                builder.append(digits, 0, (lastNonZero + 3) / 3 * 3)
            }
        }
        builder.append(unit)
    }

    public fun getNanosecondsPart(): Int {
        if (isInfinite()) {
            return 0
        }
        // A millisecond value gives its sub-second part scaled to nanoseconds, so 1234 ms gives
        // 234,000,000; a nanosecond value takes its remainder below one second. A negative span
        // gives a result that is negative or zero.
        return (if ((rawValue.toInt() and 1) == 1) (rawValue shr 1) % 1000 * 1000000 else (rawValue shr 1) % 1000000000).toInt()
    }

    public fun isInfinite(): Boolean = rawValue == INFINITE_POS.rawValue || rawValue == INFINITE_NEG.rawValue

    public fun getValueIn(unit: DurationUnit): Long {
        if (rawValue == INFINITE_POS.rawValue) {
            return Long.MAX_VALUE
        }
        if (rawValue == INFINITE_NEG.rawValue) {
            return Long.MIN_VALUE
        }
        val value = rawValue shr 1
        val sourceUnit = if ((rawValue.toInt() and 1) == 0) DurationUnit.NANOSECONDS else DurationUnit.MILLISECONDS
        // TimeUnit.convert truncates toward zero, so 90 minutes read in hours gives 1.
        return unit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
    }

    public override operator fun compareTo(other: Duration): Int {
        val mixed = rawValue xor other.rawValue
        // same sign but different units: the unit bit decides
        if (mixed >= 0L && (mixed.toInt() and 1) != 0) {
            // Milliseconds are stored only outside the nanosecond range, so a positive millisecond
            // value ranks above a positive nanosecond one, and a negative millisecond value ranks
            // below a negative nanosecond one.
            val unitDiff = (rawValue.toInt() and 1) - (other.rawValue.toInt() and 1)
            return if (rawValue < 0L) -unitDiff else unitDiff
        }
        // With the same unit or with different signs, the raw values order correctly, because the
        // unit bit is the lowest bit.
        return rawValue.compareTo(other.rawValue)
    }

    public override fun toString(): String {
        var value = rawValue
        if (value == 0L) {
            return "0s"
        }
        if (value == INFINITE_POS.rawValue) {
            return "Infinity"
        }
        if (value == INFINITE_NEG.rawValue) {
            return "-Infinity"
        }
        val negative = value < 0L
        val builder = StringBuilder()
        if (negative) {
            builder.append('-')
        }
        if (negative) {
            // absolute value, keeping the unit bit
            value = (value.toInt() and 1).toLong() + ((-(value shr 1)) shl 1)
        }
        val absolute = Duration(value)
        val days = absolute.getValueIn(DurationUnit.DAYS)
        val hours = if (absolute.isInfinite()) 0 else (absolute.getValueIn(DurationUnit.HOURS) % 24).toInt()
        val minutes = if (absolute.isInfinite()) 0 else (absolute.getValueIn(DurationUnit.MINUTES) % 60).toInt()
        val seconds = if (absolute.isInfinite()) 0 else (absolute.getValueIn(DurationUnit.SECONDS) % 60).toInt()
        val nanoseconds = absolute.getNanosecondsPart()
        val hasDays = days != 0L
        val hasHours = hours != 0
        val hasMinutes = minutes != 0
        val hasSeconds = seconds != 0 || nanoseconds != 0
        var parts = 0
        if (hasDays) {
            builder.append(days)
            builder.append('d')
            parts = 1
        }
        // Zero hours and minutes are still written between a larger part and a smaller one, so 1
        // day and 5 seconds becomes "1d 0h 0m 5s".
        if (hasHours || hasDays && (hasMinutes || hasSeconds)) {
            if (parts++ > 0) {
                builder.append(' ')
            }
            builder.append(hours)
            builder.append('h')
        }
        if (hasMinutes || hasSeconds && (hasHours || hasDays)) {
            if (parts++ > 0) {
                builder.append(' ')
            }
            builder.append(minutes)
            builder.append('m')
        }
        if (hasSeconds) {
            if (parts++ > 0) {
                builder.append(' ')
            }
            // Under one second with no larger part, the unit is picked by size; for example,
            // 1,500,000 ns becomes "1.5ms".
            if (seconds == 0 && !hasDays && !hasHours && !hasMinutes) {
                if (nanoseconds >= 1000000) {
                    appendFraction(builder, nanoseconds / 1000000, nanoseconds % 1000000, 6, "ms", false)
                } else if (nanoseconds >= 1000) {
                    appendFraction(builder, nanoseconds / 1000, nanoseconds % 1000, 3, "us", false)
                } else {
                    builder.append(nanoseconds)
                    builder.append("ns")
                }
            } else {
                appendFraction(builder, seconds, nanoseconds, 9, "s", false)
            }
        }
        // A negative span with several parts is bracketed, as in "-(1h 30m)".
        if (negative && parts > 1) {
            builder.insert(1, '(').append(')')
        }
        return builder.toString()
    }

    companion object {

        /**
         * Both infinities are millisecond values at the ends of the range that plus and addMixed
         * clamp to.
         */
        val INFINITE_POS: Duration = durationOfMillis(4611686018427387903L)
        val INFINITE_NEG: Duration = durationOfMillis(-4611686018427387903L)
    }

}
