@file:JvmName("Durations")

package sessions

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

// Java cannot reach Duration's boxing method; the nullable return type makes Kotlin box it.
fun boxDuration(value: Int, unit: DurationUnit): Duration? = value.toDuration(unit)
