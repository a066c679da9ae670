/*
 * Extension functions that show a Toasty message from a Context, Activity or Fragment, using
 * either a string resource id or a literal string. The toastLong variants pass Toast.LENGTH_LONG,
 * while toastShort and showToast call the three-argument Toasty.show and leave the duration to
 * Toasty, so those two behave alike. Two functions turn a MsgLogging response code into a
 * localized reason after a could-not-start or could-not-stop prefix. The top-level functions at
 * the end forward to the extensions with the receiver passed as the first argument, and give Java
 * callers names ending in Of.
 */
package net.ralnetra.raysurvey.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast

import androidx.fragment.app.Fragment

import net.obnevik.ui.Toasty
import net.ralnetra.raysurvey.R

import ralnetra.com.irobluetoothconnector.messages.logging.MsgLogging

/**
 * Codes 0x01 to 0x0A pick a string resource and any other code yields null, in which case the raw
 * code is printed as a decimal Int; for example, responseCode 0x0B shows the could_not_stop text
 * followed by ": 11".
 */
fun Context.showStopLoggingError(error: MsgLogging) {
    val msgId = when (error.responseCode) {
        0x01 -> R.string.invalid_set_config_command
        0x02 -> R.string.invalid_logging_rate
        0x03 -> R.string.invalid_logging_type
        0x04 -> R.string.stop_logging_session
        0x05 -> R.string.invalid_index
        0x06 -> R.string.logging_is_disabled
        0x07 -> R.string.time_not_received
        0x08 -> R.string.no_active_session
        0x09 -> R.string.invalid_storage_threshold_value
        0x0A -> R.string.no_free_space
        else -> null
    }
    Toasty.show(
        this,
        "${getString(R.string.could_not_stop)}: ${
            if (msgId != null) getString(msgId) else error.responseCode
        }",
        Toasty.Type.ERROR,
        Toast.LENGTH_LONG
    )
}

/**
 * Uses the same code table as showStopLoggingError and differs only in the could_not_start prefix,
 * so a new code has to be added to both tables.
 */
fun Context.showStartLoggingError(error: MsgLogging) {
    val msgId = when (error.responseCode) {
        0x01 -> R.string.invalid_set_config_command
        0x02 -> R.string.invalid_logging_rate
        0x03 -> R.string.invalid_logging_type
        0x04 -> R.string.stop_logging_session
        0x05 -> R.string.invalid_index
        0x06 -> R.string.logging_is_disabled
        0x07 -> R.string.time_not_received
        0x08 -> R.string.no_active_session
        0x09 -> R.string.invalid_storage_threshold_value
        0x0A -> R.string.no_free_space
        else -> null
    }
    Toasty.show(
        this,
        "${getString(R.string.could_not_start)}: ${
            if (msgId != null) getString(msgId) else error.responseCode
        }",
        Toasty.Type.ERROR,
        Toast.LENGTH_LONG
    )
}

fun Context.toastLong(msgId: Int, type: Toasty.Type) {
    Toasty.show(
        this, msgId, type, Toast.LENGTH_LONG
    )
}

fun Context.toastLong(msg: String, type: Toasty.Type) {
    Toasty.show(
        this, msg, type, Toast.LENGTH_LONG
    )
}

/**
 * The Activity overloads do the same as the Context ones; Kotlin picks them for Activity receivers
 * because Activity is the more specific type.
 */
fun Activity.toastLong(msgId: Int, type: Toasty.Type) {
    Toasty.show(
        this, msgId, type, Toast.LENGTH_LONG
    )
}

fun Activity.toastLong(msg: String, type: Toasty.Type) {
    Toasty.show(
        this, msg, type, Toast.LENGTH_LONG
    )
}
fun Context.toastShort(msgId: Int, type: Toasty.Type) {
    Toasty.show(
        this, msgId, type
    )
}

fun Context.toastShort(msg: String, type: Toasty.Type) {
    Toasty.show(
        this, msg, type
    )
}

fun Context.showToast(msg: String, type: Toasty.Type) {
    Toasty.show(this, msg, type)
}

fun Context.showToast(msgId: Int, type: Toasty.Type) {
    Toasty.show(this, msgId, type)
}

fun Activity.showToast(msg: String, type: Toasty.Type) {
    Toasty.show(this, msg, type)
}

fun Activity.showToast(msgId: Int, type: Toasty.Type) {
    Toasty.show(this, msgId, type)
}

/**
 * The exception message is formatted into internal_error_msg, and a null message is passed to
 * String.format as null.
 */
fun Context.showInternalErrorMsg(e: Exception) {
    Toasty.show(
        this,
        String.format(getString(R.string.internal_error_msg), e.message),
        Toasty.Type.ERROR
    )
}

/**
 * requireContext throws IllegalStateException when the fragment is not attached, so these
 * functions must be called while it is attached.
 */
fun Fragment.showToast(msg: String, type: Toasty.Type) {
    Toasty.show(requireContext(), msg, type)
}

fun Fragment.showToast(msgId: Int, type: Toasty.Type) {
    Toasty.show(requireContext(), msgId, type)
}

fun Fragment.toastShort(msgId: Int, type: Toasty.Type) {
    Toasty.show(requireContext(), msgId, type)
}

fun Fragment.toastShort(msg: String, type: Toasty.Type) {
    Toasty.show(requireContext(), msg, type)
}

/**
 * The shared JvmName values compile because each overload has a distinct JVM parameter signature.
 */
@JvmName("toastLongOf") fun toastLong(context: Context, msgId: Int, type: Toasty.Type) = context.toastLong(msgId, type)
@JvmName("toastLongOf") fun toastLong(context: Context, msg: String, type: Toasty.Type) = context.toastLong(msg, type)
@JvmName("toastShortOf") fun toastShort(context: Context, msgId: Int, type: Toasty.Type) = context.toastShort(msgId, type)
@JvmName("toastShortOf") fun toastShort(context: Context, msg: String, type: Toasty.Type) = context.toastShort(msg, type)
@JvmName("toastShortOf") fun toastShort(fragment: Fragment, msgId: Int, type: Toasty.Type) = fragment.toastShort(msgId, type)
@JvmName("showToastOf") fun showToast(context: Context, msgId: Int, type: Toasty.Type) = context.showToast(msgId, type)
@JvmName("showToastOf") fun showToast(context: Context, msg: String, type: Toasty.Type) = context.showToast(msg, type)
@JvmName("showInternalErrorMsgOf") fun showInternalErrorMsg(context: Context, e: Exception) = context.showInternalErrorMsg(e)
@JvmName("showStartLoggingErrorOf") fun showStartLoggingError(context: Context, error: MsgLogging) = context.showStartLoggingError(error)
@JvmName("showStopLoggingErrorOf") fun showStopLoggingError(context: Context, error: MsgLogging) = context.showStopLoggingError(error)
