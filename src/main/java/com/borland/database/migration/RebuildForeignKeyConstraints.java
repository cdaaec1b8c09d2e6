/*
 * Drops foreign key constraints and then primary keys on every table whose name starts with T_ or
 * t_, finding them through JDBC metadata. Table names are collected first. A first pass drops each
 * table's imported foreign keys, and a second pass drops primary keys. Constraint names already
 * dropped are kept in one set, so a name seen again is skipped. Each failed drop is logged as a
 * warning and the run goes on, and because no completion marker is checked or written, every call
 * repeats the drops.
 */
package com.borland.database.migration;

import com.borland.bms.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Drop primary key and foreign key constraints for tables.
 */
public class RebuildForeignKeyConstraints extends BaseDatabaseMigration {
    private static final Logger log = LoggerFactory.getLogger(RebuildForeignKeyConstraints.class.getName());

    public void performMigration(Connection conn) throws SQLException {
        ResultSet rs = null;
        String dbVendor = DatabaseUtil.getDatabaseVendor(conn);
        // Names of constraints dropped so far, shared by both passes. getImportedKeys and
        // getPrimaryKeys return one row per key column, so a multi-column key would otherwise be
        // dropped twice. Only successful drops are added.
        Set<String> fkList = new HashSet<String>();
        try {
            String catalog = conn.getCatalog();
            DatabaseMetaData meta = conn.getMetaData();
            List<String> tableNames = new ArrayList<String>();
            // Uses the connection's catalog, schema pattern % and type TABLE, so views and other
            // objects are left out.
            rs = meta.getTables(catalog, "%", "%", new String[]{"TABLE"});
            while(rs.next()) {
                tableNames.add(rs.getString("TABLE_NAME"));
            }
            rs.close();
            log.debug("Foreign Key Constraints:");
            PreparedStatement ps = null;
            for(String tableName : tableNames) {
            	System.out.println("drop fk for " + tableName);
                // Only T_ and t_ tables are changed; a name such as Tbl_x is left alone.
                if(!tableName.startsWith("T_") && !tableName.startsWith("t_"))
                    continue;
                rs = meta.getImportedKeys(catalog, null, tableName);
                while(rs.next()) {
                    String fkName = rs.getString("FK_NAME");
                    if(!fkList.contains(fkName)) {
                        try {
                            log.debug(" DROP FK: " + tableName + " " + fkName);
                            // MySQL drops a foreign key with DROP FOREIGN KEY, and other vendors
                            // use DROP CONSTRAINT with the same name.
                            ps = conn.prepareStatement("alter table " + tableName + ("MySQL".equals(dbVendor) ? " drop foreign key " : " drop constraint ") + fkName);
                            ps.execute();
                            fkList.add(fkName);
                        } catch(SQLException e) {
                            log.warn("Drop constraint: " + fkName + " failed. " + e.getMessage());
                        } finally {
                            JdbcUtils.closeStatement(ps);
                        }
                    }
                }
                rs.close();
            }

            // Runs after the foreign key pass has finished for every table, so primary keys are
            // dropped once the foreign keys on these tables are already gone.
            for(String tableName : tableNames) {
                if(!tableName.startsWith("T_") && !tableName.startsWith("t_"))
                    continue;
                // MySQL needs no constraint name, so it drops the table's primary key directly and
                // skips the metadata lookup. A table with no primary key only logs a warning.
                if("MySQL".equals(dbVendor)) {
                    log.debug(" DROP PK: " + tableName);
                    try {
                        ps = conn.prepareStatement("alter table " + tableName + " drop primary key ");
                        ps.execute();
                    } catch(SQLException e) {
                        log.warn("Drop primary key " + tableName + " failed.");
                    } finally {
                        JdbcUtils.closeStatement(ps);
                    }
                    continue;
                }
                rs = meta.getPrimaryKeys(catalog, null, tableName);
                while(rs.next()) {
                    String pkName = rs.getString("PK_NAME");
                    // Skips a name that was already dropped, which covers the extra rows returned
                    // for a composite key.
                    if(!fkList.contains(pkName)) {
                        // primary key
                        try {
                            log.debug(" DROP PK: " + tableName + " " + pkName);
                            ps = conn.prepareStatement("alter table " + tableName + " drop constraint " + pkName);
                            ps.execute();
                            fkList.add(pkName);
                        } catch(SQLException e) {
                            log.warn("Drop primary key: " + pkName + " failed.");
                        } finally {
                            JdbcUtils.closeStatement(ps);
                        }
                    }
                }
                rs.close();
            }

        } finally {
            // Closes whichever result set was still open when an exception ended a pass early.
            if(rs != null) {
                try {rs.close();} catch(Exception e) {}
            }
        }

    }

    /**
     * Do not use a transaction for this script.
     * @return false
     */
    protected boolean requireTransaction() {
        return false;
    }
}
