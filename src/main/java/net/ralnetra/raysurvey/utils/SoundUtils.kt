/*
 * Plays short status tones on one shared ToneGenerator and triggers one-shot vibrations. Each play
 * method maps its id to a tone and a length and hands them to schedule. schedule either queues the
 * tone on a main-looper handler to start when the previous one ends, or cancels pending tones and
 * plays at once. busyUntil holds the uptime at which the last scheduled tone ends and is shared by
 * all of these calls.
 */
package net.ralnetra.raysurvey.utils

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import timber.log.Timber

/**
 * Status cues: a tone per sound id through ToneGenerator, and short vibrations.
 */
object SoundUtils {

    /**
     * StopAndPlay drops queued tones and starts now. WaitThenPlay appends after whatever is still
     * scheduled.
     */
    enum class PlayType { StopAndPlay, WaitThenPlay }

    private const val TONE_MS = 300
    private const val ALERT_MS = 800

    /**
     * Created on the first tone and then reused. busyUntil uses SystemClock.uptimeMillis, the
     * clock that postAtTime expects.
     */
    private var generator: ToneGenerator? = null
    private var busyUntil = 0L
    private val handler = Handler(Looper.getMainLooper())

    fun play(context: Context, id: Int, type: PlayType = PlayType.WaitThenPlay) {
        // Ids not listed fall to a plain beep.
        val tone = when (id) {
            0, 4, 6 -> ToneGenerator.TONE_PROP_ACK
            1, 2 -> ToneGenerator.TONE_PROP_PROMPT
            else -> ToneGenerator.TONE_PROP_BEEP
        }
        schedule(tone, TONE_MS, type)
    }

    fun playAlert(context: Context, id: Int, type: PlayType = PlayType.WaitThenPlay) {
        schedule(if (id == 3 || id == 8) ToneGenerator.TONE_CDMA_ABBR_ALERT else ToneGenerator.TONE_SUP_ERROR, ALERT_MS, type)
    }

    fun playBeeps(context: Context, type: PlayType = PlayType.WaitThenPlay) {
        schedule(ToneGenerator.TONE_PROP_BEEP2, TONE_MS, type)
    }

    fun vibrator(context: Context, milliseconds: Long) {
        val v = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!v.hasVibrator()) return
        // VibrationEffect exists only from API 26; older devices use the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        else
            @Suppress("DEPRECATION") v.vibrate(milliseconds)
    }

    private fun schedule(tone: Int, ms: Int, type: PlayType) {
        val now = SystemClock.uptimeMillis()
        // For example, a 300 ms tone started at t=1000 sets busyUntil to 1300. A WaitThenPlay call
        // at t=1100 is posted for 1300 and moves busyUntil to 1600.
        if (type == PlayType.WaitThenPlay && busyUntil > now) {
            val at = busyUntil
            busyUntil = at + ms
            handler.postAtTime({ start(tone, ms) }, at)
        } else {
            // Clears every pending queued tone on this handler, so the queue restarts from this
            // tone.
            handler.removeCallbacksAndMessages(null)
            busyUntil = now + ms
            start(tone, ms)
        }
    }

    /**
     * stopTone cuts any tone still sounding before the new one starts. A failed ToneGenerator
     * construction is logged and leaves generator null, so the next call tries again.
     */
    private fun start(tone: Int, ms: Int) {
        try {
            val g = generator ?: ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
                .also { generator = it }
            g.stopTone()
            g.startTone(tone, ms)
        } catch (e: RuntimeException) {
            Timber.e(e)
        }
    }
}
