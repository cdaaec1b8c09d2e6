package com.borland.bms.common.config;

import com.borland.bms.common.exception.InitializationException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The program's settings, read once from the properties file named by the system property
 * legato.config (legato.properties in the working folder by default). A system property of the
 * same name as a key overrides the file; a missing file leaves every setting at its default.
 */
public class LegatoConfig {

	private static final LegatoConfig instance = new LegatoConfig();

	private static Properties settings = null;
	private static String databaseVendor = null;
	private static String databaseName = null;

	public static LegatoConfig getInstance() {
		return instance;
	}

	private static synchronized String get(String key, String defaultValue) {
		if (settings == null) {
			settings = new Properties();
			String path = System.getProperty("legato.config", "legato.properties");
			try (InputStream in = new FileInputStream(path)) {
				settings.load(in);
			} catch (java.io.FileNotFoundException e) {
				// no settings file: the defaults and system properties apply
			} catch (IOException e) {
				throw new InitializationException("Cannot read the settings file, " + path, e);
			}
		}
		return System.getProperty(key, settings.getProperty(key, defaultValue)).trim();
	}

	public static String getDatabaseUrl() {
		return get("database.url", "");
	}

	public static String getDatabaseUser() {
		return get("database.user", "");
	}

	public static String getDatabasePassword() {
		return get("database.password", "");
	}

	public static int getMaxActiveDatabaseConnection() {
		return Integer.parseInt(get("database.maxActive", "20"));
	}

	public static int getMaxIdleDatabaseConnection() {
		return Integer.parseInt(get("database.maxIdle", "10"));
	}

	public static long getMaxWaitDatabaseConnection() {
		return Long.parseLong(get("database.maxWait", "10000"));
	}

	public static int getMaxOpenPreparedStatements() {
		return Integer.parseInt(get("database.maxOpenPreparedStatements", "-1"));
	}

	public static boolean isTestOnBorrow() {
		return Boolean.parseBoolean(get("database.testOnBorrow", "false"));
	}

	public static boolean isTestOnReturn() {
		return Boolean.parseBoolean(get("database.testOnReturn", "false"));
	}

	/**
	 * Empty, "demo" or "newdemo": the data loaded into a new database.
	 */
	public static String getInitDbLoad() {
		return get("initDbLoad", "");
	}

	public static boolean isSkipMigration() {
		return Boolean.parseBoolean(get("skipMigration", "false"));
	}

	/**
	 * The ISO 4217 code of the currency that amounts are converted to.
	 */
	public static String getBaseCurrency() {
		return get("baseCurrency", "USD");
	}

	/**
	 * The folder under which migrations write their files; it must exist.
	 */
	public String getRepositoryPath() {
		return get("repositoryPath", "repository");
	}

	public static void setDatabaseVendor(String vendor) {
		databaseVendor = vendor;
	}

	public static void setDatabaseName(String name) {
		databaseName = name;
	}
}
