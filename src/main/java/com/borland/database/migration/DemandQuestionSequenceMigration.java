/*
 * Numbers the properties of each demand question 0, 1, 2 and so on, in property id order, and
 * stores the number in C_Sequence. performMigration runs only when needsMigration finds a property
 * with no sequence. It then renumbers every property, not just the unnumbered ones, issuing one
 * update for each row as the sorted select is read.
 */
package com.borland.database.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class DemandQuestionSequenceMigration extends BaseDatabaseMigration {
    private static final Logger log = LoggerFactory.getLogger(DemandQuestionSequenceMigration.class.getName());
    /**
     * One property with a null sequence is enough to renumber all of them.
     */
    private static final String checkSql = "SELECT count(*) FROM T_DemandQuestionProperty WHERE C_Sequence IS NULL";
    /**
     * Ordering by question and then property keeps each question's properties together, which the
     * restart of the counter relies on.
     */
    private static final String selectSql = "SELECT C_PropertyId, C_QuestionId FROM T_DemandQuestionProperty ORDER BY C_QuestionId, C_PropertyId";
    private static final String updateSql = "UPDATE T_DemandQuestionProperty SET C_Sequence = ? WHERE C_PropertyId = ?";

    private boolean needsMigration(Connection conn) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            ps = conn.prepareStatement(checkSql);
            rs = ps.executeQuery();

            if (!rs.next()) {
                return false;
            }

            return rs.getInt(1) > 0;
        } finally {
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeResultSet(rs);
        }
    }

    @Override
    public void performMigration(Connection conn) throws Exception {
        if (!needsMigration(conn)) {
            return;
        }

        ResultSet rs = null;
        PreparedStatement psSelect = null;
        PreparedStatement psUpdate = null;

        try {
            psSelect = conn.prepareStatement(selectSql);
            psUpdate = conn.prepareStatement(updateSql);

            rs = psSelect.executeQuery();

            String prevQuestionId = "";
            int sequence = 0;
            String propertyId;
            String questionId;
            while (rs.next()) {
                propertyId = rs.getString(1);
                questionId = rs.getString(2);

                // Restarts at 0 for each new question. For example, properties p1 and p2 of q1,
                // then p3 of q2, get 0, 1 and 0. A null question id also restarts the count, so
                // each property without a question gets 0.
                if (questionId == null || !questionId.equals(prevQuestionId)) {
                    sequence = 0;
                }

                psUpdate.setInt(1, sequence);
                psUpdate.setString(2, propertyId);
                psUpdate.executeUpdate();

                sequence++;
                prevQuestionId = questionId;
            }

        }
        finally {
            JdbcUtils.closeStatement(psSelect);
            JdbcUtils.closeStatement(psUpdate);
            JdbcUtils.closeResultSet(rs);
        }
    }


}
