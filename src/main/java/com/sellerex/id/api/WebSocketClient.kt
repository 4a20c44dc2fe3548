/*
 * Keeps one OkHttp WebSocket open while online is true. It authenticates with a protobuf
 * ClientToken, Base64-encoded into the token query parameter. Binary frames go to onMessage, which
 * turns NOTIFICATION messages into notifications on the presenting activity. Setting online
 * connects or disconnects, and update swaps url and token and then reconnects. Listener callbacks
 * compare their socket with ws, so events from a replaced socket are ignored. A close or failure
 * of the current socket schedules a reconnect whose delay doubles from 100 ms up to 10 s and
 * resets once a socket opens.
 */
package com.sellerex.id.api

import android.app.Activity
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.core.math.MathUtils
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.websocket.proxy.protocol.ClientToken
import com.sellerex.websocket.proxy.protocol.NotificationMessage
import com.sellerex.websocket.proxy.protocol.ServerMessage
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

internal open class WebSocketClient(private var url: String, private var token: String?) {

    /**
     * Only a real change acts: any pending reconnect is cancelled and the delay reset first, so an
     * old timer cannot reopen a socket after going offline.
     */
    var online = false
        @Synchronized set(value) {
            if (field != value) {
                field = value

                resetScheduledReconnect()

                when (field) {
                    true -> connect()
                    false -> disconnect()
                }
            }
        }

