/*
 * Copies CSV text files into the existing "t_" tables of a database, one table per worker task.
 * load() reads the table and column lists from JDBC metadata on one short-lived connection, hands
 * each Table to a CopyTableTask on a six-thread pool, waits for the pool, and then throws if any
 * task recorded its table in failedTables. Each task opens its own connection, empties its table,
 * and inserts the file's rows in column order, committing in batches. dropAllConstraints is a
 * separate entry point that removes the foreign keys of "T_" tables on a connection the caller
 * supplies.
 */
package com.borland.database;

import au.com.bytecode.opencsv.CSVReader;

import java.io.FileReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DatabaseImporter {

	private String dbUrl;
	private String dbUser;
	private String dbPassword;
	/**
	 * The tables that failed to load, which load() reports once every task has ended.
	 */
	private List<String> failedTables = Collections.synchronizedList(new ArrayList<String>());

	public DatabaseImporter(String dbUrl, String dbUser, String dbPassword) {
		this.dbUrl = dbUrl;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
	}

	String getDbUrl() {
		return dbUrl;
	}

	String getDbUser() {
		return dbUser;
	}

	String getDbPassword() {
		return dbPassword;
	}

	/**
	 * Each call opens a new connection, so every CopyTableTask and the metadata read in load()
	 * work on connections of their own.
	 */
	Connection createConnection() throws SQLException {
		return DriverManager.getConnection(getDbUrl(), getDbUser(),getDbPassword());
	}

	/**
	 * Holds one column's name and its java.sql.Types code, which copyTable uses when it binds null
	 * values.
	 */
	class Column {

		private String name;
		private int type;

		public Column(String name, int type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public int getType() {
			return type;
		}

	}

	/**
	 * Keeps the columns in the order addColumn received them, and that order is both the INSERT
	 * column order and the CSV field order.
	 */
	class Table {

		private String name;
		private Collection<Column> columns;
		
		public Table(String name) {
			this.name = name;
			columns = new ArrayList<Column>();
		}

		public String getName() {
			return name;
		}
		
		public void addColumn(Column column) {
			columns.add(column);
		}

		public void addColumn(String name, int type) {
			columns.add(new Column(name,type));
		}

		public Collection<Column> getColumns() {
			return columns;
		}

	}

	/**
	 * Task for loading a table's data from a CSV file named after the table.
	 */
	class CopyTableTask implements Runnable {

		private Table table;
		private DatabaseImporter dbImporter;
		
		public CopyTableTask(Table table, DatabaseImporter dbImporter) {
			this.table = table;
			this.dbImporter = dbImporter;
		}
		
		/**
		 * Any exception from copyTable, including the RuntimeException it throws after rolling
		 * back, is printed here and records the table as failed instead of ending the pool thread.
		 */
		public void run() {
			Connection conn = null;
			try {
				conn = createConnection();
				conn.setAutoCommit(false);
				copyTable(table, conn);
			} catch (Exception e) {
				e.printStackTrace();
				failedTables.add(table.getName());
			} finally {
				try {
					if (conn != null) conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Deletes every existing row, then inserts one row per CSV line, binding field i-1 to
		 * parameter i. For a table "t_orders" the file read is "orders.txt" in the working
		 * directory.
		 */
		private void copyTable(Table table, Connection conn) {
			long t1 = System.currentTimeMillis();
			PreparedStatement ps = null;
			PreparedStatement psInsert = null;
			String insertSql = getInsertSql(table);
			String errMsg = null;
			CSVReader reader = null;
			try {
				System.out.println("exporting " + table.getName());
				System.out.println("  insert sql: " + insertSql);
				conn.setAutoCommit(false);
				// The delete is not committed on its own, so it becomes permanent at the first
				// batch commit together with the first rows.
				ps = conn.prepareStatement("delete from " + table.getName());
				ps.execute();
				psInsert = conn.prepareStatement(insertSql);
				int records = 0;
				String filename = table.getName() + ".txt";
				filename = filename.substring(2); //strip first two characters (t_)
				String nextLine[];
				reader = new CSVReader(new FileReader(filename));
				while((nextLine = reader.readNext()) != null){
					//TODO - don't rely on sequential data
					psInsert.clearParameters();
					psInsert.clearWarnings();
					int i = 1;
					errMsg = null;
					for (Column column : table.getColumns()) {
						// Each CSV row needs at least one field per column, matched by position
						// only.
						String o = nextLine[i-1];
						if (o != null) {
							try {
								// Every non-null value is bound as a string, whatever the column
								// type, leaving any conversion to the driver.
								psInsert.setString(i, o);
							}catch (Exception e) {
								System.out.println("error " + column.getName() + " " + column.getType() + " " + o);
								throw e;
							}
							// errMsg keeps the first two field values, for example "42,ACME", so
							// that failure messages can name the row.
							if (i == 1) {
								errMsg = o;
							} else if (i == 2) {
								errMsg += "," + o;
							}
						} else {
							// LONGVARCHAR nulls are bound as CLOB. Every other column binds null with
							// its own reported type.
							if(column.getType() == Types.LONGVARCHAR) {
								psInsert.setNull(i, Types.CLOB);
							}else {
								psInsert.setNull(i, column.getType());
							}
						}
						i++;
					}
					// A row that fails to insert is reported and skipped, and loading continues
					// with the next line.
					try {
						psInsert.execute();
					} catch (Exception e) {
						System.out.println("failed to insert " + errMsg);
						e.printStackTrace();
					}
					if (++records > 0 && records % 100 == 0) {
						conn.commit();
						System.out.print(".");
					}
				}
				conn.commit();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception exporting " + table.getName() + " [" + errMsg + "]" + e.toString());
				try {
					conn.rollback();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
				throw new RuntimeException(e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
				if (ps != null) {
					try {
						ps.close();
					} catch (Exception e) {
					}
				}
				if (psInsert != null) {
					try {
						psInsert.close();
					} catch (Exception e) {
					}
				}
				long t2 = System.currentTimeMillis();
				System.out.println("  table " + table.getName() + " exported took " + (t2-t1));
			}
		}
		
		/**
		 * Builds one placeholder per column. With columns A, B and C this gives "INSERT INTO t_x
		 * (A, B, C) VALUES (?, ?, ?)", in the same iteration order copyTable uses for binding.
		 */
		private String getInsertSql(Table table) {
			StringBuilder sqlColumns = new StringBuilder();
			for (Column column : table.getColumns()) {
				if (sqlColumns.length() > 0) sqlColumns.append(", ");
				sqlColumns.append("?");
			}
			return String.format("INSERT INTO %s (%s) VALUES (%s)", table
					.getName(), getColumnsSql(table), sqlColumns.toString());
		}
		
		private String getColumnsSql(Table table) {
			StringBuilder sqlColumns = new StringBuilder();
			for (Column column : table.getColumns()) {
				if (sqlColumns.length() > 0) sqlColumns.append(", ");
				sqlColumns.append(column.getName());
			}
			return sqlColumns.toString();
		}

	}

	public void load() throws Exception {
		// Runs at most six table copies at once, so at most six task connections are open at the
		// same time.
		ExecutorService threadExecutor = Executors.newFixedThreadPool(6);
		List<Table> tables;
		Connection conn = null;
		try {
			conn = createConnection();
			tables = getTables(conn);
		} finally {
			if (conn != null) conn.close();
		}
		for(Table table : tables) {
			threadExecutor.execute(new CopyTableTask(table, this));
		}
		// No new tasks: the pool ends once the tables are loaded, and the wait ends with it.
		threadExecutor.shutdown();
		// Waits up to 7200 seconds (two hours). shutdownNow then interrupts any task still running
		// before the failure list is checked.
		threadExecutor.awaitTermination(7200, TimeUnit.SECONDS);
		threadExecutor.shutdownNow();
		if (!failedTables.isEmpty()) {
			throw new SQLException("tables not loaded: " + failedTables);
		}
	}
	
	/**
	 * Names are lowercased and only those starting with "t_" are kept. Columns are then looked up
	 * with the name uppercased, which matches catalogs that store unquoted names in uppercase.
	 */
	public List<Table> getTables(Connection conn) throws Exception {
		ResultSet rs = null;
		List<Table> tables = new ArrayList<Table>();
		try {
			String catalog = conn.getCatalog();
			DatabaseMetaData meta = conn.getMetaData();
			rs = meta.getTables(catalog, "%", "%", new String[]{"TABLE"});
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME").toLowerCase();
				if(tableName.startsWith("t_")) tables.add(new Table(tableName));
			}
			rs.close();
			for(Table table : tables) {
				System.out.println("getting Table: " + table.getName());
				// JDBC returns the getColumns rows ordered by ordinal position, which fixes the
				// field order each CSV file must follow.
				rs = meta.getColumns(catalog, null, table.getName().toUpperCase(), null);
				while (rs.next()) {
					String columnName = rs.getString("COLUMN_NAME");
					int dataType = rs.getInt("DATA_TYPE");
					System.out.println("  " + columnName + ": " + dataType);
					table.addColumn(new Column(columnName, dataType));
				}
				rs.close();
			}
			return tables;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
		}
		
	}

	/**
	 * Drops every foreign key that the metadata lists for tables whose names start with the
	 * uppercase prefix "T_". The prefix test is case-sensitive here, unlike in getTables.
	 */
	public void dropAllConstraints(Connection conn) throws SQLException {
		List<String> fkList = new ArrayList<String>();
		ResultSet rs = null;
        try {
        	String catalog = conn.getCatalog();
	        DatabaseMetaData meta = conn.getMetaData();
	
	    	List<String> tableNames = new ArrayList<String>();
			rs = meta.getTables(catalog, "%", "%", new String[]{"TABLE"});
	        while(rs.next()){
	        	tableNames.add(rs.getString("TABLE_NAME"));
	        }
	        rs.close();
	        
	        System.out.println("Foreign Key Constraints:");
	
			PreparedStatement ps = null;

			for (String tableName : tableNames) {
	            if (tableName.startsWith("T_")){
		            rs = meta.getImportedKeys( catalog, null, tableName );
		            while (rs.next()) {
		                String fkName = rs.getString("FK_NAME");
		                // getImportedKeys returns one row per column of a multi-column key, so
		                // fkList stops the same constraint from being dropped twice. A drop that
		                // fails is not added to the list and is tried again on the key's next row.
		                if (!fkList.contains(fkName)){
		                	try{
			                 System.out.println(" DROP FK: " + tableName + " " + fkName);
			                ps = conn.prepareStatement ("alter table " + tableName + " drop constraint " + fkName);
			                ps.execute();
			                fkList.add(fkName);
		                	} catch (SQLException e){
		                		System.out.println("Drop constraint: " + fkName + " failed." + e.getMessage());
		                	} finally {
		                		if (ps != null) ps.close ();
		                	}
		                }
		            }
		            rs.close();
	            }
	        }
        } finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
        }
	}

	public static void main(String[] args) throws Exception {
		long t1 = System.currentTimeMillis();
		try {
			// Both driver classes must be on the classpath, or Class.forName throws before the
			// argument check is reached.
			Class.forName ("oracle.jdbc.driver.OracleDriver");
			Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");

			if (args.length != 3) {
				System.out.println("Usage: java DatabaseImporter to_db_url to_db_user to_db_passwd");
				return;
			}
	
			int argIndex = 0;
			String dbUrl = args[argIndex++];
			String dbUser = args[argIndex++];
			String dbPassword = args[argIndex++];
			
			new DatabaseImporter(dbUrl, dbUser, dbPassword).load();
		} finally {
			long t2 = System.currentTimeMillis();
			// Integer division reports whole seconds, so 1999 ms prints as "1 sec".
			System.out.println("database import took " + (t2-t1)/1000 + " sec");
		}
		
	}
	
}
