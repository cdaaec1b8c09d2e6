/*
 * Overwrites the currency settings of every T_Profile row with the base currency code reported by
 * Money, in one parameterized update whose affected row count is logged.
 */
package com.borland.database.migration;

import com.borland.bms.common.currency.Money;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class RemoveMultiCurrencyProfile extends BaseDatabaseMigration {

	private static final Logger logger = LoggerFactory.getLogger(RemoveMultiCurrencyProfile.class.getName());

	/**
	 * With no WHERE clause each profile is changed: the code and the LR column both receive the
	 * base currency, and the mode is fixed to NATIVE.
	 */
	private static final String updateStr = "UPDATE T_Profile SET C_CurrencyCode = ?, C_CurrencyMode = 'NATIVE', C_CurrencyLR = ?";

	/**
	 * This migration will set all the Profiles Default currency to
	 * whatever the Base currency is currently set to.
	 * 
	 * @param conn
	 * @throws Exception
	 */
	@Override
	public void performMigration(Connection conn) throws Exception {
		logger.debug("Starting setting Profile Default currency to basecurrency....");
		PreparedStatement pStmt = conn.prepareStatement(updateStr);
		try {
			pStmt.setString(1, Money.getBaseCurrency().getCurrencyCode());
			pStmt.setString(2, Money.getBaseCurrency().getCurrencyCode());
			int numberOfResults = pStmt.executeUpdate();
			logger.debug("Total number of records updated ["
					+ numberOfResults + "]");
		} finally {
			// Closed in finally so the statement is released even if the update fails; the
			// caller's connection stays open.
			JdbcUtils.closeStatement(pStmt);
		}
		logger.debug("....completed setting Profile Default currency to basecurrency.");
	}
}
