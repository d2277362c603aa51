/*
 * Declares short aliases for the Kotlin function types used as callbacks and actions.
 */
package v4

/**
 * The code's short names for Kotlin function types: callbacks that take one value, actions that
 * take none. Implementing classes are plain Kotlin functions, so they can be passed wherever a
 * lambda of the same shape goes (observers, click actions, listeners).
 */
typealias OneArgAction = (Any?) -> Unit

typealias NoArgAction = () -> Unit

/**
 * Inside package v4, this alias takes the place of Kotlin's own Function0 name.
 */
typealias Function0<R> = () -> R
