/*
 * Runs SqlScript over scripts built in memory against a new, empty database and checks which
 * statements took effect.
 */
package com.borland.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class SqlScriptTest {

	/**
	 * Each call builds a new SqlScript on its own connection and closes that connection
	 * afterwards.
	 */
	private static void run(String url, String script) throws Exception {
		try (Connection conn = DriverManager.getConnection(url)) {
			new SqlScript(conn, new ByteArrayInputStream(script.getBytes("UTF-8"))).execute();
		}
	}

	@Test
	public void runsEachStatementAndSkipsAFailingOne() throws Exception {
		String url = TestDatabase.create(TestDatabase.SERVER, "sqlscript_test");
		// A statement ends at a slash alone on a line or at a line's end, trailing spaces allowed.
		// The failing T_Missing insert is skipped without stopping the rest, and the final
		// statement, lacking a delimiter, never runs.
		run(url, "-- a comment line\n"
				+ "CREATE TABLE T_Item (C_Id VARCHAR(12),\n C_Name VARCHAR(20))\n/\n"
				+ "INSERT INTO T_Item VALUES ('1', 'one')\n/\n"
				+ "INSERT INTO T_Missing VALUES ('x')\n/\n"
				+ "INSERT INTO T_Item VALUES ('2', 'two') /\n"
				+ "INSERT INTO T_Item VALUES ('4', 'spaces after') /  \n"
				+ "INSERT INTO T_Item VALUES ('3', 'no delimiter')\n");
		assertEquals(Arrays.asList("1|one", "2|two", "4|spaces after"), TestDatabase.rows(url, "SELECT * FROM T_Item ORDER BY C_Id"));
	}

	@Test
	public void aDelimiterLineChangesTheDelimiterOfItsScriptOnly() throws Exception {
		String url = TestDatabase.create(TestDatabase.SERVER, "sqlscript_delimiter_test");
		// DELIMITER ; switches this script to semicolons, while the next SqlScript splits on a
		// slash again.
		run(url, "DELIMITER ;\nCREATE TABLE T_Item (C_Id VARCHAR(12));\nINSERT INTO T_Item VALUES ('1');\n");
		run(url, "INSERT INTO T_Item VALUES ('2')\n/\n");
		assertEquals(Arrays.asList("1", "2"), TestDatabase.rows(url, "SELECT * FROM T_Item ORDER BY C_Id"));
	}
}
