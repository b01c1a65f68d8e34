/*
 * Holds mediation type strings keyed by string, empty by default.
 */
package com.ironsource

data class ApplicationExternalSettings(
    val mediationTypes: Map<String, String> = emptyMap(),
)
