package database.factory

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback as DatabaseCallback
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.sqlite.db.SupportSQLiteOpenHelper as OpenHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration as OpenHelperConfiguration
import androidx.sqlite.db.SupportSQLiteOpenHelper.Factory as OpenHelperFactory

class ContextDatabaseFactory(@JvmField val context: Context) : OpenHelperFactory {
    override fun create(configuration: OpenHelperConfiguration): OpenHelper {
        val callback = configuration.callback as DatabaseCallback
        val name = configuration.name as String?
        require(!(name == null || name.isEmpty())) { "Must set a non-null database name to a configuration that uses the no backup directory." }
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
    callback: DatabaseCallback,
    useNoBackupDirectory: Boolean,
    allowDataLossOnRecovery: Boolean,
): OpenHelper = FrameworkSQLiteOpenHelperFactory().create(
    OpenHelperConfiguration.builder(context).name(name).callback(callback)
        .noBackupDirectory(useNoBackupDirectory).allowDataLossOnRecovery(allowDataLossOnRecovery).build()
)
