/*
 * Wraps a failed ktor response as an IOException whose message gives its status.
 */
package utilities

import io.ktor.client.statement.HttpResponse

import java.io.IOException

data class HttpClientException(val response: HttpResponse) : IOException("HTTP Error ${response.status}")
