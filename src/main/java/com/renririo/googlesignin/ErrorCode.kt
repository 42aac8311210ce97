/*
 * Kinds of sign-in failure; Unity receives each one as its ordinal, so reordering the entries
 * changes the numbers.
 */
package com.renririo.googlesignin

enum class ErrorCode {
    UNDEFINED,
    USER_CANCEL,
    NETWORK_ERROR,
    TIMEOUT,
    UNAVAILABLE_API_VERSION
}
