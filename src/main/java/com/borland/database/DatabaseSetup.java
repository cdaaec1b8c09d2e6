package com.borland.database;

import com.borland.bms.common.config.LegatoConfig;
import com.borland.bms.common.util.DatabaseUtil;
import com.borland.bms.common.util.ResourceUtil;
import com.borland.database.migration.Migration;
import com.borland.database.migration.RebuildForeignKeyConstraints;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class DatabaseSetup {
	private static Logger logger = LoggerFactory.getLogger(DatabaseSetup.class
			.getName());

	/**
	 * Creates or upgrades the database that LegatoConfig's settings name.
	 */
	public static void main(String[] args) {
		new DatabaseSetup().initialize();
	}

	public void initialize() {
		DatabaseConnectionPool connectionPool = null;
		Connection conn = null;
		System.out.println("DatabaseSetup.initialize");
		try {
			// New connection pool for setup.
			connectionPool = new DatabaseConnectionPool();
			LegatoConfig.setDatabaseVendor(connectionPool.getDBVendor());
			LegatoConfig.setDatabaseName(connectionPool.getDBName());
			conn = connectionPool.getConnection();
			
			String dbVendor = DatabaseUtil.getDatabaseVendor(conn);
			
			// An empty T_TempoData also counts as not initialized, since only the presence of a
			// row is tested.
			if (!isDBInitialized(conn)) {
				//Common scripts should not be run within a transaction
				executeAllScripts(conn, true, "initscripts/DDL/"+dbVendor+ "/");
				// The DML directories run in their numbered order, and within each directory files
				// run sorted by name.
				executeAllScripts(conn, false, "initscripts/DML/common/exec-order-1/");
				executeAllScripts(conn, false, "initscripts/DML/common/exec-order-2/");
				executeAllScripts(conn, false, "initscripts/DML/common/exec-order-3/");
				executeAllScripts(conn, false, "initscripts/DML/common/exec-order-4/");
				
                // Drop all constraints before running migration scripts. They are rebuilt after migration finished.
                dropAllConstraints(conn);
				
				//If demo DB scripts specified, run demo scripts
				if("demo".equalsIgnoreCase(LegatoConfig.getInitDbLoad())) {
					//Migration scripts should not be run within a transaction
					runMigrationScripts(conn, dbVendor);	

					executeAllScripts(conn, true, "demodatascripts/DML/common/init-data-order-1/");
					executeAllScripts(conn, true, "demodatascripts/DML/common/init-data-order-2/");
					executeAllScripts(conn, true, "demodatascripts/DML/common/init-data-order-3/");
					executeAllScripts(conn, true, "demodatascripts/DML/common/init-data-order-4/");
					executeAllScripts(conn, true, "demodatascripts/DML/common/sample-data-order-1/");
					executeAllScripts(conn, true, "demodatascripts/DML/common/sample-data-order-2/");
					executeAllScripts(conn, true, "demodatascripts/DML/common/sample-data-order-3/");
					executeAllScripts(conn, true, "demodatascripts/DML/common/sample-data-order-4/");
				} else if("newdemo".equalsIgnoreCase(LegatoConfig.getInitDbLoad())) {
					// Here the vendor data is loaded before the migrations, unlike the demo
					// branch, so the migrations also apply to that data.
					executeAllScripts(conn, true, "newdemoscripts/DML/"+dbVendor+"/");
					runMigrationScripts(conn, dbVendor);	
				} else {
					runMigrationScripts(conn, dbVendor);	
				}
						
				// Rebuild all constraints. must run in auto commit mode.
				createAllConstraints(conn);
				
            } else {
                // The DB is initialized, but migration scripts still run unless migration is skipped.
                if (!LegatoConfig.isSkipMigration()) {
                	//Migration scripts should not be run within a transaction
                	runMigrationScripts(conn, dbVendor);	
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// The connection is closed before the setup pool is shut down.
			JdbcUtils.closeConnection(conn);
			if (connectionPool != null) {
				connectionPool.shutDown();
			}
		}
	}
    
    public void dropAllConstraints(Connection conn) throws Exception {
        RebuildForeignKeyConstraints dropFK = new RebuildForeignKeyConstraints();
        dropFK.migrate(conn);
    }

    public void createAllConstraints(Connection conn) throws Exception {
        List<String> scripts = new ArrayList<String>();
        // Primary keys are created before the foreign keys that reference them.
        scripts.add("create_pk_constraints.sql");
        scripts.add("create_fk_constraints.sql");
        executeScripts(conn, true, "", scripts);
    }

	public void initSchema(Connection conn) throws Exception {
		String dbVendor = DatabaseUtil.getDatabaseVendor(conn);
		
		//Common scripts should not be run within a transaction
		executeAllScripts(conn, true, "initscripts/DDL/"+dbVendor+ "/");
		
		runMigrationScripts(conn, dbVendor);
	}

	/**
	 * Runs the migration scripts that have not been executed yet. A .txt file lists
	 * migration classes to run; a .sql file is executed as a SQL script.
	 * 
	 * Any files in the migrationscripts/common directory will be run regardless of the DataBase used.
	 * Any files in the migrationscripts/"DatabaseName" directory will be run only if the Database matches.
	 * Such a directory structure will allow for both database vendor specific migration, and common migration.
	 * 
	 * @param dbVendor
	 * @throws Exception
	 */
	private void runMigrationScripts(Connection conn, String dbVendor) throws Exception {
		String commonScriptsPath = "migrationscripts/common/";
		String[] commonScripts = ResourceUtil.getResourceListing(DatabaseSetup.class, commonScriptsPath);
		
		String dbSpecificScriptsPath = "migrationscripts/"+dbVendor+"/";
		String[] dbSpecificScripts = ResourceUtil.getResourceListing(DatabaseSetup.class, dbSpecificScriptsPath);

		//Check if we need to rebuild all constraints once we finished all migration scripts. 
        boolean hasConstraintsDropped = false;
		
		//All the migration scripts are put in a map sorted by file name so they run in order.
		//A db specific script replaces a common script with the same file name.
		//The convention for the migration files should be to prepend with numbers such as 0001, 0002, etc.
		Map<String, String> scriptsMap = new TreeMap<String, String>();
		// Order is plain string comparison, so 0002 runs before 0010, but an unpadded 10 would run
		// before 2.
		for(String s : commonScripts) {
			scriptsMap.put(s, commonScriptsPath);
		}
		// Added second so that a vendor file replaces a common file of the same name.
		for(String s : dbSpecificScripts) {
			scriptsMap.put(s, dbSpecificScriptsPath);
		}
		
		for(String sqlScriptFileName : scriptsMap.keySet()){
			String scriptPath = scriptsMap.get(sqlScriptFileName);
			// Progress is keyed by file name alone, so a common file and a vendor file with the
			// same name share one marker.
			if(!hasTempoData(sqlScriptFileName, conn)) {
			    if(sqlScriptFileName.endsWith(".txt")) {
			    	logger.debug("Executing migration SQL: "+scriptPath+sqlScriptFileName);
			    	System.out.println("Executing migration SQL: '"+scriptPath+sqlScriptFileName+"'");
			        // 1. It's a .txt file containing all class names. 
			        // 2. Simply read into classes and run the migrate(conn) method
			        BufferedReader reader = new BufferedReader(new InputStreamReader(DatabaseSetup.class.getResourceAsStream("/" + scriptPath+sqlScriptFileName)));
			        try {
			            String line = null;
			            while((line = reader.readLine()) != null) {
			                // Each remaining line names a class with a public no-argument constructor
			                // that implements Migration.
			                if(!line.startsWith(SqlScript.COMMENT) && line.trim().length()!=0) {
			                    try {
			                    	// Constraints are dropped only when the first pending script is
			                    	// found. With nothing pending, they are neither dropped nor
			                    	// rebuilt.
			                    	if(!hasConstraintsDropped) {
                                        hasConstraintsDropped = true;
			                    		// DB initialization, drop all constraints for migration
			                    		dropAllConstraints(conn);
			                    	}
			                        Migration mObj = (Migration) Class.forName(line.trim()).newInstance();
			                        logger.debug("Executing migration class: "+line);
			                        System.out.println("Executing migration class: "+line);
			                        mObj.migrate(conn);
			                    } catch (ClassNotFoundException cnfe) {
			                        String msg = "Cannot find the specified class (" + line + ") during migration.";
			                        logger.error(msg);
			                        throw new RuntimeException(msg, cnfe);
			                    } catch (ExceptionInInitializerError eiie) {
			                        String msg = "The migration class, " + line + ") in the file, " + sqlScriptFileName + " is not a valid migration class. It must implement the interface, " + Migration.class.getName();
			                        logger.error(msg);
			                        throw new RuntimeException(msg, eiie);
			                    } catch (IllegalAccessException iae) {
			                        String msg = "The migration class, " + line + ") in the file, " + sqlScriptFileName + " is not a valid migration class. It must implement the interface, " + Migration.class.getName();
			                        logger.error(msg);
			                        throw new RuntimeException(msg, iae);
			                    } catch (InstantiationException ie) {
			                        String msg = "The migration class, " + line + ") in the file, " + sqlScriptFileName + " could not be instantiated";
			                        logger.error(msg);
			                        throw new RuntimeException(msg, ie);
			                    } catch (ClassCastException cce) {
			                        String msg = "The migration class, " + line + ") in the file, " + sqlScriptFileName + " is not a valid migration class. It must implement the interface, " + Migration.class.getName();
			                        logger.error(msg);
			                        throw new RuntimeException(msg, cce);
			                    } catch (Exception ex) {
			                        throw new RuntimeException(ex);
			                    }
			                }
			            }
			        } finally {
			            reader.close();
			        }
			        // The file is marked done only after every class in it has run. Any failure
			        // throws first, so the whole file runs again next time, including classes that
			        // already succeeded.
			        insertTempoData(sqlScriptFileName, "Done", conn);
			        continue;
			    }
			    
				// Files with any other extension are skipped and never marked, so they are checked
				// again on every run.
				if (sqlScriptFileName.endsWith(".sql")) {
					SqlScript sqlScript = new SqlScript(conn, DatabaseSetup.class.getResourceAsStream("/" + scriptPath + sqlScriptFileName));
	
					logger.debug("Executing SQL: " + sqlScript);
	
	                if(!hasConstraintsDropped) {
	                    hasConstraintsDropped = true;
	                    // DB initialization, drop all constraints for migration
	                    dropAllConstraints(conn);
	                }
					
					// Each statement of a .sql migration commits on its own, and auto-commit stays
					// on afterwards.
					conn.setAutoCommit(true);
					sqlScript.execute();
					// SqlScript logs failed statements and carries on, so the file is marked done
					// even if some of its statements failed.
					insertTempoData(sqlScriptFileName, "Done", conn);
				}
				
			}
		}
		
        // If constraints are dropped, rebuild them after migration scripts
        if(hasConstraintsDropped) {
            createAllConstraints(conn);
        }
	}
	
	private void executeAllScripts(Connection conn, boolean autoCommit, String path) throws Exception {
		String[] sqlScripts = ResourceUtil.getResourceListing(DatabaseSetup.class, path);
		
		//change string into list
		List<String> scripts = Arrays.asList(sqlScripts);
		
		//sort the scripts based on name so that they are run in 1-2-3-4 order
		Collections.sort(scripts);

		executeScripts(conn, autoCommit, path, scripts);
	}

	public String[] getDeletionOrder() {

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					DatabaseSetup.class
							.getResourceAsStream("/deletionOrder.txt")))) {
			List<String> result = new ArrayList<String>();
			String line;
			while ((line = reader.readLine()) != null) {
				result.add(line);
				System.out.println("deletionOrder: " + line);
			}
			String[] r = new String[result.size()];
			int i = 0;
			for (String s : result) {
				r[i++] = s;
			}
			return r;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, including a missing deletionOrder.txt, returns null instead of an array, so
		// callers must handle null.
		return null;
	}

	private void executeScripts(Connection conn, boolean autoCommit, String path, List<String> sqlScripts) throws SQLException, IOException {
		// The caller's auto-commit setting is restored afterwards; a failure to restore it is
		// ignored.
		boolean autoCommitFlag = conn.getAutoCommit();
		try {
			conn.setAutoCommit(autoCommit);
			for (String sqlScriptName : sqlScripts) {
				logger.debug("Executing SQL: " + sqlScriptName);
				System.out.println("Executing SQL: '"+path+sqlScriptName+"'");
				
				// Entries not ending in .sql are printed but not executed.
				if (!sqlScriptName.equals("") && sqlScriptName.endsWith(".sql")) {
					SqlScript sqlScript = new SqlScript(conn, DatabaseSetup.class.getResourceAsStream("/" + path+sqlScriptName));
					sqlScript.execute();
				}
			}
		} finally {
			try {
				conn.setAutoCommit(autoCommitFlag);
			} catch (Exception e) {}
		}
	}

	/**
	 * Checks if the database is already initialized.
	 * 
	 */
	private boolean isDBInitialized(Connection conn) {
		ResultSet rs = null;
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT * FROM T_TempoData");
			// Any exception, such as T_TempoData not existing yet, counts as not initialized, so
			// the full setup runs.
			return rs.next();
		} catch (Exception e) {
			return false;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static boolean hasTempoData(String attributeId, Connection conn)
			throws SQLException {
		boolean result = false;
		String getTempoData = "select C_Value from T_TempoData where C_AttributeId = ?";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(getTempoData);
			ps.setString(1, attributeId);
			rs = ps.executeQuery();
			if (rs.next()) {
				String value = rs.getString(1);
				// Only the first matching row is read; a null or empty value counts as not done.
				if (null != value && !"".equals(value)) {
					result = true;
				}
			}
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
		}
		logger.info("hasTempoData " + attributeId + " " + result);
		return result;
	}

	public static void insertTempoData(String attributeId, String value,
			Connection conn) throws SQLException {
		// This is a plain insert, so recording the same id twice adds a second row unless a table
		// constraint rejects it.
		String insertTempoData = "insert into T_TempoData (C_AttributeId, C_Value) values (?, ?)";

		logger.info("insertTempoData " + attributeId + " " + value);

		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(insertTempoData);
			ps.setString(1, attributeId);
			ps.setString(2, value);
			ps.executeUpdate();
		} finally {
			JdbcUtils.closeStatement(ps);
		}
	}
}
