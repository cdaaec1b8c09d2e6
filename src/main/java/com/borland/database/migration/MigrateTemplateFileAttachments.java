/*
 * Copies task template file attachments, kept as XML files in the repository, into
 * T_FileAttachment and T_FileVersion. Each attachment gets a new id from the FileAttachment
 * counter in T_TableId. getNextFileId reads the counter before the loop and sets insertId when no
 * counter row exists. updateFileId then uses that flag to choose between insert and update when it
 * writes the advanced counter back, so the two must run in that order on the same instance. For
 * each attachment whose default version is missing, the stored file is renamed on disk and a
 * default version is built before any row is written, and a marker key skips the run once it has
 * completed.
 */
package com.borland.database.migration;

import com.borland.bms.common.config.LegatoConfig;
import com.legadero.itimpact.data.FileAttachment;
import com.legadero.itimpact.data.FileAttachmentSet;
import com.legadero.itimpact.data.FileVersion;
import com.legadero.itimpact.data.FileVersionSet;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;

import org.springframework.jdbc.support.JdbcUtils;

/**
 * copy task template file attachment, version data into database.
 * 1: get nextFileId from T_TableId
 * 2: iterate through all task templates' file attachment xml and fileversion xmls.
 * 3: insert the file and fileversion data into T_FileAttachment and T_FileVersion.
 * 4: update T_TableId
 */
public class MigrateTemplateFileAttachments extends BaseDatabaseMigration {

    private static final String TEMPLATE_FILEATTACHMENT_MIGRATION = "TemplateFileAttachmentMigration";
    private static final String TEMPLATE_FILEATTACHMENT_MIGRATION_VALUE = "Done";
    /**
     * Set by getNextFileId when no counter row exists and read by updateFileId; it stays false on
     * every other path.
     */
    private boolean insertId = false;

