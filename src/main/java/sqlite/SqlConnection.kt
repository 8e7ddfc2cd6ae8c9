package sqlite

/** A connection that a Migration runs on. */
interface SqlConnection
