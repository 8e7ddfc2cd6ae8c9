/*
 * An immutable address record. Every text field may be null, while latitude and longitude are
 * always set. As a data class it compares and copies by value.
 */
package app.deviceinfo

data class LocationAddressInfo(
    val featureName: String?,
    val adminArea: String?,
    val subAdminArea: String?,
    val locality: String?,
    val subLocality: String?,
    val thoroughfare: String?,
    val subThoroughfare: String?,
    val premises: String?,
    val postalCode: String?,
    val countryCode: String?,
    val countryName: String?,
    val latitude: Double,
    val longitude: Double
)
