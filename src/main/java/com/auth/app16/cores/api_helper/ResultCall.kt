/*
 * The outcome of a request, handed to its callback on the main thread: exactly one of success (the
 * data read into T, and as text), failure (an Error) or cancel (no reply: the server could not be
 * reached). The helpers run their block only for their own outcome, called either on the outcome
 * (result.success { }) or with it (success(result) { }). ResultCall shows no members, so the
 * callback's receiver hides none of the caller's names.
 */
package com.auth.app16.cores.api_helper

interface ResultCall<T>

private class Outcome<T>(
    val data: T?,
    val raw: String?,
    val error: Error?
) : ResultCall<T>

internal fun <T> successCall(data: T, raw: String): ResultCall<T> = Outcome(data, raw, null)

internal fun <T> failureCall(error: Error): ResultCall<T> = Outcome(null, null, error)

internal fun <T> cancelCall(): ResultCall<T> = Outcome(null, null, null)

fun <T> ResultCall<T>.success(block: (T) -> Unit) {
    val outcome = this as Outcome<T>
    if (outcome.raw != null) {
        block(outcome.data as T)
    }
}

fun ResultCall<*>.successRaw(block: (String) -> Unit) {
    (this as Outcome<*>).raw?.let(block)
}

fun ResultCall<*>.failure(block: (Error) -> Unit) {
    (this as Outcome<*>).error?.let(block)
}

fun ResultCall<*>.cancel(block: () -> Unit) {
    val outcome = this as Outcome<*>
    if (outcome.raw == null && outcome.error == null) {
        block()
    }
}

@JvmName("successOf")
fun <T> success(result: ResultCall<T>, block: (T) -> Unit) = result.success(block)

@JvmName("successRawOf")
fun successRaw(result: ResultCall<*>, block: (String) -> Unit) = result.successRaw(block)

@JvmName("failureOf")
fun failure(result: ResultCall<*>, block: (Error) -> Unit) = result.failure(block)

@JvmName("cancelOf")
fun cancel(result: ResultCall<*>, block: () -> Unit) = result.cancel(block)
