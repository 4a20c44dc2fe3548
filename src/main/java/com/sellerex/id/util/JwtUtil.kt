package com.sellerex.id.util

import android.util.Base64
import org.json.JSONException
import org.json.JSONObject

object JwtUtil {
    /**
     * The JSON body (the second, base64url part) of a JSON web token, or null when the token has
     * no such part or it does not decode to a JSON object. The signature is not checked.
     */
    fun getBody(token: String): JSONObject? {
        val parts = token.split(".")
        if (parts.size < 2) {
            return null
        }
        return try {
            JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8))
        } catch (e: IllegalArgumentException) {
            null
        } catch (e: JSONException) {
            null
        }
    }
}
