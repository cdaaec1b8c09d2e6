package com.borland.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * Simple script runner for executing script programatically
 */
public class SqlScript {

	private static Logger logger = LoggerFactory.getLogger(SqlScript.class
			.getName());

	public static String DELIMITER = "/";
	public static String COMMENT = "--";
	/**
	 * This script's delimiter: DELIMITER to begin with, changed by the script's DELIMITER lines.
	 */
	private String delimiter = DELIMITER;
	private File script;
	private Connection con = null;
	private InputStream is = null;

	public SqlScript(Connection con, String scriptFileName) throws SQLException {
		this.con = con;
		this.script = new File(scriptFileName);
	}

	public SqlScript(Connection con, InputStream is) throws SQLException {
		this.con = con;
		this.is = is;
	}

	/**
	 * Executes the statements in the script.
	 * 
	 * @throws IOException
	 * @throws SQLException
	 */
	public void execute() throws IOException, SQLException {
		BufferedReader reader = null;
		
		// A script given by file name is read relative to the working directory; otherwise the
		// given stream is read.
		if(script != null)
			reader = new BufferedReader(new FileReader(script));
		else
			reader = new BufferedReader(new InputStreamReader(is));
		
		String line;
		StringBuffer query = new StringBuffer();

		Statement stmt = null;
		try {
			stmt = con.createStatement();

			while ((line = reader.readLine()) != null) {
				if (isComment(line))
					continue;
				if (line.startsWith("DELIMITER ")) {
				    // The rest of the line becomes the delimiter, so "DELIMITER ;" sets ";". The
				    // change holds for the rest of this script only.
				    delimiter = line.substring(10);
				    continue;
				}
				// Lines are joined with a space until one ends with the delimiter after trimming.
				// That line is added without its trailing spaces and the delimiter.
				if (checkStatementEnds(line)) {
					line = line.stripTrailing();
					query.append(line.substring(0, line.length()
							- delimiter.length()));
					logger.debug("Executing SQL: " + query);
					
					try {
						// A failing statement is logged and skipped; the statements after it still
						// run.
						stmt.execute(query.toString());
					} catch (Exception e) {
						// log the error and continue
						logger.warn("Failed to execute SQL, ("+query.toString()+"): " + e.getMessage());
					}
					query.setLength(0);
				} else {
					query.append(line + " ");
				}
			}

			// If there are sql statements that don't end in a delimeter, then
			// log a warning.
			if (query.toString().trim().length() != 0) {
				// Trailing text with no closing delimiter is never executed, only reported.
				logger.warn("SQL statement was not executed. Delimeter not found: "	+ delimiter);
			}
		} finally {
			reader.close();
			if (stmt != null)
				stmt.close();
		}

	}

	/**
	 * Returns true if the line is a comment
	 * 
	 * @param line
	 * @return
	 */
	private boolean isComment(String line) {

		if (line != null && line.length() > 0) {
			// Only whole lines starting with -- are skipped; a comment after SQL on the same line
			// stays in the statement.
			return line.trim().startsWith(COMMENT);
		}

		return false;

	}

	/**
	 * Returns true if the statement ends in DELIMITER
	 * 
	 * @param s
	 * @return
	 */
	private boolean checkStatementEnds(String s) {
		return s.trim().endsWith(delimiter);
	}

	public static void main(String[] args) {

		Connection con = null;
		try {
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			con = DriverManager.getConnection(
					"jdbc:sqlserver://db-host.example;databaseName=tempo", "sa", "");
			SqlScript sqlScript;
			sqlScript = new SqlScript(con, "customcatProjMVMSSQL.sql");
			sqlScript.execute();

			sqlScript = new SqlScript(con, "customcatMVMSSQL.sql");
			sqlScript.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (con != null)
					con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
