/*
 * Renumbers every T_UserCapacity row to sequential ids from 100, in user-then-id order, and then
 * resets the UserCapacity counter in T_TableId to the next free id. Rows go through the same
 * update statement twice: first to negated temporary ids, then to their final ids, so new ids do
 * not clash with old ones still in the table.
 */
package com.borland.database.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class UserCapacityPKMigration extends BaseDatabaseMigration {

    @Override
    public void performMigration(Connection conn) throws Exception {
        PreparedStatement selectStatement = null;
        PreparedStatement updateStatement = null;
        PreparedStatement tableIdStatement = null;
        ResultSet rs = null;
        String tableIdSql = "SELECT C_TableName FROM T_TableId WHERE C_TableName = 'UserCapacity'";
        String sql = "SELECT C_UserId, C_UserCapacityId FROM T_UserCapacity ORDER BY C_UserId, C_UserCapacityId";
        String updateSql1 = "UPDATE T_UserCapacity SET C_UserCapacityId = ? where C_UserId = ? and C_UserCapacityId = ?";

        try {
            selectStatement = conn.prepareStatement(sql);
            updateStatement = conn.prepareStatement(updateSql1);

            System.out.print("migrating UserCapacity .");

            long currentId;
            // Ids start at 100, and after the loop nextId is 100 plus the row count; for example,
            // three rows get 100, 101 and 102, and nextId ends at 103.
            long nextId = 100;
           String userId;
            // Holds each row's user id in select order, so index i pairs with the temporary id
            // -(100+i) given in the first pass.
            List<String> userIds = new ArrayList<String>();
            rs = selectStatement.executeQuery();
            while(rs.next()) {

                userId = rs.getString(1);
                String userCapacityId = rs.getString(2);
                currentId = nextId++;

                // renumber the row with a temporary id first ("-100" for 100), which equals no
                // old id, so that a later row's old id never matches a row renumbered before it
                updateId(updateStatement, "-" + currentId, userId, userCapacityId);
                userIds.add(userId);
                // nextId rises by one per row, so a progress dot prints once every 100 rows.
                if (nextId % 100 == 0) {
                    System.out.print(".");
                }
            }
            // then give each row its next sequential id
            for (int i = 0; i < userIds.size(); i++) {
                // 100 + i rebuilds the temporary id that the first pass gave the row at this
                // index.
                updateId(updateStatement, padId(100 + i), userIds.get(i), "-" + (100 + i));
            }
            System.out.println("done");

            // clear out the current entry for the table...
            tableIdStatement = conn.prepareStatement("DELETE FROM T_TableId where C_TableName = 'UserCapacity'");
            tableIdStatement.executeUpdate();
            tableIdStatement.close();

            // The deleted counter row is replaced with one whose C_NextId is the first id after
            // those just assigned.
            String addTableIdSql = "INSERT INTO T_TableId (C_TableName, C_NextId) VALUES ('UserCapacity', ?)";
            tableIdStatement = conn.prepareStatement(addTableIdSql);
            tableIdStatement.setLong(1, nextId);
            tableIdStatement.executeUpdate();
        } finally {
            // Each close has its own try, so a failed or never-opened resource does not skip the
            // closes after it.
            try {
                rs.close();
            } catch(Exception e) {}
            try {
                selectStatement.close();
            } catch(Exception e) {}
            try {
                updateStatement.close();
            } catch (Exception e) {}
            try {
                tableIdStatement.close();
            } catch (Exception e) {}
        }
    }

}
