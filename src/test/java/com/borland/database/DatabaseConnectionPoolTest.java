/*
 * Builds a connection pool from the settings that TestDatabase.useSettings supplies. It checks the
 * vendor and database name the pool reports, and how its active count follows connections that are
 * opened and closed. A URL of an unsupported vendor must fail construction.
 */
package com.borland.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.borland.bms.common.exception.InitializationException;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

public class DatabaseConnectionPoolTest {

	@Test
	public void poolsConnectionsOfTheConfiguredDatabase() throws Exception {
		TestDatabase.useSettings(TestDatabase.create(TestDatabase.SERVER, "pool_test"));
		DatabaseConnectionPool pool = new DatabaseConnectionPool();
		try {
			assertEquals("MySQL", pool.getDBVendor());
			assertEquals("pool_test", pool.getDBName());
			Connection first = pool.getConnection();
			Connection second = pool.getConnection();
			// The maximum of 20 is the database.maxActive default, and each open connection adds
			// one to the active count.
			assertEquals("active: 2 max: 20", pool.getStatistics());
			first.close();
			second.close();
			// Closing a pooled connection returns it to the pool, so the active count drops back
			// to 0.
			assertEquals("active: 0 max: 20", pool.getStatistics());
		} finally {
			// The pool is shut down even when an assertion fails.
			pool.shutDown();
		}
	}

	@Test
	public void refusesAUrlOfNoSupportedVendor() throws Exception {
		TestDatabase.useSettings("jdbc:postgresql://127.0.0.1/test");
		// Construction fails here, so the pool never needs shutting down.
		assertThrows(InitializationException.class, () -> new DatabaseConnectionPool());
	}
}
