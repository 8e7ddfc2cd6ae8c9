package app.deeplink

import measurement.DeepLinkService

/** Holds the measurement service that the app.deeplink functions call. */
class DeepLinkRepository(val service: DeepLinkService)
