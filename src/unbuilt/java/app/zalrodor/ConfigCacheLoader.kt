/*
 * Computes a value on a cache miss by loading the app id's config row from the store's database,
 * parsing and storing it, then returning that id's entry from the store's config cache.
 */
package app.zalrodor

import cache.BoundedCache
import validation.Arguments

class ConfigCacheLoader(val store: CardStore) : BoundedCache(20) {
    override fun compute(key: Any?): Any? {
        val appId = key as String
        Arguments.requireNotEmpty(appId)
        store.checkState()
        Arguments.requireNotEmpty(appId)
        val configStore = store.service.database
        Checks.requireInitialized(configStore)
        val row = configStore.queryConfig(appId)

        // With no database row, nothing is stored or logged.
        if (row == null) {
            return null
        }
        val appComponent = store.app as AppComponent
        val logHolder = appComponent.logHolder
        AppComponent.checkInitialized(logHolder)
        logHolder.verbose.log(appId, "Populate EES config from database on cache miss. appId")
        // Storing before the copy below means the copied map holds this app id's freshly parsed
        // config.
        store.storeConfig(appId, store.parseConfig(appId, row.target as ByteArray))
        val configCache = store.configCache
        val map = LinkedHashMap<Any?, Any?>()
        // Copies the cache entries while holding its lock, then looks the app id up in the copy.
        synchronized(configCache.lock) {
            for (entry in configCache.backing.map.entries) {
                map[entry.key] = entry.value
            }
        }
        // An id missing from the copy yields null.
        return map[appId] as com.google.android.gms.internal.measurement.D_2?
    }
}
