/*
 * Fills the empty T_DemandFormSummary table with one summed numeric value for each demand and form
 * pair. performMigration first calls needsMigration, then reads text answers and multiple-choice
 * answers in one query, sorted by demand and then form, so rows of the same pair arrive together.
 * Each value is trimmed when it holds a comma, parsed and added to a Sum. When the pair changes,
 * the previous pair's total is inserted and a new Sum starts, and the last pair is written after
 * the loop.
 */
package com.borland.database.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class DemandFormSummaryCalculation extends BaseDatabaseMigration {
    private static final Logger log = LoggerFactory.getLogger(DemandQuestionSequenceMigration.class.getName());
    private static final String checkSql = "SELECT count(*) FROM T_DemandFormSummary";
    /**
     * Both halves of the union yield demandId, formId and valueId. Sorting the whole union by
     * demand and then form keeps each pair's rows next to each other, which the change check in
     * performMigration relies on. Text answers give their text, and choice answers give the chosen
     * property's C_Value.
     */
    private static final String selectResponseSql = "SELECT T_DemandResponse.C_DemandId as demandId, T_DemandFormQuestion.C_FormId as formId, T_TextResponse.C_Text as valueId" +
            " FROM T_TextResponse " +
            "inner join T_DemandResponse on (T_DemandResponse.C_ResponseId=T_TextResponse.C_ResponseId) " +
            "inner join T_DemandQuestion on (T_DemandResponse.C_QuestionId=T_DemandQuestion.C_QuestionId and T_DemandQuestion.C_ResponseTypeId='000000000001') " +
            "inner join T_DemandFormQuestion on (T_DemandFormQuestion.C_QuestionId=T_DemandQuestion.C_QuestionId) " +
            "UNION ALL " +
            "SELECT T_DemandResponse.C_DemandId as demandId, T_DemandFormQuestion.C_FormId as formId, C_Value as valueId " +
            "FROM T_DemandQuestionProperty " +
            "inner join T_MultipleChoiceResponse on (T_MultipleChoiceResponse.C_QuestionPropertyId = T_DemandQuestionProperty.C_PropertyId) " +
            "inner join T_DemandResponse on (T_DemandResponse.C_ResponseId=T_MultipleChoiceResponse.C_ResponseId) " +
            "inner join T_DemandQuestion on (T_DemandQuestion.C_QuestionId=T_DemandResponse.C_QuestionId and (T_DemandQuestion.C_ResponseTypeId='000000000007' or T_DemandQuestion.C_ResponseTypeId='000000000008')) " +
            "inner join T_DemandFormQuestion on (T_DemandFormQuestion.C_QuestionId=T_DemandQuestion.C_QuestionId) " +
            "ORDER BY demandId ASC, formId ASC";
    private static final String insertSql = "INSERT INTO T_DemandFormSummary (C_DemandId, C_FormId, C_Value) VALUES (?, ?, ?)";

    /**
     * Returns true only when the summary table has no rows. If any row exists, the whole
     * calculation is skipped, so a run that inserted rows is not repeated.
     */
    private boolean needsMigration(Connection conn) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            ps = conn.prepareStatement(checkSql);
            rs = ps.executeQuery();

            // A count query that returns no row is treated as not needing migration.
            if (!rs.next()) {
                return false;
            }

            return rs.getInt(1) == 0;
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

        PreparedStatement psSelect = null;
        PreparedStatement psInsert = null;
        ResultSet rs = null;

        try {
            // Running total for the current demand and form pair. It is replaced after each
            // insert.
            Sum formSum = new Sum();
            psSelect = conn.prepareStatement(selectResponseSql);
            rs = psSelect.executeQuery();
            psInsert = conn.prepareStatement(insertSql);

            // An empty string means no pair has been seen yet, so the first row never triggers an
            // insert.
            String prevFormId = "";
            String prevDemandId = "";


            while (rs.next()) {

                String demandId = rs.getString(1);
                // Rows without a demand are skipped before the previous pair is updated, so they
                // neither split nor end a group.
                if (demandId == null) {
                    continue;
                }
                String formId = rs.getString(2);
                // Inserts the previous pair's total when this row's pair differs from it. For
                // example, rows (d1,f1,"2"), (d1,f1,"3"), (d1,f2,"4") insert d1/f1 with 5.0 when
                // the third row arrives, and d1/f2 is written after the loop.
                if (!"".equals(prevFormId) &&
                        !(prevDemandId.equals(demandId) && (prevFormId.equals(formId)))
                        ) {
                    insertDemandFormSummary(psInsert, prevDemandId, prevFormId, formSum);
                    formSum = new Sum();
                }

                String value = rs.getString(3);
                // Keeps the text after the first comma and drops the last two characters. For
                // example, "k,3.5]]" becomes "3.5". A value whose only comma is at index 0, or that
                // has fewer than two characters after its first comma, such as "1,5", is left
                // unchanged.
                if (value.lastIndexOf(",") > 0 && value.indexOf(",") < value.length() - 2) {
                    value = value.substring(value.indexOf(",") + 1, value.length() - 2);
                }
                formSum.add(value);
                prevFormId = formId;
                prevDemandId = demandId;

            }

            // Writes the last pair. prevDemandId is still empty only when no row with a demand was
            // read, and then nothing is inserted.
            if (!"".equals(prevDemandId)) {
                insertDemandFormSummary(psInsert, prevDemandId, prevFormId, formSum);
            }

        }
        finally {
            JdbcUtils.closeStatement(psSelect);
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(psInsert);
        }
    }

    /**
     * Executes one insert immediately for each pair, with the summed total as a double.
     */
    public void insertDemandFormSummary (PreparedStatement psInsert, String demandId, String formId, Sum sum) throws Exception {
        psInsert.setString(1, demandId);
        psInsert.setString(2, formId);
        psInsert.setDouble(3, sum.total);

        psInsert.executeUpdate();
    }

    /**
     * Running double total. add drops any value that Double.valueOf rejects, such as non-numeric
     * text, so that value counts as 0.
     */
    private class Sum {
        double total = 0d;

        void add(String amount) {
            try {
                total += Double.valueOf(amount);
            }
            catch (Exception e) {

            }
        }
    }
}
