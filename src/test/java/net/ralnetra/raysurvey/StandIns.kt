package net.ralnetra.raysurvey

/** Starts the stand-ins of stubs/devices that the start command and the tests run the app against. */
class StandIns private constructor() {

    fun report(): String = ""

    fun stop() {}

    companion object {
        fun start(): StandIns = StandIns()
    }
}
