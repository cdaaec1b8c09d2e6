/*
 * Renumbers C_DependencyId of every interdependency with one counter starting at 100, in
 * project-then-id order. C_SourceId values in the same project that pointed at an old id are
 * changed to the same new id, so they keep pointing at the same row. Both columns first get a
 * negative temporary id and then padId of its number. The InterDependency row of T_TableId is then
 * replaced with the next free number.
 */
package com.borland.database.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class InterDependencyPKMigration extends BaseDatabaseMigration {

    @Override
    public void performMigration(Connection conn) throws Exception {
        PreparedStatement selectStatement = null;
        PreparedStatement updateDependencyStatement = null;
        PreparedStatement updateSourceStatement = null;
        PreparedStatement tableIdStatement = null;
        ResultSet rs = null;

        String tableIdSql =
                "SELECT C_TableName FROM T_TableId " +
                        "WHERE C_TableName = 'InterDependency'";
        String sql =
                "SELECT C_ProjectId, C_DependencyId FROM T_InterDependency " +
                        "ORDER BY C_ProjectId, C_DependencyId";
        String updateSql1 =
                "UPDATE T_InterDependency SET C_DependencyId = ? " +
                        "where C_ProjectId = ? and C_DependencyId = ?";
        String updateSql2 =
                "UPDATE T_InterDependency SET C_SourceId = ? " +
                        "where C_ProjectId = ? and C_SourceId = ?";

        try {
            selectStatement = conn.prepareStatement(sql);
            updateDependencyStatement = conn.prepareStatement(updateSql1);
            updateSourceStatement = conn.prepareStatement(updateSql2);

            System.out.print("migrating InterDependency .");
            // Shared across projects and increased after each use. After the loop it is one past
            // the last id given: for example, two rows get 100 and 101, and 102 is stored.
            long nextId = 100;
            String projectId;
            String dependencyId;
            String nextDependencyId;
            List<String> projectIds = new ArrayList<String>();
            rs = selectStatement.executeQuery();
            while (rs.next()) {
                projectId = rs.getString(1);
                dependencyId = rs.getString(2);
                // The rows get a temporary id first ("-100" for 100), which equals no old id, so
                // that a later dependency's old id never matches a row or source renumbered
                // before it.
                nextDependencyId = "-" + nextId++;

                updateId(updateDependencyStatement, nextDependencyId, projectId, dependencyId);

                // Any source in the same project that pointed at this old id gets the same
                // temporary id.
                updateId(updateSourceStatement, nextDependencyId, projectId, dependencyId);
                // Entry i of this list is the project of the row whose temporary id is "-" + (100
                // + i).
                projectIds.add(projectId);

                if ((nextId % 100) == 0) {
                    System.out.print(".");
                }
            }
            // Then each temporary id becomes the new id, in the rows and in their sources.
            for (int i = 0; i < projectIds.size(); i++) {
                // For example, i = 0 turns "-100" into padId(100) in both the id column and the
                // source column.
                updateId(updateDependencyStatement, padId(100 + i), projectIds.get(i), "-" + (100 + i));
                updateId(updateSourceStatement, padId(100 + i), projectIds.get(i), "-" + (100 + i));
            }
            System.out.println("done");

            // Deletes and then inserts, so exactly this counter row is written, whether or not one
            // existed before.
            tableIdStatement = conn.prepareStatement(
                    "DELETE FROM T_TableId where C_TableName = 'InterDependency'");
            tableIdStatement.executeUpdate();
            tableIdStatement.close();

            String addTableIdSql =
                    "INSERT INTO T_TableId " +
                            "(C_TableName, C_NextId) " +
                            "VALUES ('InterDependency', ?)";

            tableIdStatement = conn.prepareStatement(addTableIdSql);
            tableIdStatement.setLong(1, nextId);
            tableIdStatement.executeUpdate();

        } finally {
            // Closes each resource on its own, so a null statement or a failing close leaves the
            // others still closing.
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                selectStatement.close();
            } catch (Exception e) {
            }
            try {
                updateDependencyStatement.close();
            } catch (Exception e) {
            }
            try {
                updateSourceStatement.close();
            } catch (Exception e) {
            }
            try {
                tableIdStatement.close();
            } catch (Exception e) {
            }
        }

    }

}
