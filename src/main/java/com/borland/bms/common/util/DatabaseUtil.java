package com.borland.bms.common.util;

import java.sql.Connection;
import java.sql.SQLException;

public class DatabaseUtil {

	/**
	 * Returns "MSSQL", "MySQL" or "Oracle" by a substring of the connection's product name, tested
	 * in that order; any other product name is returned as it is.
	 */
	public static String getDatabaseVendor(Connection conn) throws SQLException {
		String dbProductName = conn.getMetaData().getDatabaseProductName();
		if (dbProductName.indexOf("SQL Server") != -1) {
			return "MSSQL";
		} else if (dbProductName.indexOf("MySQL") != -1) {
			return "MySQL";
		} else if (dbProductName.indexOf("Oracle") != -1) {
			return "Oracle";
		}
		return dbProductName;
	}
}
