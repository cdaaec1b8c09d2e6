/*
 * Tests the exporter, copier and importer tools through their main methods, using TestDatabase
 * copies of the demo data. Each test compares rows between databases table by table, sorted,
 * because a plain SELECT returns rows in no fixed order. The table list comes from DatabaseSetup's
 * deletion order.
 */
package com.borland.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * DatabaseExporter, DatabaseCopier and DatabaseImporter, each started through its main.
 */
public class DatabaseToolsTest {

	/**
	 * Sorting makes the row lists comparable, because the query has no ORDER BY.
	 */
	private static List<String> sortedRows(String url, String table) throws Exception {
		List<String> rows = TestDatabase.rows(url, "SELECT * FROM " + table);
		Collections.sort(rows);
		return rows;
	}

	/**
	 * The tables of deletionOrder.txt, less the first ones given.
	 */
	private static List<String> tables(int skip) throws Exception {
		List<String> tables = Arrays.asList(new DatabaseSetup().getDeletionOrder());
		// subList returns a view of the fixed-size list, and callers only read it.
		return tables.subList(skip, tables.size());
	}

	@Test
	public void exporterWritesAScriptThatRebuildsTheRows() throws Exception {
		ByteArrayOutputStream usage = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Standard output is captured to read the usage text, and it is restored in the finally
		// block even if main throws.
		System.setOut(new PrintStream(usage));
		try {
			// Two arguments are too few, so main only prints its usage.
			DatabaseExporter.main(new String[] { "jdbc:mysql://127.0.0.1/none", "export.sql" });
		} finally {
			System.setOut(out);
		}
		assertTrue(usage.toString().startsWith("Usage: DatabaseExporter dbUrl export_directory dbType"));

		String source = TestDatabase.setUp(TestDatabase.SERVER, "exporter_source_test", "newdemo");
		// Adds a quoted name, TIME and VARBINARY values and NULLs, so the round trip covers
		// escaping and these column types.
		TestDatabase.execute(source, "INSERT INTO T_Project (C_Id, C_Name) VALUES ('000000000009', 'O''Brien''s plan')",
				"ALTER TABLE T_TaskTemplate ADD C_At TIME, ADD C_Bin VARBINARY(8)",
				"INSERT INTO T_TaskTemplate VALUES ('000000000001', 'Timed', '13:45:07', x'0A0B'), ('000000000002', 'Empty', NULL, NULL)");
		String target = TestDatabase.setUp("exporter_target_test");
		// The target needs the same added columns, or the script's inserts into T_TaskTemplate
		// would not match.
		TestDatabase.execute(target, "ALTER TABLE T_TaskTemplate ADD C_At TIME, ADD C_Bin VARBINARY(8)");
		File script = Files.createTempFile("export", ".sql").toFile();
		// The arguments are the source URL, the script path, a database type, and a fourth
		// argument given as "/".
		DatabaseExporter.main(new String[] { source, script.getPath(), "mssql", "/" });

		try (Connection conn = DriverManager.getConnection(target); InputStream in = new FileInputStream(script)) {
			new SqlScript(conn, in).execute();
		}
		// The exporter's own list leaves out the first two tables of deletionOrder.txt.
		for (String table : tables(2)) {
			assertEquals(sortedRows(source, table), sortedRows(target, table), table);
		}
		// The doubled quotes in the insert leave single quotes in the data, and these must survive
		// the export.
		assertEquals(Arrays.asList("O'Brien's plan"), TestDatabase.rows(target, "SELECT C_Name FROM T_Project WHERE C_Id = '000000000009'"));
	}

	@Test
	public void copierSetsUpTheTargetAndCopiesEveryTable() throws Exception {
		String source = TestDatabase.setUp(TestDatabase.LOWERCASE_SERVER, "copier_source_test", "newdemo");
		String target = TestDatabase.create(TestDatabase.LOWERCASE_SERVER, "copier_target_test");
		// Each database is given as URL, user and password. The target was only created, so the
		// copier must set it up itself.
		DatabaseCopier.main(new String[] { TestDatabase.LOWERCASE_SERVER + "copier_source_test", "root", "",
				TestDatabase.LOWERCASE_SERVER + "copier_target_test", "root", "" });

		for (String table : tables(0)) {
			assertEquals(sortedRows(source, table), sortedRows(target, table), table);
		}
		// The copied target has the same 44 primary keys and 2 foreign keys as a database built by
		// setup.
		assertEquals(Arrays.asList("44"), TestDatabase.keys(target, "PRIMARY KEY"));
		assertEquals(Arrays.asList("2"), TestDatabase.keys(target, "FOREIGN KEY"));
	}

	@Test
	@Timeout(120)
	public void importerReplacesTheRowsOfEachTableWithItsFile() throws Exception {
		// An empty third argument sets up without demo data.
		String url = TestDatabase.setUp(TestDatabase.LOWERCASE_SERVER, "importer_test", "");
		TestDatabase.execute(url, "INSERT INTO T_Project (C_Id, C_Name) VALUES ('000000000001', 'Old')");
		File file = new File("project.txt");
		// The first line has a comma inside a quoted value. The second line's four-letter currency
		// is too long.
		Files.write(file.toPath(), ("\"000000000005\",\"Imported, with comma\",\"000000000001\",\"\",\"USD\",\"10\",\"20\",\"20\",\"USD\",\"USD\",\"USD\",\"10\",\"20\",\"20\"\n"
				+ "\"000000000006\",\"Currency too long\",\"000000000001\",\"\",\"EURO\",\"10\",\"20\",\"20\",\"USD\",\"USD\",\"USD\",\"10\",\"20\",\"20\"\n").getBytes("UTF-8"));
		Exception failure;
		try {
			failure = assertThrows(Exception.class,
					() -> DatabaseImporter.main(new String[] { TestDatabase.LOWERCASE_SERVER + "importer_test", "root", "" }));
		} finally {
			// The data file sits in the working folder and is deleted even when the assertion
			// fails.
			file.delete();
		}
		// The tables with no file are reported, and their rows stay.
		assertTrue(failure.getMessage().contains("t_resourcecalendar"));
		// Only the first line's row is left, so the old row was replaced. Its spent cost has the
		// base value 10.0.
		assertEquals(Arrays.asList("000000000005|Imported, with comma|10.0"), TestDatabase.rows(url, "SELECT C_Id, C_Name, C_SpentCostBC FROM T_Project"));
		// T_ResourceCalendar had no file, so its two default rows remain.
		assertEquals(Arrays.asList("2"), TestDatabase.rows(url, "SELECT count(*) FROM T_ResourceCalendar"));
	}

	@Test
	public void importerDropsTheForeignKeys() throws Exception {
		String url = TestDatabase.setUp("importer_constraints_test");
		try (Connection conn = DriverManager.getConnection(url)) {
			// The constructor is given null for the user and password; after the call, no foreign
			// key is left.
			new DatabaseImporter(url, null, null).dropAllConstraints(conn);
		}
		assertEquals(Arrays.asList("0"), TestDatabase.keys(url, "FOREIGN KEY"));
	}
}
