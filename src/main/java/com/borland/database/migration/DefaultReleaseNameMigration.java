/*
 * Renames each project row named Default Release with the given C_Type to its owning project's
 * name followed by " - Default Release". The owner is found through T_ProjectRelease, and a
 * release with no owning project keeps its name.
 */
package com.borland.database.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class DefaultReleaseNameMigration extends BaseDatabaseMigration {
	private static final Logger log = LoggerFactory.getLogger(DefaultReleaseNameMigration.class.getName());
	
	@Override
	public void performMigration(Connection conn) throws Exception {
		ResultSet rsRelease = null;
		ResultSet rsProject = null;
		PreparedStatement psRelease = null;

		try {
			PreparedStatement psProject = null;
			psRelease = conn.prepareStatement("select C_Id from T_Project where C_Name='Default Release' and C_Type='" + "900000000003" + "'");
			rsRelease = psRelease.executeQuery();
			while (rsRelease.next()) {
				String releaseId = rsRelease.getString(1);

				try {
					// The subquery is compared with =, so it must return at most one project id
					// per release. The statement is prepared anew for each release and closed in
					// the inner finally.
					psProject = conn.prepareStatement("select C_Name from T_Project where C_Id=(select C_ProjectId from T_ProjectRelease where C_ReleaseId=?)");
					psProject.setString(1, releaseId);
					rsProject = psProject.executeQuery();
					if (rsProject.next()) {
						PreparedStatement psUpdate = null;
						try {
							String projName = rsProject.getString(1);
							log.debug("Update release: " + releaseId + " name to '" + projName + " - Default Release");
							psUpdate = conn.prepareStatement("update T_Project set C_Name=? where C_Id=?");
							// Only the first name row is used.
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
					JdbcUtils.closeResultSet(rsProject);
					JdbcUtils.closeStatement(psProject);
				}
			}
		}
		finally {
			// close resources
			JdbcUtils.closeResultSet(rsRelease);
			JdbcUtils.closeStatement(psRelease);
		}
	}	
}
