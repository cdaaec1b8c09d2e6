/*
 * Writes the base currency code reported by Money into the T_LegaResource row keyed
 * G_DEFAULT_CURRENCY_CODE, logging how many rows the update touched.
 */
package com.borland.database.migration;

import com.borland.bms.common.currency.Money;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class RemoveMultiCurrencySystemSetting extends BaseDatabaseMigration {

	private static final Logger logger = LoggerFactory
			.getLogger(RemoveMultiCurrencySystemSetting.class.getName());

	/**
	 * Only an existing row is changed: if no row has this key the update reports 0 rows and
	 * nothing is inserted.
	 */
	private static final String updateStr = "UPDATE T_LegaResource SET C_Value = ? WHERE C_LegaResourceId = 'G_DEFAULT_CURRENCY_CODE'";

	/**
	 * This migration will set the System Default currency to
	 * whatever the current Base currency is set to.
	 * 
	 * @param conn
	 * @throws Exception
	 */
	@Override
	public void performMigration(Connection conn) throws Exception {
		logger.debug("Starting setting System Default currency to basecurrency....");
		PreparedStatement pStmt = conn.prepareStatement(updateStr);
		try {
			pStmt.setString(1, Money.getBaseCurrency().getCurrencyCode());
			int numberOfResults = pStmt.executeUpdate();
			logger.debug("Total number of records updated ["
					+ numberOfResults + "]");
		} finally {
			// Closed in finally, so the statement is released even when the update throws; the
			// connection stays open.
			JdbcUtils.closeStatement(pStmt);
		}
		logger.debug("....completed setting System Default currency to basecurrency.");
	}
}
