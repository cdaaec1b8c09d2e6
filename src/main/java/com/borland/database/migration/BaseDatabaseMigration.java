/*
 * Base class for migrations. migrate wraps a subclass's performMigration in a transaction unless
 * requireTransaction returns false, and restores auto-commit afterwards. Instances also collect
 * follow-up migrations and file paths for callers to read through getMigrations and
 * getFilesToBeDeleted. They also offer helpers to run SQL strings, pad and check 12-character ids,
 * and read or write tempo data through DatabaseSetup.
 */
package com.borland.database.migration;

import com.borland.database.DatabaseSetup;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseDatabaseMigration implements Migration {

    private static Logger logger = LoggerFactory.getLogger("com.legadero.platform.database.helper.BaseDatabaseMigration");

    private List<String> filesToBeDeleted = new ArrayList<String>();
    private List<BaseDatabaseMigration> additionalMigrations = new ArrayList<BaseDatabaseMigration>();
    private boolean isUpgrade = false;

    public BaseDatabaseMigration() {
    }
    
    public void performPreMigration() {

    }

    public abstract void performMigration(Connection conn) throws Exception;
    
    /**
     * By default, the upgrades run inside a transaction.
     * @return <code>true</code> if you want the upgrade system to create a transaction
     * to wrap the call to your performMigration method.  This automatically rolls back
     * your db changes if an exception occurs.
     */
    protected boolean requireTransaction() {
    	return true;
    }

    public void performPostMigration() {

    }

    protected void setIsUpgrade(boolean upgrade) {
        isUpgrade = upgrade;
    }

    public boolean isUpgrade() {
        return isUpgrade;
    }

    /**
     * Unlike the single-migration overload, this does not copy the upgrade flag onto the added
     * migrations.
     */
    public void addMigration(List<BaseDatabaseMigration> migrations) {
        additionalMigrations.addAll(migrations);
    }

    /**
     * The added migration takes this migration's upgrade flag at the time of adding; a later
     * setIsUpgrade here does not reach it.
     */
    public void addMigration(BaseDatabaseMigration migration) {
        migration.setIsUpgrade(isUpgrade());
        additionalMigrations.add(migration);
    }

    public List getMigrations() {
        return additionalMigrations;
    }

    /**
     * Only records the path; nothing is deleted here.
     */
    protected void deleteFile(String filePath) {
        filesToBeDeleted.add(filePath);
    }

    public List getFilesToBeDeleted() {
        return filesToBeDeleted;
    }

    /**
     * Valid means exactly 12 characters whose value after leading zeros parses as an int of at
     * least 1. For example, 000000000042 strips to 42 and is valid, twelve zeros leave an empty
     * string that parseInt rejects, and 00000000004x fails to parse.
     */
    protected boolean isForeignKeyValid(String foreignKey) {
        // invalid null value
        if (foreignKey == null)
            return false;
        // invalid length
        if (foreignKey.length() != 12)
            return false;
        // invalid value
        int i = 0;
        for (; i < foreignKey.length(); i++) {
            if (foreignKey.charAt(i) != '0')
                break;            
        }
        
        try {
	        if (Integer.parseInt(foreignKey.substring(i)) >= 1)
	            return true;
        } catch (Exception e) {
  	        return false;
        }
        
        return false;
    }

    protected boolean fileExists(String filePath) {
        File f = new File(filePath);
        return f.exists();
    }
    
    /**
     * Stops at the first failing statement and propagates its SQLException; statements already run
     * stay executed.
     */
    protected void executeSql(Connection conn, String [] sqlStrings) throws SQLException {

    	for (int i =0; i < sqlStrings.length; i++){
	        executeSql(conn, sqlStrings[i]);
	    }
    }
    
    /**
     * Runs every statement even if some fail.
     */
    protected void executeSqlIgnoreException(Connection conn, String [] sqlStrings) throws SQLException {

    	for (int i =0; i < sqlStrings.length; i++){
	        executeSqlIgnoreException(conn, sqlStrings[i]);
	    }
    }
    
    protected void executeSql(Connection conn, String sqlString) throws SQLException {

    	long before = System.currentTimeMillis();
        Statement stmt = null;
        
        try {
            stmt = conn.createStatement();
	        System.out.println("executeSql " + sqlString);
		    stmt.execute(sqlString);
        } finally {
            // If createStatement failed, stmt is null and the close attempt's exception is
            // swallowed, so the original exception still propagates.
            try {
                stmt.close();               
            } catch (Exception e) {
                // ignore
            }   
        }
        
        // Reached only on success, since a failure leaves the method before this line.
        System.out.println("AFTER executeSql: took " + (System.currentTimeMillis() - before));
    }
    
    protected void executeSqlIgnoreException(Connection conn, 
    		String sqlString) throws SQLException {

        long before = System.currentTimeMillis();
        Statement stmt = null;
        
        try {
            stmt = conn.createStatement();
	        System.out.println("executeSql " + sqlString);
		    stmt.execute(sqlString);
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            try {
                stmt.close();               
            } catch (Exception e) {
                // ignore
            }   
        }
        System.out.println("AFTER executeSql: took " + (System.currentTimeMillis() - before));
    }

    /**
     * Left-pads with zeros to 12 characters, so 42 becomes 000000000042.
     */
    protected String padId(long id) {
        String s = id + "";
        return repeatedString("0", 12 - s.length()) + s;
    }

    /**
     * Runs an update of the form "SET id = ? where owner = ? and id = ?" for one row.
     */
    protected void updateId(PreparedStatement ps, String newId, String ownerId, String oldId) throws SQLException {
        ps.setString(1, newId);
        ps.setString(2, ownerId);
        ps.setString(3, oldId);
        ps.executeUpdate();
    }

    private String repeatedString(String s, int count) {
        StringBuilder buf = new StringBuilder(s.length() * count);
        for (int i = 0; i < count; i++) {
            buf.append(s);
        }

        return buf.toString();
    }
   
    protected boolean hasTempoData(String attributeId, Connection conn) throws SQLException {
    	return DatabaseSetup.hasTempoData(attributeId, conn);
    }
    
    protected void insertTempoData(String attributeId, String value, Connection conn) throws SQLException {
    	DatabaseSetup.insertTempoData(attributeId, value, conn);
    }

	/**
	 * Runs performMigration, inside a transaction if requireTransaction() is true.
	 * The transaction is committed on success and rolled back on failure; the
	 * connection's auto-commit setting is restored afterwards.
	 *
	 * @param conn the connection to migrate
	 */
	@Override
	public void migrate(Connection conn) throws Exception {
		
		// Saved before any change so that finally can restore the caller's auto-commit mode
		// whatever happens.
		boolean autoCommitVal = conn.getAutoCommit();
		try {
			// requireTransaction is called up to three times, so an override must return the same
			// value each time for commit and rollback to match.
			if (requireTransaction()) {
				conn.setAutoCommit(false);
			}
			performMigration(conn);
			if (requireTransaction()) {
				conn.commit();
			}
		} catch (Exception e) {
			if (requireTransaction()) {
				try {
					// A rollback failure is only logged; the original migration exception is what
					// gets rethrown.
					conn.rollback();
				}
				catch (SQLException e1) {
					logger.error("Rollback failed.", e1);				
				}
			}
			logger.error("Migration failed.", e);
			throw e;
		}
		finally {
			conn.setAutoCommit(autoCommitVal);
		}
	}
}
