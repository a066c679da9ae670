/*
 * Plays repeating beeps on one background thread, started when the object is first used, and plays
 * single notify tones. The thread waits on a monitor until startBeeping sets the active flag and
 * notifies it. It then beeps and pauses for delayBetweenBeeps steps of 100 ms, checking the flag
 * at each step. stop ends the loop by clearing the running flag and interrupting the thread.
 */
package net.ralnetra.raysurvey.manager

import android.media.AudioManager
import android.media.ToneGenerator

object SoundManager {

    @Volatile
    private var beepThreadActive = false
    private var isRunning = true
    @Volatile
    var delayBetweenBeeps = 1

    private val minDelayBetweenBeeps = 100

    private val beepThreadSyncToken = Object()

    private val toneGen = ToneGenerator(AudioManager.STREAM_MUSIC, 100)

    private val beepThread = Thread {
        try {
            while (isRunning) {
                synchronized(beepThreadSyncToken) {
                    // The flag is checked again under the lock after each wake-up, so the thread
                    // waits again if it was woken while inactive.
                    while (!beepThreadActive) {
                        (beepThreadSyncToken as java.lang.Object).wait()
                    }
                }
                toneGen.startTone(ToneGenerator.TONE_PROP_BEEP)

                var i = 0
                // Checking the flag at each step lets stopBeeping cut the pause short.
                while (i < delayBetweenBeeps && beepThreadActive) {
                    Thread.sleep(minDelayBetweenBeeps.toLong())
                    i++
                }
            }
        } catch (e: InterruptedException) {
            // An interrupt from stop ends the thread here.
            e.printStackTrace()
        }
    }

    init {
        beepThread.start()
    }


    fun startBeeping() {
        beepThreadActive = true
        synchronized(beepThreadSyncToken) {
            (beepThreadSyncToken as java.lang.Object).notify()
        }
    }

    fun startBeeping(delayBetween: Int) {
        delayBetweenBeeps = delayBetween
        startBeeping()
    }

    fun stopBeeping() {
        beepThreadActive = false
    }

    fun playNotifySound() {
        toneGen.startTone(90)
    }

    fun stop() {
        isRunning = false
        // The interrupt wakes a thread blocked in wait or sleep; without it, a parked thread would
        // not see isRunning turn false.
        beepThread.interrupt()
    }
}