    /**
     * Returns the stored next id, or 100 when the FileAttachment row is missing. In that case the
     * row must later be inserted rather than updated.
     */
    private long getNextFileId(Connection conn) throws Exception
    {
        String sql = "SELECT C_NextId FROM T_TableId WHERE C_TableName = 'FileAttachment'";

        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            if( rs.next() ) {
                return rs.getLong(1);
            } else {
                insertId = true;
                return 100;
            }
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(ps);
        }
    }

    private void updateFileId(Connection conn, long fileId) throws Exception {

        String insertsql = "insert into T_TableId (C_TableName,C_NextId ) values( 'FileAttachment',?)";
        String updatesql = "update T_TableId set C_NextId = ? where C_TableName = 'FileAttachment'";
        PreparedStatement ps = null;
        try {
            // The choice follows the flag set by getNextFileId; calling this method before it
            // would always take the update path.
            if(insertId)
                ps = conn.prepareStatement(insertsql);
            else
                ps = conn.prepareStatement(updatesql);

            ps.setLong(1, fileId);
            ps.executeUpdate();
        } finally {
            JdbcUtils.closeStatement(ps);
        }
    }

    public void performMigration(Connection conn) throws Exception {
        if(hasTempoData(TEMPLATE_FILEATTACHMENT_MIGRATION, conn))
            return;

        String sql = "select C_TemplateId from T_TaskTemplate";
        String insertsql = "insert into T_FileAttachment (C_ProjectId,C_ComponentId,C_FileId,C_FileSize,C_EncType,C_LockId,C_VersionId,C_FileName,C_FilePath,C_Description) values (?,?,?,?,?,?,?,?,?,?)";
        String insertfvsql = "insert into T_FileVersion (C_ProjectId,C_ComponentId,C_FileId,C_VersionId,C_TimeStamp,C_UserId,C_FileSize,C_FileName,C_FilePath,C_Comments) values (?,?,?,?,?,?,?,?,?,?)";
        ResultSet rs = null;
        PreparedStatement ps = null;
        PreparedStatement insertps = null;
        PreparedStatement insertfvps = null;

        String repository = LegatoConfig.getInstance().getRepositoryPath();
        // Read once before the loop. Ids are handed out locally and written back only after all
        // templates have been processed.
        long nextId = getNextFileId(conn);
        try {
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            while(rs.next()) {
                String templateId = rs.getString(1);
                File f = new File(repository + "/Core/WBS/" + templateId + "_fileattachmentset.xml");

                // Templates without an attachment set file are skipped and use up no ids.
                if(!f.exists())
                    continue;

                FileAttachmentSet fas = new FileAttachmentSet();
                fas.initializeFromXMLFile(repository + "/Core/WBS/" + templateId + "_fileattachmentset.xml");
                Iterator<FileAttachment> fiter = fas.getAllIter();
                while(fiter.hasNext()) {
                    // Post-increment: the current counter value is padded into this attachment's
                    // id and the counter moves on. Starting at 100 with three attachments, the ids
                    // are built from 100, 101 and 102, and 103 is written back.
                    String nextFileId = padId(nextId++);

                    FileAttachment file = fiter.next();

                    FileVersionSet fileVersionSet = new FileVersionSet();
                    file.setFileVersionSet(fileVersionSet);

                    // The version set file lives under the template's Attachments folder and is
                    // named by the attachment's file id from the XML, not by the new id.
                    fileVersionSet.initializeFromXMLFile(repository + "/Core/WBS/" + templateId + "/Attachments/" + file.getFileId() + "_fileversionset.xml");

                    // The default version uses id 000000000001; when it is absent, one is built
                    // from the attachment's own fields.
                    FileVersion defaultVersion = fileVersionSet.get("000000000001");
                    if(defaultVersion == null) {
                        //Missing default version
                        defaultVersion = new FileVersion();
                        // The stored file is renamed on disk by appending ".1", and the
                        // attachment's path and version id are changed to match. The attachment
                        // row and the new version row therefore both point at the renamed file.
                        File oldPath = new File(repository + file.getFilePath());
                        File newPath = new File(repository + file.getFilePath() + ".1");
                        oldPath.renameTo(newPath);
                        file.setFilePath(file.getFilePath() + ".1");
                        file.setVersionId("000000000001");
                        defaultVersion.setComments("New");
                        defaultVersion.setProjectId("TYPE_" + templateId);
                        defaultVersion.setComponentId(file.getComponentId());
                        defaultVersion.setFileId(file.getFileId());
                        defaultVersion.setFileName(file.getFileName());
                        defaultVersion.setFilePath(file.getFilePath());
                        defaultVersion.setFileSize(file.getFileSize());
                        defaultVersion.setProjectId(file.getProjectId());
                        defaultVersion.setVersionId("000000000001");

                        fileVersionSet.addFileVersion("000000000001", defaultVersion);
                    }

                    // Inserted once the default version is settled, so that the row holds
                    // the renamed path and version. Statements are prepared and closed for each
                    // row.
                    insertps = conn.prepareStatement(insertsql);
                    // The project id is rebuilt as TYPE_ plus the template id, and the new padded
                    // id replaces the file id read from the XML.
                    insertps.setString(1, "TYPE_" + templateId);
                    insertps.setString(2, file.getComponentId());
                    insertps.setString(3, nextFileId);
                    insertps.setString(4, file.getFileSize());
                    insertps.setString(5, file.getEncType());
                    insertps.setString(6, file.getLockId());
                    insertps.setString(7, file.getVersionId());
                    insertps.setString(8, file.getFileName());
                    insertps.setString(9, file.getFilePath());
                    insertps.setString(10, file.getDescription());
                    insertps.executeUpdate();
                    JdbcUtils.closeStatement(insertps);

                    // Every version of this attachment, including a default built above, is
                    // inserted under the same new file id.
                    Iterator<FileVersion> fviter = fileVersionSet.getAllIter();
                    while(fviter.hasNext()) {
                        FileVersion fileVersion = fviter.next();

                        insertfvps = conn.prepareStatement(insertfvsql);
                        insertfvps.setString(1, "TYPE_" + templateId);
                        insertfvps.setString(2, file.getComponentId());
                        insertfvps.setString(3, nextFileId);
                        insertfvps.setString(4, fileVersion.getVersionId());
                        insertfvps.setString(5, fileVersion.getTimeStamp());
                        insertfvps.setString(6, fileVersion.getUserId());
                        insertfvps.setString(7, fileVersion.getFileSize());
                        insertfvps.setString(8, fileVersion.getFileName());
                        insertfvps.setString(9, fileVersion.getFilePath());
                        insertfvps.setString(10, fileVersion.getComments());
                        insertfvps.executeUpdate();
                        JdbcUtils.closeStatement(insertfvps);
                    }
                }
            }
            // Writes back the counter, which is one past the last id used; this is skipped when an
            // exception escapes the loop.
            updateFileId(conn, nextId);

        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeStatement(insertps);
            JdbcUtils.closeStatement(insertfvps);
        }

        insertTempoData(TEMPLATE_FILEATTACHMENT_MIGRATION, TEMPLATE_FILEATTACHMENT_MIGRATION_VALUE, conn);
    }
}
