/*
 * Sends every server request through request(). openConnection sets timeouts and identity headers,
 * a form body turns the request into a POST, and the status code decides between returning the
 * body and throwing. Every failure is a ZCException: HTTP 404 gives LINK_NAME_ERROR, other codes
 * of 400 and above give ERROR_OCCURED, and I/O failures give NETWORK_ERROR.
 */
package com.zoho.creator.framework.network

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZCResourceString
import com.zoho.creator.framework.utils.ZOHOCreator
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Blocking HTTP calls to the server; call them off the main thread. Every request carries the user
 * agent and agent type of the build configuration, and the signed-in user's access token. The
 * server answers errors with HTTP 4xx/5xx and {"code", "message"}; the message becomes the exception's.
 */
object NetworkUtil {

    /**
     * Applies separately to connecting and to each read, so one request can take longer than 30 s
     * in total.
     */
    private const val TIMEOUT_MILLIS = 30000

    @Throws(ZCException::class)
    fun getURL(url: String): String = String(request(url, null), Charsets.UTF_8)

    @Throws(ZCException::class)
    fun getBytes(url: String): ByteArray = request(url, null)

    /**
     * Posts the pairs form-encoded.
     */
    @Throws(ZCException::class)
    fun postURL(url: String, nvPair: List<Pair<String, String>>): String {
        // Names and values are both encoded, e.g. [("a","x y"),("b","1&2")] gives "a=x+y&b=1%262".
        // An empty list gives "", which still sends a POST with an empty body.
        return String(request(url, nvPair.joinToString("&") { encode(it.first) + "=" + encode(it.second) }), Charsets.UTF_8)
    }

    /**
     * Encodes each query value once: a value that is already encoded is decoded first, so
     * "a?q=x y" and "a?q=x%20y" both give "a?q=x+y".
     */
    fun getURLWithEncodedQuery(url: String): String {
        val queryStart = url.indexOf('?')
        if (queryStart < 0) {
            return url
        }
        // Splits on "&" and joins the parts again, so an empty parameter, as in "a=1&&b=2", is
        // kept.
        val query = url.substring(queryStart + 1).split("&").joinToString("&") { param ->
            val equals = param.indexOf('=')
            // Only the text after the first "=" changes; names and parameters without "=" stay as
            // given. e.g. "q=a/b" becomes "q=a%2Fb", and "q=1+1" decodes to "1 1" and comes back
            // as "q=1+1".
            if (equals < 0) param else param.substring(0, equals + 1) + encode(decode(param.substring(equals + 1)))
        }
        return url.substring(0, queryStart + 1) + query
    }

    /**
     * Form encoding: a space becomes "+"; letters, digits and . - * _ stay unchanged.
     */
    internal fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /**
     * A malformed escape such as "%zz" makes URLDecoder throw; the value is then returned
     * undecoded, and encode turns its "%" into "%25".
     */
    internal fun decode(value: String): String {
        return try {
            URLDecoder.decode(value, "UTF-8")
        } catch (e: IllegalArgumentException) {
            value
        }
    }

    /**
     * A connection to the server that carries the user agent, agent type and the user's access token.
     */
    @Throws(IOException::class)
    fun openConnection(url: String): HttpURLConnection {
        // No network traffic yet; the connection is made when the body is written or the response
        // code is read.
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MILLIS
        connection.readTimeout = TIMEOUT_MILLIS
        connection.setRequestProperty("User-Agent", ZOHOCreator.getUserAgent())
        // A null value leaves the header out, so without a signed-in user or token no
        // Authorization header is sent.
        ZOHOCreator.getAgentType()?.let { connection.setRequestProperty("X-Agent-Type", it) }
        ZOHOCreator.getCurrentUser()?.accessToken?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        return connection
    }

    private fun request(url: String, formBody: String?): ByteArray {
        var connection: HttpURLConnection? = null
        try {
            connection = openConnection(url)
            // Any non-null body, even an empty one, makes a POST; null keeps the default GET.
            if (formBody != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                // The body stream must be written and closed before the response code is read.
                connection.outputStream.use { it.write(formBody.toByteArray(Charsets.UTF_8)) }
            }
            // Blocks until the status line arrives; an unreachable host fails here or at the write
            // above with an IOException.
            val code = connection.responseCode
            // From 400 up, HttpURLConnection throws when inputStream is read, so the error body is
            // read from errorStream, which can be null when there is no body.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            // A null stream gives an empty body instead of failing.
            val body = stream?.use { it.readBytes() } ?: ByteArray(0)
            if (code >= 400) {
                // A body that is not JSON, such as an HTML error page, gives "", and the generic
                // resource text is then used.
                val message = try {
                    JSONObject(String(body, Charsets.UTF_8)).optString("message")
                } catch (e: JSONException) {
                    ""
                }
                // e.g. 404 with {"message":"No such report"} throws LINK_NAME_ERROR with that
                // message; a 500 with an HTML body throws ERROR_OCCURED with the generic text. In
                // both cases the detail keeps the code, the URL and the raw body.
                throw ZCException(message.ifEmpty { ZCResourceString.getString("an_error_has_occured") }, if (code == 404) ZCException.LINK_NAME_ERROR else ZCException.ERROR_OCCURED,
                        "HTTP $code from $url: " + String(body, Charsets.UTF_8))
            }
            return body
        } catch (e: IOException) {
            throw ZCException(ZCResourceString.getString("an_error_has_occured"), ZCException.NETWORK_ERROR, "$url: $e")
        } finally {
            // The connection is released on every path, including after a throw.
            connection?.disconnect()
        }
    }
}
