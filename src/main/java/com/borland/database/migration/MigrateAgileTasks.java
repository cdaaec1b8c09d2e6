/*
 * Moves tasks from projects that use one fixed process to the release their T_TaskAssoc row names.
 * For each such task whose release differs from its project, it sets C_ProjectId to the release in
 * nine tables and in T_TaskAssoc. It then deletes the task's metrics under the old project.
 * hasTempoData checks a marker stored by insertTempoData, and the marker makes later runs return
 * at once.
 */
package com.borland.database.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.jdbc.support.JdbcUtils;

public class MigrateAgileTasks extends BaseDatabaseMigration {

    /**
     * Key and value of the marker that records this migration as run.
     */
    private static final String MIGRATE_AGILE_TASKS = "MigrateAgileTasks";
    private static final String MIGRATE_AGILE_TASKS_VALUE = "Done";

    @Override
    public void performMigration(Connection conn) throws Exception {
        if (hasTempoData(MIGRATE_AGILE_TASKS, conn)) {
            return;
        }

        // Selects project components that are tasks in T_TaskAssoc and belong to projects using
        // the process id named in this query.
        final String selectAgileTaskSQL = "select T_ProjectComponent.C_ProjectId, T_ProjectComponent.C_ComponentId from T_ProjectComponent, T_Project, T_TaskAssoc where T_Project.C_Id=T_ProjectComponent.C_ProjectId and T_ProjectComponent.C_ComponentId=T_TaskAssoc.C_TaskId and T_Project.C_ProcessId='ALMProcess|000000000001|000000000001'";
        final String selectRelease = "select C_ReleaseId from T_TaskAssoc where C_TaskId=?";
        final String updateTaskAssoc = "update T_TaskAssoc set C_ProjectId=? where C_ProjectId=? and C_TaskId=?";
        final String deleteTaskMetrics = "delete from T_TaskMetric where C_ProjectId=? and C_ComponentId=?";
        // Each table is moved with the same update, keyed by project and C_ComponentId. The
        // statements are prepared once before the loop and reused for every task.
        final String[] tables = {
                "T_FileAttachment",
                "T_FileVersion",
                "T_LegaDiscussion",
                "T_ObstacleTask",
                "T_PlannedCellValue",
                "T_RemainingCellValue",
                "T_TaskResource",
                "T_TemplateProjectComponent",
                "T_ProjectComponent"
        };

        ResultSet rs = null;
        PreparedStatement selectAgileTaskStatement = null;
        PreparedStatement selectReleaseStatement = null;
        PreparedStatement updateTaskAssocStatement = null;
        PreparedStatement deleteTaskMetricsStatement = null;
        PreparedStatement[] tablePS = null;

        try {
            selectAgileTaskStatement = conn.prepareStatement(selectAgileTaskSQL);
            selectReleaseStatement = conn.prepareStatement(selectRelease);
            updateTaskAssocStatement = conn.prepareStatement(updateTaskAssoc);
            deleteTaskMetricsStatement = conn.prepareStatement(deleteTaskMetrics);
            tablePS = new PreparedStatement[tables.length];
            for (int i = 0; i < tables.length; i++) {
                tablePS[i] = conn.prepareStatement("update " + tables[i] + " set C_ProjectId=? where C_ProjectId=? and C_ComponentId=?");
            }
            rs = selectAgileTaskStatement.executeQuery();
            while (rs.next()) {
                String projectId = rs.getString(1);
                String taskId = rs.getString(2);

                ResultSet release = null;
                try {
                    selectReleaseStatement.setString(1, taskId);
                    release = selectReleaseStatement.executeQuery();
                    // Only the first association row of a task is used. A task with no association
                    // is left as it is.
                    if (release.next()) {
                        String releaseId = release.getString(1);
                        // Tasks already under their release are skipped, so nothing changes for
                        // them.
                        if (!releaseId.equals(projectId)) {
                            for (PreparedStatement tps : tablePS) {
                                tps.setString(1, releaseId);
                                tps.setString(2, projectId);
                                tps.setString(3, taskId);
                                tps.executeUpdate();
                            }

                            updateTaskAssocStatement.setString(1, releaseId);
                            updateTaskAssocStatement.setString(2, projectId);
                            updateTaskAssocStatement.setString(3, taskId);
                            updateTaskAssocStatement.executeUpdate();

                            // Metrics are deleted rather than moved. The delete is keyed by the
                            // old project id.
                            deleteTaskMetricsStatement.setString(1, projectId);
                            deleteTaskMetricsStatement.setString(2, taskId);
                            deleteTaskMetricsStatement.execute();
                        }
                    }
                }
                finally {
                    // Closes each task's release result before the next task's query runs.
                    JdbcUtils.closeResultSet(release);
                }
            }
        }

        finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(selectAgileTaskStatement);
            JdbcUtils.closeStatement(selectReleaseStatement);
            JdbcUtils.closeStatement(updateTaskAssocStatement);
            JdbcUtils.closeStatement(deleteTaskMetricsStatement);

            // tablePS stays null if an earlier prepare failed, and then there is nothing to close.
            if (tablePS != null) {
                for (PreparedStatement tps : tablePS) {
                    JdbcUtils.closeStatement(tps);
                }
            }

            // Written in finally, so the marker is stored even when the migration threw, and later
            // runs then skip it.
            insertTempoData(MIGRATE_AGILE_TASKS, MIGRATE_AGILE_TASKS_VALUE, conn);
        }
    }
}
