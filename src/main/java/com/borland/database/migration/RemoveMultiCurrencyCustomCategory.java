/*
 * Sets the currency of each T_CustomCategory row whose C_FullId starts with "SkillClass" to the
 * base currency code from Money, using one parameterized update and logging the affected row
 * count.
 */
package com.borland.database.migration;

import com.borland.bms.common.currency.Money;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class RemoveMultiCurrencyCustomCategory extends BaseDatabaseMigration {

	private static final Logger logger = LoggerFactory
			.getLogger(RemoveMultiCurrencyCustomCategory.class.getName());

	/**
	 * The LIKE prefix match limits the update to SkillClass categories; every other custom
	 * category keeps its current currency.
	 */
	private static final String updateStr = "UPDATE T_CustomCategory SET C_CurrencyV = ? WHERE C_FullId LIKE 'SkillClass%'";

	/**
	 * This migration will set all the CustomCategorys Default currency to
	 * whatever the Base currency is currently set to.
	 * 
	 * @param conn
	 * @throws Exception
	 */
	@Override
	public void performMigration(Connection conn) throws Exception {
		logger.debug("Starting setting CustomCategory Default currency to basecurrency....");
		PreparedStatement pStmt = conn.prepareStatement(updateStr);
		try {
			pStmt.setString(1, Money.getBaseCurrency().getCurrencyCode());
			int numberOfResults = pStmt.executeUpdate();
			logger.debug("Total number of records updated ["
					+ numberOfResults + "]");
		} finally {
			// Closing in finally releases the statement even when the update throws; the caller's
			// connection stays open.
			JdbcUtils.closeStatement(pStmt);
		}
		logger.debug("....completed setting CustomCategory Default currency to basecurrency.");
	}
}
