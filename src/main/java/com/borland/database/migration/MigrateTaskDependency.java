/*
 * Converts the comma-separated dependency ids kept in T_ProjectComponent.C_AdvancedIds into rows
 * of two dependency tables. Each 24-character entry is split into a 12-character project id and a
 * 12-character component id. Entries whose component part is XXXXXXXXXXXX become project-level
 * rows in T_TaskProjectDependency, and the rest become task rows in T_TaskDependency. Rows with an
 * empty id column are filtered out in SQL with vendor-specific syntax, and a marker key skips the
 * whole run once it has completed.
 */
package com.borland.database.migration;

import com.borland.bms.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class MigrateTaskDependency extends BaseDatabaseMigration {
	private static Logger logger = 
		LoggerFactory.getLogger(MigrateTaskDependency.class.getName());
	private static final String TASK_DEPENDENCY_MIGRATION = "TaskDependencyMigration";
	private static final String TASK_DEPENDENCY_MIGRATION_VALUE = "Done";

    public void performMigration(Connection conn) throws Exception {
        if (hasTempoData(TASK_DEPENDENCY_MIGRATION, conn)) {
            return;
        }
        String databaseType = DatabaseUtil.getDatabaseVendor(conn);
        // Each vendor needs its own way to compare the large text column with an empty string.
        // MSSQL casts it, Oracle compares only its first 1000 characters through DBMS_LOB.substr,
        // and any other vendor uses the plain comparison.
        String sqlMSSQL = "SELECT C_ProjectId, C_ComponentId, C_AdvancedIds from T_ProjectComponent WHERE CAST(C_AdvancedIds AS VARCHAR) <> ''";
        String sqlMySql = "SELECT C_ProjectId, C_ComponentId, C_AdvancedIds from T_ProjectComponent WHERE C_AdvancedIds <> ''";
        String sqlOracle = "SELECT C_ProjectId, C_ComponentId, C_AdvancedIds from T_ProjectComponent WHERE DBMS_LOB.substr(C_AdvancedIds, 1000) <> ''";
        String sql = null;
        // Matches the vendor string exactly; anything that is neither Oracle nor MSSQL falls
        // through to the plain query.
        if (databaseType.equals("Oracle")) {
            sql = sqlOracle;
        } else if (databaseType.equals("MSSQL")) {
            sql = sqlMSSQL;
        } else {
            sql = sqlMySql;
        }
        String insertTaskDependencySql = "INSERT INTO T_TaskDependency (C_SourceProjectId, C_SourceComponentId, C_TargetProjectId, C_TargetComponentId) VALUES (?,?,?,?)";
        String insertProjectDependencySql = "INSERT INTO T_TaskProjectDependency (C_SourceProjectId, C_SourceComponentId, C_TargetProjectId) VALUES (?,?,?)";
        ResultSet rs = null;
        PreparedStatement ps = null;
        PreparedStatement insertTaskDependencyStatement = null;
        PreparedStatement insertProjectDependencyStatement = null;
        try {
            ps = conn.prepareStatement(sql);
            insertTaskDependencyStatement = conn.prepareStatement(insertTaskDependencySql);
            insertProjectDependencyStatement = conn.prepareStatement(insertProjectDependencySql);
            rs = ps.executeQuery();
            while (rs.next()) {
            	String sourceProjectId = rs.getString(1);
            	String sourceTaskId = rs.getString(2);
            	String advancedIdsStr = rs.getString(3);
            	String[] advancedIds = advancedIdsStr.split(",");
            	for (String advancedId : advancedIds) {
            		// Entries of any other length are skipped silently, such as the empty piece
            		// between two adjacent commas.
            		if (advancedId.length() != 24) {
            			continue;
            		}
            		// For "P00000000001C00000000002" this gives project P00000000001 and component
            		// C00000000002.
            		String pId = advancedId.substring(0, 12);
            		String cId = advancedId.substring(12, 24);
            		if ("XXXXXXXXXXXX".equals(cId)) {
            			insertProjectDependencyStatement.setString(1, sourceProjectId);
            			insertProjectDependencyStatement.setString(2, sourceTaskId);
            			insertProjectDependencyStatement.setString(3, pId);

            			// Insert failures, for example a constraint violation, are logged at debug
            			// level and skipped, so one bad entry does not stop the run.
            			try {
            				insertProjectDependencyStatement.executeUpdate();
            			} catch (Exception e) {
            				logger.debug("migrate project dep", e);
            			}
            		} else {
            			insertTaskDependencyStatement.setString(1, sourceProjectId);
            			insertTaskDependencyStatement.setString(2, sourceTaskId);
            			insertTaskDependencyStatement.setString(3, pId);
            			insertTaskDependencyStatement.setString(4, cId);
            			
            			try {
                			insertTaskDependencyStatement.executeUpdate();
            			} catch (Exception e) {
            				logger.debug("migrate task dep", e);
            			}
            		}
            	}
            }
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeStatement(insertTaskDependencyStatement);
            JdbcUtils.closeStatement(insertProjectDependencyStatement);
        }
        // Recorded only after the loop completes; an exception from the query or from preparing a
        // statement leaves it unset.
        insertTempoData(TASK_DEPENDENCY_MIGRATION, TASK_DEPENDENCY_MIGRATION_VALUE, conn);
    }
}
