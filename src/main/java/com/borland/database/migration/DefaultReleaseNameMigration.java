package com.borland.database.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Renames each 'Default Release' project of the given type to "<owning project name> - Default
 * Release". Renamed rows no longer match the first query, so a rerun does not rename them again.
 */
public class DefaultReleaseNameMigration extends BaseDatabaseMigration {
	private static final Logger log = LoggerFactory.getLogger(DefaultReleaseNameMigration.class.getName());
	
	@Override
	public void performMigration(Connection conn) throws Exception {
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		PreparedStatement psRelease = null;

		try {
			PreparedStatement ps = null;
			psRelease = conn.prepareStatement("select C_Id from T_Project where C_Name='Default Release' and C_Type='" + "900000000003" + "'");
			rs1 = psRelease.executeQuery();
			while (rs1.next()) {
				String releaseId = rs1.getString(1);

				try {
					// The subquery must yield at most one project. A release with no
					// T_ProjectRelease row is skipped.
					ps = conn.prepareStatement("select C_Name from T_Project where C_Id=(select C_ProjectId from T_ProjectRelease where C_ReleaseId=?)");
					ps.setString(1, releaseId);
					rs2 = ps.executeQuery();
					if (rs2.next()) {
						PreparedStatement psUpdate = null;
						try {
							String projName = rs2.getString(1);
							log.debug("Update release: " + releaseId + " name to '" + projName + " - Default Release");
							psUpdate = conn.prepareStatement("update T_Project set C_Name=? where C_Id=?");
							psUpdate.setString(1, projName + " - Default Release");
							psUpdate.setString(2, releaseId);
							psUpdate.executeUpdate();
						}
						finally {
							JdbcUtils.closeStatement(psUpdate);
						}
					}
				}
				finally {
					JdbcUtils.closeResultSet(rs2);
					JdbcUtils.closeStatement(ps);
				}
			}
		}
		finally {
			// close resources
			JdbcUtils.closeResultSet(rs1);
			JdbcUtils.closeStatement(psRelease);
		}
	}	
}
