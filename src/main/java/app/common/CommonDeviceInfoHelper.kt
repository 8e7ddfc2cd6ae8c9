package app.common

/** The device-info helper that `DeviceIdentifiers` is built with; it calls no member of it. */
class CommonDeviceInfoHelper
