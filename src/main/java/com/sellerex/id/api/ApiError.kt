package com.sellerex.id.api

/**
 * An error the server (or the client in its place) names by [key], e.g. "generic".
 */
class ApiError(val key: String) : Exception(key)

/**
 * The server answered with an HTTP status other than 200 or 201.
 */
class ApiServerException(message: String, val code: Int) : Exception(message)
