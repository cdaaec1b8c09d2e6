/*
 * Runs DatabaseSetup on fresh and on existing databases. It checks the tables, default rows, key
 * constraints and migration markers in T_TempoData, and how the skipMigration setting stops
 * pending migration files. The setting is cleared after each test so that later setups run their
 * migrations.
 */
package com.borland.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class DatabaseSetupTest {

	/**
	 * This counts migration files marked Done, one marker per applied .txt file.
	 */
	private static final String MIGRATION_FILES = "SELECT count(*) FROM T_TempoData WHERE C_AttributeId LIKE '%.txt' AND C_Value = 'Done'";

	@AfterEach
	public void resetSettings() {
		System.clearProperty("skipMigration");
	}

	@Test
	public void setsUpANewDatabase() throws Exception {
		String url = TestDatabase.setUp("setup_new_test");
		// The '/' escape makes the underscore literal, so only tables whose names start with T_
		// are counted.
		assertEquals(Arrays.asList("44"), TestDatabase.rows(url,
				"SELECT count(*) FROM information_schema.tables WHERE table_schema = database() AND table_name LIKE 'T/_%' ESCAPE '/'"));
		assertEquals(Arrays.asList("000000000001|7-Day Week", "000000000002|5-Day Week"),
				TestDatabase.rows(url, "SELECT C_CalendarId, C_Name FROM T_ResourceCalendar ORDER BY C_CalendarId"));
		// A new database gets the default currency, the default locale and the five-day calendar
		// as the system default.
		assertEquals(Arrays.asList("G_DEFAULT_CURRENCY_CODE|USD", "G_DEFAULT_LOCALE|en_US", "G_SYSTEM_DEFAULT_CALENDAR|000000000002"),
				TestDatabase.rows(url, "SELECT C_LegaResourceId, C_Value FROM T_LegaResource ORDER BY C_LegaResourceId"));
		assertEquals(Arrays.asList("21"), TestDatabase.rows(url, MIGRATION_FILES));
		assertEquals(Arrays.asList("44"), TestDatabase.keys(url, "PRIMARY KEY"));
		assertEquals(Arrays.asList("2"), TestDatabase.keys(url, "FOREIGN KEY"));
	}

	@Test
	public void loadsTheDemoDataAfterTheMigrations() throws Exception {
		// The demo data is loaded after the migrations, so its amounts already have base-currency
		// values such as 1500.0.
		String url = TestDatabase.setUp(TestDatabase.SERVER, "setup_demo_test", "demo");
		assertEquals(Arrays.asList("000000000001|Website Redesign|1500.0", "000000000002|Data Center Move|0.0"),
				TestDatabase.rows(url, "SELECT C_Id, C_Name, C_SpentCostBC FROM T_Project ORDER BY C_Id"));
		assertEquals(Arrays.asList("2"), TestDatabase.keys(url, "FOREIGN KEY"));
	}

	@Test
	public void migratesTheNewDemoData() throws Exception {
		String url = TestDatabase.setUp(TestDatabase.SERVER, "setup_newdemo_test", "newdemo");
		// The new demo data goes through the migrations: its release is renamed after its owner,
		// and its spent cost is converted.
		assertEquals(Arrays.asList("Office Upgrade|USD|125.0", "Office Upgrade - Default Release|USD|null"),
				TestDatabase.rows(url, "SELECT C_Name, C_Currency, C_SpentCostBC FROM T_Project ORDER BY C_Id"));
		assertEquals(Arrays.asList("000000000100"), TestDatabase.rows(url, "SELECT C_FileId FROM T_FileVersion"));
	}

	@Test
	public void runsAMigrationFileOnceAndNotWhenMigrationIsSkipped() throws Exception {
		String url = TestDatabase.setUp("setup_again_test");
		String release = "SELECT C_Name FROM T_Project WHERE C_Id = '000000000011'";
		TestDatabase.execute(url,
				"INSERT INTO T_Project (C_Id, C_Name) VALUES ('000000000010', 'Plant')",
				"INSERT INTO T_Project (C_Id, C_Name, C_Type) VALUES ('000000000011', 'Default Release', '900000000003')",
				"INSERT INTO T_ProjectRelease (C_ProjectId, C_ReleaseId) VALUES ('000000000010', '000000000011')");

		// This database was already set up with every migration marked Done, so the release-name
		// migration does not run again and the name stays.
		new DatabaseSetup().initialize();
		assertEquals(Arrays.asList("Default Release"), TestDatabase.rows(url, release));

		TestDatabase.unmark(url, "0015-DefaultReleaseNameMigration.txt");
		System.setProperty("skipMigration", "true");
		// With the marker removed but migration skipped, the file stays pending: the name is
		// unchanged and only 20 files are marked.
		new DatabaseSetup().initialize();
		assertEquals(Arrays.asList("Default Release"), TestDatabase.rows(url, release));
		assertEquals(Arrays.asList("20"), TestDatabase.rows(url, MIGRATION_FILES));

		System.setProperty("skipMigration", "false");
		// Once skipping is off, the pending file runs and is marked again. A rerun of setup does
		// not add primary keys.
		new DatabaseSetup().initialize();
		assertEquals(Arrays.asList("Plant - Default Release"), TestDatabase.rows(url, release));
		assertEquals(Arrays.asList("21"), TestDatabase.rows(url, MIGRATION_FILES));
		assertEquals(Arrays.asList("44"), TestDatabase.keys(url, "PRIMARY KEY"));
	}
}
