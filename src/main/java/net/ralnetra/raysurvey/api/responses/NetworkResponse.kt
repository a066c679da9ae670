/*
 * Result wrapper: Success carries data, Error an optional code, Loading neither; unused fields
 * stay null.
 */
package net.ralnetra.raysurvey.api.responses

sealed class NetworkResponse<T>(val data: T? = null, val errorCode: Int? = null) {
    class Success<T>(data: T) : NetworkResponse<T>(data)
    class Error<T>(errorCode: Int?) : NetworkResponse<T>(errorCode = errorCode)
    class Loading<T> : NetworkResponse<T>()
}
