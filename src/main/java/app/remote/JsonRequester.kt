/*
 * Sends a request with headers, handing the JSON reply or error text to callbacks.
 */
package app.remote

import org.json.JSONObject

interface JsonRequester {
    suspend fun send(
        headerOptions: Map<String, String>,
        onSuccess: suspend (JSONObject) -> Unit,
        onFailure: suspend (String) -> Unit
    )
}
