/*
 * Rewrites each row of T_LegaComputation into a prefix-style formula string stored in its
 * C_Formula column. performMigration reads every row and picks an operator from the computation
 * type id. It turns the stored id lists into typed operand tokens through convertOperands and
 * convertOperand, then updates the row by its id. The run is skipped once the marker key is
 * recorded, and the marker is written only after every row has been updated.
 */
package com.borland.database.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.jdbc.support.JdbcUtils;

/**
 * Migrate T_LegaComputation data to C_Formula
 */
public class MigrateComputationExpression extends BaseDatabaseMigration {
    /**
     * Marker key checked before the run and recorded with the value below after it.
     */
    private static final String COMPUTATION_MIGRATION = "ComputationExpressionMigration";
    private static final String COMPUTATION_MIGRATION_VALUE = "Done";

    /**
     * Splits a comma-separated id list and joins the converted tokens with single spaces, so
     * "COREDATA_A,COMPUTATION_B,42" becomes "coredata:A computation:B question:42". A null list
     * yields an empty string, and the formula then has no operands after the operator.
     */
    private String convertOperands(String operandList) {
        if(operandList == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        String[] operands = operandList.split(",");
        for(String operand : operands) {
            if(sb.length() > 0) sb.append(" ");
            sb.append(convertOperand(operand));
        }
        return sb.toString();
    }

    /**
     * Maps one id to a typed token by its prefix. The substring offsets equal the prefix lengths
     * (9 and 12), so "COMPUTATION_B" gives "computation:B". Any id without either prefix is
     * treated as a question id.
     */
    private String convertOperand(String operand) {
        if(operand.startsWith("COREDATA_"))
            return "coredata:" + operand.substring(9);
        if(operand.startsWith("COMPUTATION_"))
            return "computation:" + operand.substring(12);

        return "question:" + operand;
    }

    public void performMigration(Connection conn) throws Exception {
        if(hasTempoData(COMPUTATION_MIGRATION, conn))
            return;

        PreparedStatement ps = null;
        ResultSet rs = null;
        PreparedStatement updateps = null;
        String sql = "select C_LegaComputationId, C_ComputationTypeId, C_LeftIdList, C_RightIdList, " +
                "C_CompIdList, C_AttrIdList, C_DiscountRate from T_LegaComputation";
        String updatesql = "update T_LegaComputation set C_Formula = ? where C_LegaComputationId = ?";
        try {
            ps = conn.prepareStatement(sql);
            updateps = conn.prepareStatement(updatesql);
            rs = ps.executeQuery();
            while(rs.next()) {
                String computationId = rs.getString(1);
                String computationTypeId = rs.getString(2);
                String leftIdList = rs.getString(3);
                String rightIdList = rs.getString(4);
                String compIdList = rs.getString(5);
                String attrIdList = rs.getString(6);
                String discountRate = rs.getString(7);

                // Blank rather than null, so the present value and constant formulas never contain
                // the text "null" from string concatenation.
                if(discountRate == null) discountRate = "";

                String formula = null;
                // Sum, average, multiply and present value convert the whole left list. Subtract
                // and divide convert the left and right columns each as one operand, so a row of
                // type 000000000003 with left "COREDATA_A" and right "42" becomes
                // "(operator:subtract coredata:A question:42)".
                if("000000000001".equals(computationTypeId)) {
                    formula = "(operator:sum " + convertOperands(leftIdList) + ")";
                } else if("000000000002".equals(computationTypeId)) {
                    formula = "(operator:average " + convertOperands(leftIdList) + ")";
                } else if("000000000003".equals(computationTypeId)) {
                    formula = "(operator:subtract " + convertOperand(leftIdList) + " " + convertOperand(rightIdList) + ")";
                } else if("000000000004".equals(computationTypeId)) {
                    formula = "(operator:multiply " + convertOperands(leftIdList) + ")";
                } else if("000000000005".equals(computationTypeId)) {
                    formula = "(operator:divide " + convertOperand(leftIdList) + " " + convertOperand(rightIdList) + ")";
                } else if("000000000006".equals(computationTypeId)) {
                    formula = "(operator:presentvalue:" + discountRate + " " + convertOperands(leftIdList) + ")";
                } else if("000000000007".equals(computationTypeId)) {
                    formula = "(operator:sum constant:" + discountRate + ")";
                }
                

                // A type id that matches none of the branches leaves formula null, and that null
                // is still passed to the update for this row.
                updateps.setString(1, formula);
                updateps.setString(2, computationId);
                updateps.executeUpdate();
            }
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeStatement(updateps);
        }

        // Reached only when no exception escaped the loop, so after a failed run the marker stays
        // unset and the whole migration runs again when next invoked.
        insertTempoData(COMPUTATION_MIGRATION, COMPUTATION_MIGRATION_VALUE, conn);
    }
}
