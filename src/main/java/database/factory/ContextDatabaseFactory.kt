/*
 * Supplies a SupportSQLiteOpenHelper factory that, for any configuration, builds a framework
 * helper keeping its database file in the no-backup directory and allowing data loss on recovery.
 * create takes only the name and callback from the incoming configuration. The private
 * FrameworkOpenHelper function then rebuilds a configuration with the two fixed flags and hands it
 * to the library's public factory.
 */
package database.factory

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

class ContextDatabaseFactory(@JvmField val context: Context) : SupportSQLiteOpenHelper.Factory {
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val callback = configuration.callback
        val name = configuration.name
        // A null or empty name means no database file to place, so any such configuration fails
        // here with IllegalArgumentException before a helper is built.
        require(!(name == null || name.isEmpty())) { "Must set a non-null database name to a configuration that uses the no backup directory." }
        // The two true values are useNoBackupDirectory then allowDataLossOnRecovery; no other
        // field of the incoming configuration is carried over.
        return FrameworkOpenHelper(
            context,
            name,
            callback,
            true,
            true
        )
    }
}

// androidx.sqlite's FrameworkSQLiteOpenHelper is internal to the library: its public factory makes
// the same helper from a configuration that carries the same arguments.
private fun FrameworkOpenHelper(
    context: Context,
    name: String,
    callback: SupportSQLiteOpenHelper.Callback,
    useNoBackupDirectory: Boolean,
    allowDataLossOnRecovery: Boolean,
): SupportSQLiteOpenHelper = FrameworkSQLiteOpenHelperFactory().create(
    SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(callback)
        .noBackupDirectory(useNoBackupDirectory).allowDataLossOnRecovery(allowDataLossOnRecovery).build()
)
