/*
 * Replaces the currency of every T_Project row with the base currency code reported by Money, in a
 * single parameterized update whose row count is logged.
 */
package com.borland.database.migration;

import com.borland.bms.common.currency.Money;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class RemoveMultiCurrencyProject extends BaseDatabaseMigration {

	private static final Logger logger = LoggerFactory
			.getLogger(RemoveMultiCurrencyProject.class.getName());

	/**
	 * With no WHERE clause the update reaches all projects, whatever currency each held before.
	 */
	private static final String updateStr = "UPDATE T_Project SET C_Currency = ?";

	/**
	 * This migration will set all the Projects Default currency to
	 * whatever the Base currency is currently set to.
	 * 
	 * @param conn
	 * @throws Exception
	 */
	@Override
	public void performMigration(Connection conn) throws Exception {
		logger.debug("Starting setting Project Default currency to basecurrency....");
		PreparedStatement pStmt = conn.prepareStatement(updateStr);
		try {
			pStmt.setString(1, Money.getBaseCurrency().getCurrencyCode());
			int numberOfResults = pStmt.executeUpdate();
			logger.debug("Total number of records updated ["
					+ numberOfResults + "]");
		} finally {
			// The statement is closed in finally even if the update throws; the connection belongs
			// to the caller.
			JdbcUtils.closeStatement(pStmt);
		}
		logger.debug("....completed setting Project Default currency to basecurrency.");
	}
}
