package com.borland.database.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives every T_UserCapacity row a new sequential id starting at 100, then resets the UserCapacity
 * counter in T_TableId to the next free id.
 */
public class UserCapacityPKMigration extends BaseDatabaseMigration {

    @Override
    public void performMigration(Connection conn) throws Exception {
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        PreparedStatement ps4 = null;
        ResultSet rs = null;
        String tableIdSql = "SELECT C_TableName FROM T_TableId WHERE C_TableName = 'UserCapacity'";
        // Ordering by user and then old id keeps the numbering deterministic and keeps each user's
        // rows in their original relative order.
        String sql = "SELECT C_UserId, C_UserCapacityId FROM T_UserCapacity ORDER BY C_UserId, C_UserCapacityId";
        String updateSql1 = "UPDATE T_UserCapacity SET C_UserCapacityId = ? where C_UserId = ? and C_UserCapacityId = ?";

        try {
            ps = conn.prepareStatement(sql);
            ps1 = conn.prepareStatement(updateSql1);

            System.out.print("migrating UserCapacity .");

            long currentId;
            long nextId = 100;
           String userId;
            List<String> userIds = new ArrayList<String>();
            rs = ps.executeQuery();
            while(rs.next()) {

                userId = rs.getString(1);
                String userCapacityId = rs.getString(2);
                // The first row gets 100 and the third gets 102. After n rows nextId is 100 + n,
                // which is stored as C_NextId, so an empty table leaves it at 100.
                currentId = nextId++;

                // renumber the row with a temporary id first ("-100" for 100), which equals no
                // old id, so that a later row's old id never matches a row renumbered before it
                ps1.setString(1, "-" + currentId);
                ps1.setString(2, userId);
                ps1.setString(3, userCapacityId);

                ps1.executeUpdate();
                userIds.add(userId);
                // Prints a progress dot every 100 rows.
                if (nextId % 100 == 0) {
                    System.out.print(".");
                }
            }
            // then give each row its next sequential id
            for (int i = 0; i < userIds.size(); i++) {
                ps1.setString(1, padId(100 + i));
                ps1.setString(2, userIds.get(i));
                ps1.setString(3, "-" + (100 + i));
                ps1.executeUpdate();
            }
            System.out.println("done");

            // clear out the current entry for the table...
            ps4 = conn.prepareStatement("DELETE FROM T_TableId where C_TableName = 'UserCapacity'");
            ps4.executeUpdate();
            ps4.close();

            String addTableIdSql = "INSERT INTO T_TableId (C_TableName, C_NextId) VALUES ('UserCapacity', ?)";
            ps4 = conn.prepareStatement(addTableIdSql);
            ps4.setLong(1, nextId);
            ps4.executeUpdate();
        } finally {
            // Each close is guarded on its own because any of these may still be null if an
            // earlier step threw.
            try {
                rs.close();
            } catch(Exception e) {}
            try {
                ps.close();
            } catch(Exception e) {}
            try {
                ps1.close();
            } catch (Exception e) {}
            try {
                ps4.close();
            } catch (Exception e) {}
        }
    }

}
