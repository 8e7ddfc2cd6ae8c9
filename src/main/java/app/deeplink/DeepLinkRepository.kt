package app.deeplink

import android.adservices.measurement.MeasurementManager
import measurement.DeepLinkService

/** Holds the measurement service that the app.deeplink functions call. */
class DeepLinkRepository(val service: DeepLinkService) {
    /** The service over the platform's [MeasurementManager]. */
    constructor(manager: MeasurementManager) : this(object : DeepLinkService(manager) {})
}
