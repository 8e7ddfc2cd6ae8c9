package driver

import androidx.sqlite.db.SupportSQLiteDatabase
import sqlite.SqlConnection

/** A connection that wraps a [SupportSQLiteDatabase]; Migration hands its [db] to migrate(db). */
class SupportConnection(val db: SupportSQLiteDatabase) : SqlConnection
