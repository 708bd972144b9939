package com.example.GaberApp.models

/** The remaining limit of one loan, as api_sisa_limit.php sends it. */
data class SisaLimitPerTransaksi(
    val no_sbg: String,
    val sisa_limit: Double
)
