package app.deviceinfo

/**
 * A data class that contains information about a location.
 *
 * @param latitude the latitude of the location
 * @param longitude the longitude of the location
 * @param addressInfo additional information about the location from an address
 */
data class LocationInfo(
    val latitude: Double?,
    val longitude: Double?,
    val addressInfo: LocationAddressInfo?
)