    /**
     * Pending reconnect; the timer task checks that it is still this exact timer, so a cancelled
     * or replaced schedule does nothing.
     */
    private var reconnectTimer: Timer? = null
    /**
     * Volatile because the onMessage callbacks read it without taking the lock, to drop frames
     * from replaced sockets.
     */
    @Volatile
    private var ws: WebSocket? = null
    /**
     * The 10-second ping makes a dead connection show up as onFailure, which then drives the
     * reconnect path.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .pingInterval(10, TimeUnit.SECONDS)
            .build()
    /**
     * Next reconnect wait in milliseconds, kept between 100 and 10,000 by resetScheduledReconnect.
     */
    private var reconnectDelay: Long = RECONNECT_DELAY_INITIAL

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(this@WebSocketClient) {

                // A socket that opens after it was replaced or dropped (ws changed or null) is
                // closed at once.
                if (webSocket != this@WebSocketClient.ws) {
                    Log.d("WebSocketClient", "onOpen: close")
                    webSocket.close(NORMAL_CLOSURE_STATUS, null)
                    return
                }

                Log.d("WebSocketClient", "onOpen: $response")
                // A successful open cancels any pending retry and puts the backoff back to 100 ms.
                resetScheduledReconnect()
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {

            if (webSocket != this@WebSocketClient.ws) {
                return
            }

            Log.d("WebSocketClient", "onMessage text: $text")
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {

            if (webSocket != this@WebSocketClient.ws) {
                return
            }

            this@WebSocketClient.onMessage(bytes.toByteArray())
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {

            Log.d("WebSocketClient", "onClosing: $code / $reason")

            // Answers the server's close handshake with a normal close; onClosed follows and
            // decides about reconnecting.
            webSocket.close(NORMAL_CLOSURE_STATUS, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {

            Log.d("WebSocketClient", "onClosed: $code / $reason")

            synchronized(this@WebSocketClient) {
                if (webSocket != this@WebSocketClient.ws) {
                    return
                }

                // Clearing ws first lets the later connect pass its ws != null guard.
                disconnect()

                scheduleReconnect()
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {

            Log.d("WebSocketClient", "onFailure: ${t.message} $response")

            synchronized(this@WebSocketClient) {
                if (webSocket != this@WebSocketClient.ws) {
                    return
                }

                disconnect()

                scheduleReconnect()
            }
        }
    }

    /**
     * Does nothing while offline; otherwise drops any socket so connect builds a fresh one from
     * the current url and token.
     */
    @Synchronized
    private fun reconnect() {
        if (online) {
            Log.d("WebSocketClient", "reconnecting")

            disconnect()
            connect()
        }
    }

    @Synchronized
    private fun scheduleReconnect() {
        if (!online) {
            return
        }

        Log.d("WebSocketClient", "scheduleReconnect after $reconnectDelay millis")

        // Only one timer is kept; an earlier one is cancelled before the new one replaces it.
        reconnectTimer?.cancel()

        val timer = Timer("WebSocketClient.reconnect", false)
        timer.schedule(object : TimerTask() {
            override fun run() {
                synchronized(this@WebSocketClient) {
                    if (reconnectTimer !== timer) {
                        return
                    }
                    // Doubles the wait for the next attempt: 100, 200, 400 … 6400, then 12800 is
                    // clamped to 10000. This also clears reconnectTimer, so the timer is no longer
                    // pending.
                    resetScheduledReconnect(reconnectDelay * 2)

                    reconnect()
                }
            }
        }, reconnectDelay)
        reconnectTimer = timer
    }

    @Synchronized
    private fun resetScheduledReconnect(delay: Long = RECONNECT_DELAY_INITIAL) {
        // Clamping also raises any delay below 100 ms to 100.
        reconnectDelay = MathUtils.clamp(delay, RECONNECT_DELAY_INITIAL, RECONNECT_DELAY_MAX)

        reconnectTimer?.cancel()
        reconnectTimer = null
    }

    protected open fun connect() {
        // At most one socket at a time; to get a new one, a caller must disconnect first, as
        // reconnect does.
        if (ws != null) {
            return
        }

        // An empty url or null token leaves no socket and no scheduled retry; a later update with
        // usable values reconnects.
        val urlString: String = url.takeIf { it.isNotEmpty() } ?: return
        val token: String = token ?: return

        val clientToken: ClientToken = ClientToken.newBuilder()
                .setVersion(1)
                .setSdkVersion(4325)
                .setPlatform(ClientToken.Platform.ANDROID)
                .setToken(token)
                .setLanguage(SupercellId.sharedServices.configuration.locale.acceptLanguage)
                .build()

        // URL_SAFE and NO_WRAP keep '+', '/' and line breaks out of the encoded token so it fits
        // in a query parameter.
        val clientTokenEncoded: String = Base64.encodeToString(clientToken.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)

        val uri: Uri = Uri.parse(urlString).buildUpon().appendQueryParameter("token", clientTokenEncoded).build()

        Log.d("WebSocketClient", "connect")

        val request: Request
        // OkHttp's Request.Builder.url throws IllegalArgumentException for a URL it cannot parse;
        // such a url is logged and no socket is opened.
        try {
            request = Request.Builder()
                    .url(uri.toString())
                    .build()
        } catch (e: Exception) {
            Log.e("WebSocketClient", "failed to build request", e)
            return
        }

        ws = client.newWebSocket(request, listener)
    }

    protected open fun disconnect() {
        val fws: WebSocket = ws ?: return

        Log.d("WebSocketClient", "disconnect")

        // ws is cleared before closing, so this socket's later onClosed fails the identity check
        // and schedules no reconnect.
        ws = null

        fws.close(NORMAL_CLOSURE_STATUS, "Goodbye !")
    }

    @Synchronized
    open fun update(url: String, token: String?) {
        // Unchanged values do nothing, so repeated identical updates keep a working connection.
        if (this.url == url && this.token == token) {
            return
        }

        this.url = url
        this.token = token

        // When offline this does nothing; the new values are used on the next connect.
        reconnect()
    }

    /**
     * Parses the outer ServerMessage, then for NOTIFICATION parses its data as a
     * NotificationMessage. A parse error, no presenting activity, the remote flag off, or a null
     * from IdNotification.parse ends handling with at most a log line.
     */
    protected fun onMessage(bytes: ByteArray) {
        val serverMessage: ServerMessage

        try {
            serverMessage = ServerMessage.parseFrom(bytes)
        } catch (e: Exception) {
            Log.e("WebSocketClient", "Failed to parse server message", e)
            return
        }

        // A null kind returns at once; kinds other than NOTIFICATION are ignored.
        when (serverMessage.kind ?: return) {
            ServerMessage.MessageKind.NOTIFICATION -> {

                val presentingActivity: Activity = SupercellId.presentingActivity ?: return

                if (!SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.WEB_SOCKET_NOTIFICATIONS_ENABLED)) {
                    return
                }

                val notificationMessage: NotificationMessage
                try {
                    notificationMessage = NotificationMessage.parseFrom(serverMessage.data)
                } catch (e: Exception) {
                    Log.e("WebSocketClient", "Failed to parse notification message", e)
                    return
                }

                Log.d("WebSocketClient", "Notification message received: kind ${notificationMessage.kind}")

                val notification: IdNotification = IdNotification.parse(notificationMessage) ?: return

                SupercellId.sharedServices.notificationQueue.handleNotification(presentingActivity, notification)
            }
            else -> {
                // no-op
            }
        }
    }

    companion object {
        /**
         * 1000 is the WebSocket normal-closure code.
         */
        private const val NORMAL_CLOSURE_STATUS = 1000

        /**
         * Backoff bounds in milliseconds.
         */
        private const val RECONNECT_DELAY_INITIAL = 100L
        private const val RECONNECT_DELAY_MAX = 10_000L
    }
}
