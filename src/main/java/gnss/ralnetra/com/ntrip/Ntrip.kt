/*
 * Runs an NTRIP client over plain sockets: a one-shot source-table download on its own thread, and
 * a correction stream for one mount point on an IO coroutine, optionally carrying a GGA position.
 * Both paths report by posting messages to a main-looper handler, which stores each NtripState,
 * calls onResponse or onSourceTableResponse on the main thread, and starts a watchdog once a
 * stream is established. The state is shared between the main thread and background threads under
 * statusLock, and getStream only starts from a Disconnected state. Failed streams feed back into
 * getStream for bounded reconnects, while the watchdog restarts or ends a stream whose latest
 * Connected state is more than 7000 ms old.
 */
package gnss.ralnetra.com.ntrip

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Base64

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketException
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import net.sf.marineapi.nmea.parser.SentenceFactory
import net.sf.marineapi.nmea.sentence.GGASentence

import timber.log.Timber

/**
 * username and password become a Basic Authorization header only when username is non-empty, and
 * gga becomes an Ntrip-GGA header only when non-empty; autoReconnect gates both reconnect paths,
 * but autoReconnectCount bounds only the watchdog's restarts.
 */
class Ntrip(
    override var username: String,
    override var password: String,
    override var ip: String,
    override var port: Int,
    override var gga: String = "",
    override val autoReconnect: Boolean,
    override val autoReconnectCount: Int,
    override var onSourceTableResponse: (SourceTable?) -> Unit,
    override var onResponse: (NtripState) -> Unit,

    ) : NtripConnection {
    companion object {
        private const val RALNETRA = "RalnetraNTRIPClient"
        /**
         * The handler treats any what other than MSG_SOURCE as a state message and casts obj to
         * NtripState, so every state post must carry a non-null NtripState.
         */
        private const val MSG_SOURCE = 1
        private const val MSG_STREAM = 2
        /**
         * getStream checks reconnectCount <= 3 before incrementing, so counts 0, 1, 2 and 3 each
         * reconnect, allowing up to four reconnects.
         */
        private const val AUTO_RECONNECT_RETRY_COUNT: Int = 3
    }

    /**
     * Built once at construction, so later changes to ip or port are not used by either
     * connection.
     */
    private val socketAddress = InetSocketAddress(ip, port)
    /**
     * Current stream connection, replaced by each openStreamConnection call and closed by
     * disconnect and the watchdog; the source-table request uses its own locals.
     */
    private var outputStream: OutputStream? = null
    private var inputStream: InputStream? = null
    private var socket: Socket? = null

    /**
     * Milliseconds, used as both the connect timeout and the read timeout of every socket.
     */
    private var timeout: Int = 15000
    /**
     * True while a source-table request runs; getSourceTable refuses a new request meanwhile.
     */
    private val srcReq = AtomicBoolean(false)
    /**
     * Counts reconnects after failed streams in getStream, separate from retryCount, which counts
     * watchdog restarts.
     */
    private var reconnectCount = 0
    /**
     * Guards _state, which the main-thread handler, IO coroutines and the source-table thread all
     * write.
     */
    private val statusLock = Any()
    private var checkDataDelayJob: Job? = null
    private var retryCount = 0


    override fun setState(status: NtripState) {
        synchronized(statusLock) {
            _state = status
        }
    }


    private val sentenceFactory: SentenceFactory = SentenceFactory.getInstance()
    private var _state: NtripState =
        NtripState.Disconnected(true)
    override val state: NtripState
        get() = synchronized(statusLock) {
            _state
        }
    override val connectionType: NtripConnection.ConnectionType = NtripConnection.ConnectionType.CONTROLLER

    private var getStreamJob: Job? = null


    init {
        setState(NtripState.Disconnected(true))
    }

    private var mountPoint: String = ""

    /**
     * Summed over every chunk and never reset here, so it keeps growing across reconnects.
     */
    private var totalDataReceivedSize: Long = 0


    /**
     * Runs on the main looper, so both callbacks always run on the main thread whatever thread
     * posted the message.
     */
    private val handler: Handler =

        Handler(Looper.getMainLooper(), Handler.Callback { msg ->
            when {
                msg.what == MSG_SOURCE -> {
                    onSourceTableResponse(msg.obj as SourceTable?)
                }
                else -> {
                    setState(msg.obj as NtripState)

                    // The watchdog starts at Established, i.e. right after the 200 OK status line
                    // and before any data arrives.
                    if(state is NtripState.Established) {
                        checkDataDelay()
                    }

                    onResponse(state)
                }
            }

            true
        }
        )

    private fun sourceTableConnection() {
        var string: String
        var byteCount = 0
        srcReq.set(true)
        // 1024-byte reads are appended here; once a read would pass 32768 bytes, arraycopy throws,
        // the inner catch ends the loop, and only the bytes already copied are parsed.
        val byteArray: ByteArray = ByteArray(1024 * 32)
        val byteBuffer = ByteArray(1024)
        var readSize = 0
        var sourceTable: SourceTable? = null
        var socket: Socket? = null
        var dInputStream: InputStream? = null
        var dOutputStream: OutputStream? = null
        try {

            socket = Socket()


            socket.connect(socketAddress, timeout)


            if (socket.isConnected) {
                dInputStream = socket.getInputStream()
                dOutputStream = socket.getOutputStream()
                socket.setSoTimeout(timeout)
                string = ""
                string += "GET / HTTP/1.1\r\n"
                string += "User-Agent: NTRIP $RALNETRA\r\n"
                string += "Accept: */*\r\n"
                string += "Connection: close\r\n"
                string += "\r\n"
                // Connection: close makes the caster close after sending the table, which is what
                // lets read return -1 and end the loop.
                dOutputStream.write(string.toByteArray(charset("UTF-8")))

                readSize = dInputStream.read(byteBuffer, 0, byteBuffer.size)

                // A read timeout inside the loop is caught by the inner catch, so whatever arrived
                // before it is still parsed.
                while (readSize != -1) {
                    try {
                        System.arraycopy(byteBuffer, 0, byteArray, byteCount, readSize)
                        byteCount += readSize
                        readSize = dInputStream.read(byteBuffer, 0, byteBuffer.size)
                    } catch (e: Exception) {
                        Timber.w(e.toString())
                        e.printStackTrace()
                        break
                    }

                }

            }


        } catch (e: java.io.IOException) {

            // A failed connect posts an error state and then still falls through to post a null
            // source table, since byteCount stays 0.
            val msg = Message()
            msg.what = MSG_STREAM
            msg.obj = NtripState.Error(400, "IO Error")
            handler.sendMessage(msg)
            e.printStackTrace()
        } catch (e: TimeoutException) {
            val msg = Message()
            msg.what = MSG_STREAM
            msg.obj = NtripState.Error(408, "The Request Timeout")
            handler.sendMessage(msg)
            e.printStackTrace()
        } finally {
            dInputStream?.close()
            dOutputStream?.close()
            socket?.close()
        }

        if (byteCount > 0) {

            // ISO-8859-1 maps every byte to exactly one char, so any response decodes without
            // error; an empty response gives a null table.
            string = String(byteArray, 0, byteCount, StandardCharsets.ISO_8859_1)
            sourceTable = SourceTable(string)
        } else {
            sourceTable = null
        }
        val msg = Message()
        msg.obj = sourceTable
        msg.what = MSG_SOURCE
        handler.sendMessage(msg)

        srcReq.set(false)


    }

    /**
     * Returns at once; the table arrives later through onSourceTableResponse.
     */
    override fun getSourceTable(): Boolean {


        if (srcReq.get()) {
            Timber.d("please wait for last request")
            return false
        } else {
            Thread {
                sourceTableConnection()
            }.start()
            return true

        }

    }

    override fun getStream(mountPoint: String) {


        // Reconnect calls pass this check because the callback sets Disconnected synchronously
        // just before calling getStream.
        if (state !is NtripState.Disconnected) {

            Timber.d("please wait for last connection")
            return
        }

        this.mountPoint = mountPoint
        Timber.i("NTRIP--R:0")


        getStreamJob = CoroutineScope(Dispatchers.IO).launch {
            Timber.i("NTRIP--R:00")

            openStreamConnection { result ->
                // A cancelled job neither reconnects nor posts a state.
                if (!isActive) return@openStreamConnection

                // result is true after an exception (unreachable host, read timeout, dropped
                // connection) and false after an HTTP error status; for example a 401 takes the
                // else branch, while an IOException reconnects while the count allows.
                if (result && autoReconnect && reconnectCount <= AUTO_RECONNECT_RETRY_COUNT) {
                    reconnectCount++
                    Timber.i("NTRIP--R:1" + mountPoint)

                    setState(NtripState.Disconnected(result))
                    val msg = Message()
                    msg.what = MSG_STREAM
                    msg.obj = NtripState.Disconnected(result)
                    handler.sendMessage(msg)
                    // Launches a new job that overwrites getStreamJob; this coroutine then
                    // finishes.
                    getStream(mountPoint)
                    Timber.i("NTRIP--R:2")

                } else {
                    Timber.i("NTRIP--R:3")

                    // The flag is inverted: an HTTP error (false) posts Disconnected(true), while
                    // exhausted reconnects after an exception (true) post Disconnected(false).
                    setState(NtripState.Disconnected(!result))
                    val msg = Message()
                    msg.what = MSG_STREAM
                    msg.obj = NtripState.Disconnected(!result)
                    handler.sendMessage(msg)
                    // Reset only here, so a reconnect that succeeds does not restore the
                    // four-reconnect budget.
                    reconnectCount = 0
                    getStreamJob?.cancel()
                }


            }

        }


    }

    /**
     * onClosed is called once on each error or exception path; when the body simply reaches end of
     * stream it is not called.
     */
    private fun openStreamConnection(onClosed: (Boolean) -> Unit) {


        // Any previous stream socket is closed before the field is replaced, which also ends a
        // read still blocked on it.
        socket?.close()
        val streamSocket = Socket()
        socket = streamSocket
        try {
            // connect throws on refusal or timeout, so those failures go to the IOException catch;
            // Connecting is posted only after success.
            socket?.connect(socketAddress, timeout)
            var msg = Message()
            msg.what = MSG_STREAM
            msg.obj = NtripState.Connecting
            handler.sendMessage(msg)

            if (socket == null || !(socket as Socket).isConnected) {

                msg = Message()
                msg.what = MSG_STREAM
                msg.obj = NtripState.Error(408, "The Request Timeout")
                handler.sendMessage(msg)
                onClosed(false)
            } else {
                inputStream = socket!!.getInputStream()
                outputStream = socket!!.getOutputStream()
                socket!!.setSoTimeout(timeout)
                //construct request
                var line: String?
                var requestString = ""
                // The mount point is used as given in the request path, and the request ends with
                // a blank line after Connection: close.
                requestString += "GET /" + mountPoint + " HTTP/1.0\r\n"
                requestString += "User-Agent: NTRIP " + RALNETRA + "\r\n"
                Timber.i(RALNETRA)

                requestString += "Accept: */*\r\n"

                if (gga.isNotEmpty()) {
                    requestString += "Ntrip-GGA: " + gga + "\r\n"
                }

                // the encoded credentials end with CRLF (Base64.CRLF)
                if (username.isNotEmpty()) {
                    requestString += "Authorization: Basic " + toBase64("$username:$password")
                }

                requestString += "Connection: close\r\n"
                requestString += "\r\n"

                val outputStream = outputStream
                outputStream?.write(requestString.toByteArray(charset("UTF-8")))

                // ISO-8859-1 keeps the binary body byte-for-byte, since each byte becomes one char
                // with the same code.
                val br = BufferedReader(InputStreamReader(inputStream, StandardCharsets.ISO_8859_1))

                line = br.readLine()
                var sourceTableReceived = false

                // Headers are read until the blank line or end of stream; contains matches any
                // status line with that text, e.g. both "ICY 200 OK" and "HTTP/1.1 200 OK".
                while (line != null && line.isNotEmpty()) {
                    if (line.contains("200 OK")) {
                        msg = Message()
                        msg.what = MSG_STREAM
                        msg.obj = NtripState.Established
                        handler.sendMessage(msg)
                        sourceTableReceived = true

                    } else if (line.contains("401 Unauthorized")) {

                        msg = Message()
                        msg.what = MSG_STREAM
                        msg.obj = NtripState.Error(401, "No or wrong authorization")
                        handler.sendMessage(msg)
                        onClosed(false)
                        // Breaking leaves line non-empty, so the body loop below is skipped and
                        // the finally block closes the socket.
                        break


                    } else if (line.contains("404 Not Found")) {

                        msg = Message()
                        msg.what = MSG_STREAM
                        msg.obj = NtripState.Error(404, "MountPoint of request not found")
                        handler.sendMessage(msg)
                        onClosed(false)
                        break

                    } else if (line.contains("409 Conflict")) {

                        msg = Message()
                        msg.what = MSG_STREAM
                        msg.obj = NtripState.Error(409, "MountPoint already in use by another NtripServer")
                        handler.sendMessage(msg)
                        onClosed(false)
                        break

                    } else if (line.contains("500 Internal Server Error")) {

                        msg = Message()
                        msg.what = MSG_STREAM
                        msg.obj = NtripState.Error(500, "Some Internal Caster Errors")
                        handler.sendMessage(msg)
                        onClosed(false)
                        break

                    } else if (line.contains("501 Not Implemented")) {

                        msg = Message()
                        msg.what = MSG_STREAM
                        msg.obj = NtripState.Error(501, "Requested function not implemented in NtripCaster")
                        handler.sendMessage(msg)
                        onClosed(false)
                        break

                    } else if (line.contains("503 Service Unavailable")) {

                        msg = Message()
                        msg.what = MSG_STREAM
                        msg.obj = NtripState.Error(503, "NtripCaster overload or bandwidth limitations")
                        handler.sendMessage(msg)
                        onClosed(false)
                        break
                    }
                    line = br.readLine()
                }

                // The body is read only after a 200 OK and a blank line; an end of stream inside
                // the headers skips it.
                if (line != null && line.isEmpty() && sourceTableReceived) {
                    val buffer = CharArray(128)
                    var readSize = br.read(buffer)
                    while (readSize > 0) {
                        val byteBuffer = ByteArray(readSize)

                        for (i in 0 until readSize) {
                            // Undoes the ISO-8859-1 decoding: byte 0xD3 became char code 211, and
                            // 211.toByte() is -45, which is 0xD3 again.
                            byteBuffer[i] = buffer[i].code.toByte()
                        }
                        msg = Message()
                        msg.what = MSG_STREAM
                        totalDataReceivedSize += readSize
                        // Each chunk of up to 128 bytes becomes its own Connected state carrying
                        // the running total.
                        msg.obj = NtripState.Connected(stream = byteBuffer, totalDataSize = totalDataReceivedSize)

                        handler.sendMessage(msg)
                        // A SocketException (e.g. the socket closed by disconnect) ends the loop
                        // quietly, but a read timeout is a SocketTimeoutException, which is not a
                        // SocketException, so it reaches the IOException catch and triggers
                        // onClosed(true).
                        readSize = try {
                            br.read(buffer)
                        } catch (e: SocketException) {
                            -1
                        }
                    }
                }
                br.close()

            }

        } catch (e: TimeoutException) {
            val msg = Message()
            msg.what = MSG_STREAM
            msg.obj = NtripState.Error(408, "The Request Timeout")
            handler.sendMessage(msg)
            onClosed(true)
        } catch (e: java.io.IOException) {
            val msg = Message()
            msg.what = MSG_STREAM
            msg.obj = NtripState.Error(400, "IO Error")
            handler.sendMessage(msg)
            onClosed(true)
        } catch (e: Exception) {
            val msg = Message()
            msg.what = MSG_STREAM
            msg.obj = NtripState.Error(399, e.message.toString())
            handler.sendMessage(msg)
            onClosed(true)
        } finally {
            // This call's streams and socket close on every exit, including after an HTTP error.
            if (socket === streamSocket) {
                // The identity check keeps a call replaced by a newer openStreamConnection from
                // closing the newer connection's streams held in the shared fields.
                inputStream?.close()
                outputStream?.close()
            }
            streamSocket.close()
        }
    }


    private fun toBase64(data: String): String {

        // Credentials are encoded as UTF-8 bytes first, so non-ASCII characters become several
        // bytes each.
        val dataBytes = data.toByteArray(charset("UTF-8"))

        return Base64.encodeToString(dataBytes, Base64.CRLF)


    }

    /**
     * Writes to the current stream's output exactly as passed; CRLF is stripped only for the
     * validity check.
     */
    override fun sendGGA(gga: String): Boolean {


        if (checkNMEA(gga)) {
            try {
                outputStream?.write(gga.toByteArray(charset("UTF-8")))
                return true
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
        return false
    }


    private fun checkNMEA(nmea: String): Boolean {

        try {
            val sentence: GGASentence =
                sentenceFactory.createParser(nmea.replace("\r\n", "").trim()) as GGASentence
            // Non-GGA sentences fail the cast and return false, as does a fix with latitude or
            // longitude exactly 0.0.
            return sentence.isValid && sentence.position.latitude != 0.0 && sentence.position.longitude != 0.0
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Closing the socket makes a blocked read throw, and since the job is already cancelled, the
     * getStream callback returns without reconnecting.
     */
    override fun disconnect(byUser: Boolean) {

        try {
            getStreamJob?.cancel()
            inputStream?.close()
            outputStream?.close()
            socket?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            setState(NtripState.Disconnected(byUser))
            val msg = Message()
            msg.what = MSG_STREAM
            msg.obj = NtripState.Disconnected(byUser)
            handler.sendMessage(msg)
        }
    }

    /**
     * Only one watchdog runs at a time: each Established cancels the previous one before launching
     * a new loop that polls every 100 ms.
     */
    private fun checkDataDelay() {
        checkDataDelayJob?.cancel()
        checkDataDelayJob = CoroutineScope(Dispatchers.IO).launch {
            while (true) {

                if (state is NtripState.Connected) {
                    (state as? NtripState.Connected)?.let {
                        // Elapsed time is measured against the time stored in the latest Connected
                        // state; while the state is anything else, the loop just waits.
                        val connectionTime = SystemClock.elapsedRealtime() - it.time

                        Timber.i("Ntrip--status--time-${connectionTime}")

                        if (connectionTime > 7000L) {
                            Timber.i("Ntrip--status--retryCount${retryCount}-autoReconnectCount-${autoReconnectCount}")

                            // retryCount is incremented on every check, so with autoReconnectCount
                            // 3 the retries happen at counts 0, 1 and 2, and a fourth stall with no
                            // data received in between calls disconnect(false).
                            if (autoReconnect && autoReconnectCount > retryCount++) {
                                try {
                                    getStreamJob?.cancel()
                                    inputStream?.close()
                                    outputStream?.close()
                                    socket?.close()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                                // Setting Disconnected synchronously lets the getStream call below
                                // pass its state check.
                                setState(NtripState.Disconnected(true))
                                delay(200)
                                getStream(mountPoint)
                            } else {
                                disconnect(false)
                            }
                            // Cancels this watchdog itself; the next delay throws
                            // CancellationException and ends the loop, and a new watchdog starts
                            // at the next Established.
                            checkDataDelayJob?.cancel()
                        } else {
                            // Any Connected state younger than 7000 ms resets the stall count, so
                            // only consecutive stalls add up.
                            retryCount = 0
                        }
                    }
                }
                delay(100)
            }
        }
    }
}
