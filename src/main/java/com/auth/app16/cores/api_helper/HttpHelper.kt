/*
 * Builds and sends the SDK's requests to its server. url() takes a path on the server base address
 * of the configurator (or a whole address); the parameters go through the configurator's request
 * signer, and what it returns is POSTed as a form (upLoad sends it with a file as multipart). The
 * request runs on a worker thread; the reply's envelope (DataFrameEntity) is shown to the
 * configurator's HttpListener, then the callback gets the outcome on the main thread: success with
 * the data read into the ClazzParse type (or as text for postString/upLoad), failure with the
 * server's code and message, or cancel when the server cannot be reached. With a Context that is an
 * Activity, the configurator's loading layout covers it while the request runs.
 * urlString() and webUrl() build addresses to open in a browser: with the plain query parameters,
 * or with the signed parameters.
 */
package com.auth.app16.cores.api_helper

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.auth.app16.cores.jin_equips.TinsEquips
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HttpHelper private constructor() {

    private var address = ""
    private val params = LinkedHashMap<String, Any>()
    private val queries = LinkedHashMap<String, Any>()
    private var uploadPath: String? = null

    fun url(url: String): HttpHelper {
        address = url
        return this
    }

    fun addParam(map: Map<String, *>?): HttpHelper {
        map?.forEach { (key, value) -> params[key] = value ?: "" }
        return this
    }

    fun addParam(key: String, value: Any?): HttpHelper {
        params[key] = value ?: ""
        return this
    }

    fun addQuery(map: Map<String, *>?): HttpHelper {
        map?.forEach { (key, value) -> queries[key] = value ?: "" }
        return this
    }

    fun addQuery(key: String, value: Any?): HttpHelper {
        queries[key] = value ?: ""
        return this
    }

    /** The file upLoad sends, by its path. */
    fun file(path: String): HttpHelper {
        uploadPath = path
        return this
    }

    /** The request's full address: the server base address and the path. */
    fun fullUrl(): String {
        if (address.startsWith("http://") || address.startsWith("https://")) {
            return address
        }
        val base = TinsEquips.getInstance().serverUrl ?: ""
        return base.trimEnd('/') + "/" + address.trimStart('/')
    }

    /** The full address with the query parameters. */
    fun urlString(): String = join(fullUrl(), queries)

    /** The full address with the signed parameters, for a web page of the server. */
    fun webUrl(): String = join(fullUrl(), signed())

    fun <T> post(deserializable: ClazzParse<T>, callback: ResultCall<T>.(ResultCall<T>) -> Unit) {
        post(null, deserializable, callback)
    }

    fun <T> post(
        context: Context?,
        deserializable: ClazzParse<T>,
        callback: ResultCall<T>.(ResultCall<T>) -> Unit
    ) {
        send(context, deserializable.type, callback)
    }

    fun postString(callback: ResultCall<String>.(ResultCall<String>) -> Unit) {
        send(null, null, callback)
    }

    fun postString(context: Context?, showLoading: Boolean, handler: JavaResultHandlerImp<String>) {
        send<String>(if (showLoading) context else null, null) { result ->
            result.successRaw { handler.onResultRaw(it) }
            result.failure { handler.failure(it) }
            result.cancel { handler.cancel() }
        }
    }

    fun upLoad(callback: ResultCall<String>.(ResultCall<String>) -> Unit) {
        send(null, null, callback)
    }

    /** type null: the data is handed on as text. */
    private fun <T> send(context: Context?, type: Type?, callback: ResultCall<T>.(ResultCall<T>) -> Unit) {
        val waiting = showWaiting(context)
        val main = Handler(Looper.getMainLooper())
        executor.execute {
            val result: ResultCall<T>? = execute(type)
            main.post {
                waiting?.let { (it.parent as? ViewGroup)?.removeView(it) }
                result?.let { it.callback(it) }
            }
        }
    }

    /** The outcome, or null when the HttpListener took the reply. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> execute(type: Type?): ResultCall<T>? {
        val url = fullUrl()
        val text: String
        val status: Int
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            connection.requestMethod = "POST"
            connection.doOutput = true
            val body = signed()
            val path = uploadPath
            if (path == null) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(encode(body).toByteArray(Charsets.UTF_8)) }
            } else {
                val boundary = "----app16" + UUID.randomUUID().toString().replace("-", "")
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                connection.outputStream.use { writeMultipart(it, boundary, body, File(path)) }
            }
            status = connection.responseCode
            val stream = if (status < 400) connection.inputStream else connection.errorStream
            text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            connection.disconnect()
        } catch (e: IOException) {
            e.printStackTrace()
            return cancelCall()
        }
        val entity = try {
            gson.fromJson(text, DataFrameEntity::class.java)
        } catch (e: Exception) {
            null
        } ?: return failureCall(
            if (status == HttpURLConnection.HTTP_OK) Error(-1, "Unreadable reply") else Error(status, "HTTP $status")
        )
        if (TinsEquips.getInstance().httpListener?.onListener(url, entity) == false) {
            return null
        }
        if (entity.code != DataFrameEntity.CODE_SUCCESS) {
            return failureCall(Error(entity.code, entity.message ?: ""))
        }
        val raw = rawText(entity.data)
        if (type == null) {
            return successCall(raw as T, raw)
        }
        return try {
            val data: T? = gson.fromJson(entity.data, type)
            if (data == null) failureCall(Error(-1, entity.message ?: "")) else successCall(data, raw)
        } catch (e: Exception) {
            failureCall(Error(-1, e.message ?: ""))
        }
    }

    private fun rawText(data: JsonElement?): String = when {
        data == null || data.isJsonNull -> ""
        data.isJsonPrimitive && data.asJsonPrimitive.isString -> data.asString
        else -> data.toString()
    }

    private fun signed(): Map<String, Any> =
        TinsEquips.getInstance().gameParamDecrypt?.onEncrypt(address, params) ?: params

    private fun writeMultipart(out: OutputStream, boundary: String, fields: Map<String, Any>, file: File) {
        val head = StringBuilder()
        fields.forEach { (key, value) ->
            head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n")
                .append(value).append("\r\n")
        }
        head.append("--").append(boundary).append("\r\n")
            .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.name).append("\"\r\n")
            .append("Content-Type: application/octet-stream\r\n\r\n")
        out.write(head.toString().toByteArray(Charsets.UTF_8))
        file.inputStream().use { it.copyTo(out) }
        out.write("\r\n--$boundary--\r\n".toByteArray(Charsets.UTF_8))
    }

    /** Covers the activity with the configurator's loading layout (its first text shows the waiting message). */
    private fun showWaiting(context: Context?): View? {
        val activity = context as? Activity ?: return null
        val equips = TinsEquips.getInstance()
        if (equips.loadingLayoutId == 0) {
            return null
        }
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return null
        val view = LayoutInflater.from(activity).inflate(equips.loadingLayoutId, content, false)
        if (equips.requestWaitingMsgId != 0) {
            firstText(view)?.setText(equips.requestWaitingMsgId)
        }
        view.isClickable = true
        content.addView(view)
        return view
    }

    private fun firstText(view: View): TextView? {
        if (view is TextView) {
            return view
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                firstText(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    companion object {

        private val gson = Gson()

        private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "app16-http").apply { isDaemon = true }
        }

        @JvmStatic
        fun newInstance(): HttpHelper = HttpHelper()

        @JvmStatic
        fun postString(
            helper: HttpHelper,
            context: Context?,
            showLoading: Boolean,
            callback: ResultCall<String>.(ResultCall<String>) -> Unit
        ) {
            helper.send(if (showLoading) context else null, null, callback)
        }

        private fun encode(map: Map<String, Any>): String = map.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
        }

        private fun join(url: String, map: Map<String, Any>): String {
            if (map.isEmpty()) {
                return url
            }
            return url + (if (url.contains('?')) "&" else "?") + encode(map)
        }
    }
}
