package app.deviceinfo

/** What `NetworkInfoCollector.networkInfo` reports: radio type and generation, operator codes, and the cell. */
data class ConfigStore(
    val type: String,
    val generation: String,
    val mnc: Int?,
    val mcc: Int?,
    val cid: Int?,
    val lac: Int?,
)
