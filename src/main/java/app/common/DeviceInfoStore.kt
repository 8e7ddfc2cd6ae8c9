package app.common

/** The store that `DeviceInfoHolder` holds; nothing calls a member of it. */
class DeviceInfoStore
