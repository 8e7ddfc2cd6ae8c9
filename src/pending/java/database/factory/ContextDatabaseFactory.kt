package database.factory

import android.content.Context
import db.DatabaseCallback
import framework.FrameworkOpenHelper
import sqlite.OpenHelper
import sqlite.OpenHelperConfiguration
import sqlite.OpenHelperFactory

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
