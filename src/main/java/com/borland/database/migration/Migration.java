package com.borland.database.migration;

import java.sql.Connection;

/**
 * Interface to perform database migration.
 */
public interface Migration {
    /**
     * Applies one migration step on the given connection; any failure is thrown to the caller.
     */
    public void migrate(Connection conn) throws Exception;
}
