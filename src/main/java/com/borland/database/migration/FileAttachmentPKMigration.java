/*
 * Renumbers every file attachment's C_FileId with one counter starting at 100, in
 * project-then-file order. Rows of T_FileVersion that share a project and old id get the same new
 * id. The work runs in two passes: first each old id becomes a negative temporary id, then each
 * temporary id becomes padId of its number. Finally the FileAttachment row of T_TableId is
 * replaced so that it holds the next free number. Progress dots are printed to standard output.
 */
package com.borland.database.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class FileAttachmentPKMigration extends BaseDatabaseMigration {

    @Override
    public void performMigration(Connection conn) throws Exception {

        PreparedStatement selectStatement = null;
        PreparedStatement updateAttachmentStatement = null;
        PreparedStatement updateVersionStatement = null;
        PreparedStatement tableIdStatement = null;
        ResultSet rs = null;

        String tableIdSql =
                "SELECT C_TableName FROM T_TableId " +
                        "WHERE C_TableName = 'FileAttachment'";
        // This order decides which file gets which number.
        String sql =
                "SELECT C_ProjectId, C_FileId FROM T_FileAttachment " +
                        "ORDER BY C_ProjectId, C_FileId";
        String updateSql1 =
                "UPDATE T_FileAttachment SET C_FileId = ? " +
                        "where C_ProjectId = ? and C_FileId = ?";
        String updateSql2 =
                "UPDATE T_FileVersion SET C_FileId = ? " +
                        "where C_ProjectId = ? and C_FileId = ?";

        try {
            selectStatement = conn.prepareStatement(sql);
            updateAttachmentStatement = conn.prepareStatement(updateSql1);
            updateVersionStatement = conn.prepareStatement(updateSql2);

            System.out.print("migrating FileAttachment .");
            // One counter for all projects, so numbers are not restarted for each project.
            long nextId = 100;
            String projectId;
            String fileId;
            String nextFileId;
            List<String> projectIds = new ArrayList<String>();
            rs = selectStatement.executeQuery();
            while (rs.next()) {
                projectId = rs.getString(1);
                fileId = rs.getString(2);
                // Post-increment, so after the loop nextId is one past the last id given. For
                // example, three rows get 100, 101 and 102, and 103 is stored. With no rows, 100
                // is stored.
                // The rows get a temporary id first ("-100" for 100), which equals no old id, so
                // that a later file's old id never matches a file renumbered before it.
                nextFileId = "-" + nextId++;

                updateId(updateAttachmentStatement, nextFileId, projectId, fileId);

                updateId(updateVersionStatement, nextFileId, projectId, fileId);
                // Entry i of this list belongs to the temporary id "-" + (100 + i). The second
                // pass relies on this to find each row's project.
                projectIds.add(projectId);

                // Prints one dot for each 100 ids handed out.
                if ((nextId % 100) == 0) {
                    System.out.print(".");
                }
            }
            // Then each temporary id becomes the new id.
            for (int i = 0; i < projectIds.size(); i++) {
                // Rebuilds the temporary id the first pass gave. For example, i = 0 turns "-100"
                // into padId(100) in both tables.
                updateId(updateAttachmentStatement, padId(100 + i), projectIds.get(i), "-" + (100 + i));
                updateId(updateVersionStatement, padId(100 + i), projectIds.get(i), "-" + (100 + i));
            }
            System.out.println("done");

            // Deletes and then inserts, so the counter row exists afterwards whether or not it
            // existed before.
            tableIdStatement = conn.prepareStatement(
                    "DELETE FROM T_TableId where C_TableName = 'FileAttachment'");
            tableIdStatement.executeUpdate();
            tableIdStatement.close();

            String addTableIdSql =
                    "INSERT INTO T_TableId " +
                            "(C_TableName, C_NextId) " +
                            "VALUES ('FileAttachment', ?)";

            tableIdStatement = conn.prepareStatement(addTableIdSql);
            // nextId is one past the last id given, so new attachments continue from there.
            tableIdStatement.setLong(1, nextId);
            tableIdStatement.executeUpdate();

        } finally {
            // Each close has its own try, so a statement that is still null, or a close that
            // fails, does not stop the rest from closing.
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                selectStatement.close();
            } catch (Exception e) {
            }
            try {
                updateAttachmentStatement.close();
            } catch (Exception e) {
            }
            try {
                updateVersionStatement.close();
            } catch (Exception e) {
            }
            try {
                tableIdStatement.close();
            } catch (Exception e) {
            }
        }
    }

}
