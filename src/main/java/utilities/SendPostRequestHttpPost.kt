/*
 * Sends a POST through the shared client and streams a successful response body into a new
 * temporary file, whose path is never returned.
 */
package utilities

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.util.cio.writeChannel
import io.ktor.utils.io.copyAndClose
import kotlinx.coroutines.runBlocking

import java.io.File
import java.net.URL

// The one client that every post goes through.
val client = HttpClient(CIO)

// Posts the body from a handler that does not suspend, and waits until it is done.
fun httpPost(url: String, bodyString: String) = runBlocking { httpPostBody(url, bodyString) }

// Posts the body and copies the response content into a temp file; returns the copied byte count, or Unit on failure.
internal suspend fun httpPostBody(url: String, bodyString: String): Any {
    // Created outside the try, so a failure to create the file propagates instead of becoming
    // Unit.
    val file = File.createTempFile("ktor", "http-client")
    return try {
        val statement = HttpStatement(HttpRequestBuilder().apply { url(URL(url)); body = bodyString; method = HttpMethod.Post }, client)

        statement.execute().run {
            // Non-2xx statuses are thrown here and caught below, so they also end as Unit.
            if (!status.isSuccess()) {
                throw HttpClientException(this)
            }

            content.copyAndClose(file.writeChannel())
        }
    } catch (e: Exception) {
        println(e.stackTrace.contentToString())
    }
}
