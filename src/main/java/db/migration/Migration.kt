package db.migration

import driver.SupportConnection
import sqlite.SqlConnection
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 数据库从 [startVersion] 到 [endVersion] 的迁移。
 */
public abstract class Migration(
        public @JvmField val startVersion: Int,
        public @JvmField val endVersion: Int
    ) {
    /**
     * 通过连接执行迁移。默认只处理包装了数据库的连接，其他连接需要重写此方法。
     *
     * @param connection 数据库的连接。
     */
    public open fun migrate(connection: SqlConnection) {
        // 包装了数据库的连接交给 migrate(db) 处理
        if(connection !is SupportConnection)
            // A connection that does not wrap a SupportSQLiteDatabase must be handled by a subclass
            // overriding this method; otherwise this error is thrown.
            throw NotImplementedError(
                "Migration functionality with a provided SQLiteDriver requires overriding the migrate(SQLiteConnection) function."
                    ,
            )

        // The wrapped database goes to migrate(db), which in turn throws unless it is overridden.
        migrate(connection.db)
    }

    /**
     * 对数据库执行迁移。默认实现直接抛出异常，需要重写。
     *
     * @param db 要迁移的数据库。
     */
    public open fun migrate(db: SupportSQLiteDatabase) {
        // Reached when neither overload is overridden, so a migration that overrides neither one
        // always fails.
        throw NotImplementedError(
            "Migration functionality with a SupportSQLiteDatabase (without a provided SQLiteDriver) " +
                    "requires overriding the migrate(SupportSQLiteDatabase) function.",
        )
    }
}
