package com.borland.database;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * New databases on the test servers, and the settings that point the program at one. The servers
 * are set by the system properties test.db.server (the machine's MariaDB) and
 * test.db.lowercase.server (the one with lower_case_table_names=1).
 */
public class TestDatabase {

	public static final String SERVER = System.getProperty("test.db.server", "jdbc:mysql://127.0.0.1:3306/");
	public static final String LOWERCASE_SERVER = System.getProperty("test.db.lowercase.server", "jdbc:mysql://127.0.0.1:3307/");

	/**
	 * Drops and creates the database, and returns its URL, with root's credentials in it.
	 */
	public static String create(String server, String name) throws Exception {
		String credentials = "?user=root&password=";
		try (Connection conn = DriverManager.getConnection(server + credentials);
				Statement stmt = conn.createStatement()) {
			stmt.execute("DROP DATABASE IF EXISTS " + name);
			stmt.execute("CREATE DATABASE " + name);
		}
		return server + name + credentials;
	}

	/**
	 * Points LegatoConfig at the database and a new repository folder, with no demo data and
	 * migrations on; returns the repository folder.
	 */
	public static File useSettings(String url) throws Exception {
		File repository = Files.createTempDirectory("repository").toFile();
		System.setProperty("database.url", url);
		System.setProperty("repositoryPath", repository.getPath());
		System.setProperty("initDbLoad", "");
		System.setProperty("skipMigration", "false");
		return repository;
	}

	/**
	 * A new database on the machine's server, set up by DatabaseSetup, with the settings pointing
	 * at it.
	 */
	public static String setUp(String name) throws Exception {
		return setUp(SERVER, name, "");
	}

	/**
	 * A new database set up by DatabaseSetup with the given initDbLoad, with the settings pointing
	 * at it (and initDbLoad empty again).
	 */
	public static String setUp(String server, String name, String initDbLoad) throws Exception {
		String url = create(server, name);
		useSettings(url);
		System.setProperty("initDbLoad", initDbLoad);
		try {
			new DatabaseSetup().initialize();
		} finally {
			System.setProperty("initDbLoad", "");
		}
		return url;
	}

	public static void execute(String url, String... sql) throws Exception {
		try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
			for (String s : sql) {
				stmt.execute(s);
			}
		}
	}

	/**
	 * The rows of a query, each row its columns joined by "|".
	 */
	public static List<String> rows(String url, String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection conn = DriverManager.getConnection(url);
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= n; i++) {
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/**
	 * How many constraints of the type ("PRIMARY KEY", "FOREIGN KEY") the database holds.
	 */
	public static List<String> keys(String url, String type) throws Exception {
		return rows(url, "SELECT count(*) FROM information_schema.table_constraints"
				+ " WHERE table_schema = database() AND constraint_type = '" + type + "'");
	}

	/**
	 * Removes a migration's markers, so that the next start of the setup runs it again.
	 */
	public static void unmark(String url, String... markers) throws Exception {
		for (String marker : markers) {
			execute(url, "DELETE FROM T_TempoData WHERE C_AttributeId = '" + marker + "'");
		}
	}

	/**
	 * Runs the setup start again with the migration's markers removed.
	 */
	public static void migrate(String url, String... markers) throws Exception {
		unmark(url, markers);
		new DatabaseSetup().initialize();
	}
}
