/*
 * Adds base-currency (BC) columns to the project, task-resource and custom-category tables and
 * fills them. It also refreshes the numeric values of project and core metrics, converting each
 * stored amount with its currency code into the base currency from Money. performMigration checks
 * T_Project for C_SpentCostBC, and only if that column is absent does it run the ALTER statements
 * and then five data passes. Every pass reads and writes through the connection kept in the conn
 * field, converts amounts through getBaseCurrencyValue and writes each row back on its own.
 * Conversion rates come from T_CurrencyConversion and are cached in a static map shared by all
 * instances.
 */
package com.borland.database.migration;

import com.borland.bms.common.currency.Money;
import com.borland.bms.common.util.DatabaseUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class BaseCurrencyMigration extends BaseDatabaseMigration {
	private static final Logger logger = LoggerFactory.getLogger(BaseCurrencyMigration.class.getName());

	/**
	 * Connection used by every private helper; performMigration assigns it before any helper runs.
	 */
	private Connection conn = null;

	@Override
	public void performMigration(Connection conn) throws Exception {
		this.conn = conn;

		try{
			// C_SpentCostBC serves as the marker that this migration already ran, so a second run
			// leaves data untouched. The columns must be added before the data passes, which write
			// into them.
			if (! baseCurrencyColumnExists()) {
			    // alter tables
			    alterTables();

			    // migrate data
				migrateProjectColumns();
				migrateTaskResourceColumns();
				migrateCustomCategoryColumns();
				migrateProjectMetricColumns();
				migrateProjectCoreMetricColumns();
			}
		} finally {
			conn = null;
		}
	}

	private boolean baseCurrencyColumnExists() throws Exception {
		ResultSet rs = null;

		try {
			String catalog = conn.getCatalog();
			DatabaseMetaData meta = conn.getMetaData();

			// Lists the columns of T_Project in the connection's catalog; the name check below is
			// an exact, case-sensitive equals.
			rs = meta.getColumns(catalog, null, "T_Project", null);

			while (rs.next()) {
				String columnName = rs.getString("COLUMN_NAME");
				if (columnName.equals("C_SpentCostBC")) {
					logger.info("Found Table/Column: T_Project/C_SpentCostBC...base currency migration has occurred.");
					return true;
				}
			}

			logger.info("NOT Found Table/Column: T_Project/C_SpentCostBC...base currency migration has not occurred.");
			return false;
		}
		finally {
			// A close failure is only logged, so it never replaces the true or false result
			// already chosen.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					logger.info("ResultSet close() failure.");
				}
			}
		}
	}

	private void alterTables() throws Exception {
		String alterSqlOracle[] = {
			"ALTER TABLE T_Project ADD C_SpentCostBC binary_double",
			"ALTER TABLE T_Project ADD C_PlannedCostBC binary_double",
			"ALTER TABLE T_Project ADD C_BaseLinePlannedCostBC binary_double",
			"ALTER TABLE T_TaskResource ADD C_PlannedValueBC binary_double",
			"ALTER TABLE T_TaskResource ADD C_SpentValueBC binary_double",
			"ALTER TABLE T_TaskResource ADD C_RemainingValueBC binary_double",
			"ALTER TABLE T_CustomCategory ADD C_ValueBC binary_double"
		};

		String alterSqlServer[] = {
			"ALTER TABLE T_Project ADD C_SpentCostBC REAL",
			"ALTER TABLE T_Project ADD C_PlannedCostBC REAL",
			"ALTER TABLE T_Project ADD C_BaseLinePlannedCostBC REAL",
			"ALTER TABLE T_TaskResource ADD C_PlannedValueBC REAL",
			"ALTER TABLE T_TaskResource ADD C_SpentValueBC REAL",
			"ALTER TABLE T_TaskResource ADD C_RemainingValueBC REAL",
			"ALTER TABLE T_CustomCategory ADD C_ValueBC REAL"
		};

		// Oracle gets binary_double columns, and MSSQL and MySQL get REAL; any other vendor throws
		// before any table is altered.
		String databaseType = DatabaseUtil.getDatabaseVendor(conn);
		String alterSql[] = null;

		if (databaseType.equals("Oracle")) {
			alterSql = alterSqlOracle;
		} else if (databaseType.equals("MSSQL") || databaseType.equals("MySQL")) {
			alterSql = alterSqlServer;
		} else {
			logger.error("Database Type: '" + databaseType + "' is unsupported");
			throw new RuntimeException("Database Type: '" + databaseType + "' is unsupported");
		}

		// Each ALTER runs on its own and a failing one is only printed, so a column that already
		// exists does not stop the remaining statements.
		executeSqlIgnoreException(conn, alterSql);
	}

	private void migrateProjectColumns() throws Exception {
		ResultSet rs = null;
		PreparedStatement psSelect = null;
		PreparedStatement psUpdate = null;

		try {
			// Each of the three costs is converted with its own currency column (SC, PC, BLPC)
			// rather than with one currency per project.
			psSelect = conn.prepareStatement(
				"SELECT C_Id, C_SpentCost, C_PlannedCost, C_BaseLinePlannedCost, C_CurrencySC, C_CurrencyPC, C_CurrencyBLPC FROM T_Project");
			psUpdate = conn.prepareStatement(
				"UPDATE T_Project SET C_SpentCostBC = ?, C_PlannedCostBC = ?, C_BaseLinePlannedCostBC = ?  WHERE C_Id = ?");

			rs = psSelect.executeQuery();
			while (rs.next()) {
				int i = 1;

				String id = rs.getString(i++);
				String spentCost = rs.getString(i++);
				String plannedCost = rs.getString(i++);
				String baseLinePlannedCost = rs.getString(i++);
				String currencySC = rs.getString(i++);
				String currencyPC = rs.getString(i++);
				String currencyBLPC = rs.getString(i++);

				// getBaseCurrencyValue returns null for a null or empty cost, and that null is
				// what gets bound; an unparsable amount or unknown currency code binds zero.
				int j = 1;
				psUpdate.setBigDecimal(j++, getBaseCurrencyValue(currencySC, spentCost));
				psUpdate.setBigDecimal(j++, getBaseCurrencyValue(currencyPC, plannedCost));
				psUpdate.setBigDecimal(j++, getBaseCurrencyValue(currencyBLPC, baseLinePlannedCost));
				psUpdate.setString(j++, id);

				psUpdate.executeUpdate();
			}
		} finally {
			JdbcUtils.closeStatement(psSelect);
			JdbcUtils.closeStatement(psUpdate);
			JdbcUtils.closeResultSet(rs);
		}
	}

	private void migrateTaskResourceColumns() throws Exception {
		ResultSet rs = null;
		PreparedStatement psSelect = null;
		PreparedStatement psUpdate = null;

		try {
			// Only rows with C_TypeId 'Cost' are converted; each is addressed by the triple of
			// project, component and resource id.
			psSelect = conn.prepareStatement(
				"SELECT C_ProjectId, C_ComponentId, C_ResourceId, C_PlannedValue, C_SpentValue, " +
			    "C_RemainingValue, C_CurrencyPC, C_CurrencySC, C_CurrencyRC " +
			    "FROM T_TaskResource WHERE C_TypeId = 'Cost'");
			psUpdate = conn.prepareStatement(
				"UPDATE T_TaskResource " +
			    "SET C_PlannedValueBC = ?, C_SpentValueBC = ?, C_RemainingValueBC = ? " +
			    "WHERE C_ProjectId = ? AND C_ComponentId = ? AND C_ResourceId = ?");

			rs = psSelect.executeQuery();
			while (rs.next()) {
				int i = 1;

				String projectId = rs.getString(i++);
				String componentId = rs.getString(i++);
				String resourceId = rs.getString(i++);
				String plannedValue = rs.getString(i++);
				String spentValue = rs.getString(i++);
				String remainingValue = rs.getString(i++);
				String currencyPC = rs.getString(i++);
				String currencySC = rs.getString(i++);
				String currencyRC = rs.getString(i++);

				int j = 1;
				// The select lists PC, SC, RC in that order, pairing planned with PC, spent with
				// SC and remaining with RC.
				psUpdate.setBigDecimal(j++, getBaseCurrencyValue(currencyPC, plannedValue));
				psUpdate.setBigDecimal(j++, getBaseCurrencyValue(currencySC, spentValue));
				psUpdate.setBigDecimal(j++, getBaseCurrencyValue(currencyRC, remainingValue));
				psUpdate.setString(j++, projectId);
				psUpdate.setString(j++, componentId);
				psUpdate.setString(j++, resourceId);

				psUpdate.executeUpdate();
			}
		} finally {
			JdbcUtils.closeStatement(psSelect);
			JdbcUtils.closeStatement(psUpdate);
			JdbcUtils.closeResultSet(rs);
		}
	}

	private void migrateCustomCategoryColumns() throws Exception {
		ResultSet rs = null;
		PreparedStatement psSelect = null;
		PreparedStatement psUpdate = null;

		try {
			// Rows with an empty value are skipped. Each row is updated by its C_FullId, so rows
			// that share category and value keep the conversion of their own currency.
			psSelect = conn.prepareStatement("SELECT C_FullId, C_Value, C_CurrencyV FROM T_CustomCategory WHERE C_Value <> ''");
			psUpdate = conn.prepareStatement("UPDATE T_CustomCategory SET C_ValueBC = ? WHERE C_FullId = ?");

			rs = psSelect.executeQuery();
			while (rs.next()) {
				String id = rs.getString(1);
				String value = rs.getString(2);
				String currencyV = rs.getString(3);

				psUpdate.setBigDecimal(1, getBaseCurrencyValue(currencyV, value));
				psUpdate.setString(2, id);

				psUpdate.executeUpdate();
			}
		} finally {
			JdbcUtils.closeStatement(psSelect);
			JdbcUtils.closeStatement(psUpdate);
			JdbcUtils.closeResultSet(rs);
		}
	}

	private void migrateProjectMetricColumns() throws Exception {
		ResultSet rs = null;
		PreparedStatement psSelect = null;
		PreparedStatement psUpdate = null;

		try {
			// The LIKE with '/' as escape matches only values containing a literal underscore, the
			// separator in a value such as EUR_100.
			psSelect = conn.prepareStatement(
				"SELECT C_ProjectId, C_LegaComputationId, C_Value, C_NumericValue " +
				"FROM T_ProjectMetric WHERE C_Value like '%/_%' escape '/'");
			psUpdate = conn.prepareStatement(
				"UPDATE T_ProjectMetric SET C_NumericValue = ? WHERE C_ProjectId = ? AND C_LegaComputationId = ?");

			rs = psSelect.executeQuery();

			for (int i = 0; rs.next(); i++) {
				String projectId = rs.getString(1);
				String computationId = rs.getString(2);
				String value = rs.getString(3);
				BigDecimal numericValue = rs.getBigDecimal(4);

				StringTokenizer tokens = new StringTokenizer(value, "_");

				// parseCurrency must run first because it may consume the currency token that
				// parseAmount would otherwise read.
				String currency = parseCurrency(tokens);
				String amount = parseAmount(tokens);
				BigDecimal newNumericValue = getBaseCurrencyValue(currency, amount);

				// Only rows that already have a numeric value and whose value changes are written,
				// so a null C_NumericValue stays null. BigDecimal.equals is scale-sensitive, so
				// 100 and 100.00 count as different and the row is rewritten.
				if (numericValue != null && (! numericValue.equals(newNumericValue))) {
					psUpdate.setBigDecimal(1, newNumericValue);
					psUpdate.setString(2, projectId);
					psUpdate.setString(3, computationId);

					psUpdate.executeUpdate();
				}

				// show progress
				if (i % 1000 == 0) {
					System.out.print(".");
				}
			}
		} finally {
			JdbcUtils.closeStatement(psSelect);
			JdbcUtils.closeStatement(psUpdate);
			JdbcUtils.closeResultSet(rs);
		}
	}

	/**
	 * Returns the first token only when there are exactly two tokens and it is not the text null;
	 * otherwise it returns the base currency code. StringTokenizer drops empty tokens: EUR_100
	 * gives EUR, _100 gives one token and the base currency, and a_b_c gives three tokens and the
	 * base currency without consuming any.
	 */
	private String parseCurrency(StringTokenizer tokens) {
		if (tokens.hasMoreTokens() && tokens.countTokens() == 2) {
			String currency = tokens.nextToken();
			if (!currency.equals("null")) {
				return currency;
			}
		}

		return Money.getBaseCurrency().getCurrencyCode();
	}

	/**
	 * Takes the next token if it parses as a float, else returns 0.0. After EUR_100 it reads 100,
	 * for _100 it reads the untouched 100, and for a_b_c it reads a, which fails and gives 0.0.
	 */
	private String parseAmount(StringTokenizer tokens) {
		if (tokens.hasMoreTokens()) {
			String amount = tokens.nextToken();
			if (isNumber(amount)) {
				return amount;
			}
		}

		return "0.0";
	}

	/**
	 * True for null, for empty text or for text Float.parseFloat accepts; the catch branch only
	 * ever sees non-empty text, so a parse failure yields false.
	 */
	private boolean isNumber(String s) {
		boolean result = true;

		if (s != null && s.length() > 0) {
			try {
				Float.parseFloat(s);
			} catch (NumberFormatException nfe) {
				result = s.length() == 0;
			}
		}

		return result;
	}

	/**
	 * Unlike the project-metric pass, every matching row is rewritten whether or not its old
	 * numeric value was null or equal.
	 */
	private void migrateProjectCoreMetricColumns() throws Exception {
		ResultSet rs = null;
		PreparedStatement psSelect = null;
		PreparedStatement psUpdate = null;

		try {
			psSelect = conn.prepareStatement(
				"SELECT C_ProjectId, C_LegaQuestionId, C_Value FROM T_ProjectCoreMetric WHERE C_Value like '%/_%' escape '/'"
			);
			psUpdate = conn.prepareStatement(
				"UPDATE T_ProjectCoreMetric SET C_NumericValue = ? WHERE C_ProjectId = ? AND C_LegaQuestionId = ?");

			rs = psSelect.executeQuery();
			while (rs.next()) {
				String projectId = rs.getString(1);
				String questionId = rs.getString(2);
				String value = rs.getString(3);

				StringTokenizer tokens = new StringTokenizer(value, "_");
				String currency = parseCurrency(tokens);
				String amount = parseAmount(tokens);

				psUpdate.setBigDecimal(1, getBaseCurrencyValue(currency, amount));
				psUpdate.setString(2, projectId);
				psUpdate.setString(3, questionId);

				psUpdate.executeUpdate();
			}
		} finally {
			JdbcUtils.closeStatement(psSelect);
			JdbcUtils.closeStatement(psUpdate);
			JdbcUtils.closeResultSet(rs);
		}
	}

	/**
	 * A null or empty amount returns null, and a null or empty currency code falls back to the
	 * default locale's currency. Inside the try, failures such as an unknown code, a non-numeric
	 * amount or a zero rate rejected by validateNotZero are logged and give zero; a null result
	 * from toBaseCurrency also gives zero.
	 */
	private BigDecimal getBaseCurrencyValue(String currencyCode, String amount) {
		if (amount != null && (! amount.equals(""))) {
			if (currencyCode == null || currencyCode.equals("")) {
				currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
			}

		    Money mAmount = null;
		    try {
		    	mAmount = new Money(Currency.getInstance(currencyCode), new BigDecimal(amount));
				mAmount = toBaseCurrency(mAmount);
		    } catch (Exception e) {
		    	logger.info("currency format error: " + currencyCode + " " + amount);
		    }

		    if (mAmount == null) {
		    	return BigDecimal.ZERO;
		    } else {
				return mAmount.getAmount();
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Converts this Money object to the base currency.
	 * Will return null if the conversion rate is zero.
	 *
	 * @param nonBaseMoney
	 * @return new object in the base currency
	 */
	private final Money toBaseCurrency(Money nonBaseMoney) {
		// An amount already in the base currency is returned as is, without a rate lookup;
		// otherwise it is divided by the rate, and a zero rate gives null.
		checkMoney(nonBaseMoney);
		if (Money.getBaseCurrency().equals(nonBaseMoney.getCurrency())) {
			return nonBaseMoney;
		}
		BigDecimal divisor = getConversionRateToBase(nonBaseMoney.getCurrency());
		if (BigDecimal.ZERO.equals(divisor))
			return null;
		return nonBaseMoney.divide(divisor);
	}

	private final void checkMoney(Money money) {
		if (money == null || money.getAmount() == null) {
			String msg = "Invalid Money object - Cannot be null and cannot have null amount";
			logger.warn(msg);
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Maps a currency to the raw rate text of its direct row to the base currency, or to "0" when
	 * neither direction had a row. Rates found only in the reverse direction are not stored, so
	 * they are queried again on every call.
	 */
	private static Map<Currency, String> conversionMap = new HashMap<Currency, String>();

	/**
	 * Returns the rate stored in the database for converting this non-base currency
	 * to the base currency. A rate found for the direct conversion is returned inverted;
	 * otherwise the rate for the reverse conversion is used. If no rate can be found
	 * zero is returned.
	 *
	 * @param curr
	 * @return The rate to convert given curr to base currency.
	 * @throws IllegalArgumentException if curr is null.
	 */
	private final BigDecimal getConversionRateToBase(Currency curr) {
		if (curr == null) {
			throw new IllegalArgumentException("Invalid (null) Currency");
		}
		String baseCurrCode = Money.getBaseCurrency().getCurrencyCode();

		ResultSet rs = null;
		PreparedStatement psSelect = null;

		String rate = conversionMap.get(curr);

		if (rate == null) {
			try {
				psSelect = conn.prepareStatement(
					"SELECT C_ToCurrencyRate FROM T_CurrencyConversion " +
					"WHERE C_CurrencyId = ? AND C_ToCurrencyId = ?");
				psSelect.setString(1, curr.getCurrencyCode());
				psSelect.setString(2, baseCurrCode);

				rs = psSelect.executeQuery();
				// If no row matches and the read below throws SQLException, control moves to the
				// reverse lookup.
				rs.next();
				rate = rs.getString(1);

				conversionMap.put(curr, rate);
			} catch (SQLException e) {
				logger.warn("Not finding the currency rate to convert to base currency");
				JdbcUtils.closeStatement(psSelect);
				JdbcUtils.closeResultSet(rs);

				try {
					// The reverse row holds the rate from base currency to this currency, and it
					// is returned directly because dividing by it converts to base.
					psSelect = conn.prepareStatement(
						"SELECT C_ToCurrencyRate FROM T_CurrencyConversion " +
						"WHERE C_CurrencyId = ? AND C_ToCurrencyId = ?");
					psSelect.setString(1, baseCurrCode);
					psSelect.setString(2, curr.getCurrencyCode());

					rs = psSelect.executeQuery();
					rs.next();
					rate = rs.getString(1);
				} catch (SQLException se) {
					logger.warn("Not finding the inverted currency rate to convert to base currency");
					// Caching "0" makes later calls for this currency return zero without querying
					// again.
					conversionMap.put(curr, "0");
					return BigDecimal.ZERO;
				} finally {
					JdbcUtils.closeStatement(psSelect);
					JdbcUtils.closeResultSet(rs);
				}

				// A null reverse rate falls through to the checks after the try block and ends in
				// zero.
				if (rate!=null) {
					BigDecimal fromRate = new BigDecimal(rate);
					validateNotZero(fromRate);
					return fromRate;
				}
			} finally {
				JdbcUtils.closeStatement(psSelect);
				JdbcUtils.closeResultSet(rs);
			}

		}
		// Only the exact text "0" returns zero here; another zero form such as 0.00 reaches
		// validateNotZero and throws. A direct rate is inverted as one divided by the rate with
		// Money.ROUNDING_MODE, so toBaseCurrency's division multiplies the amount by the direct
		// rate.
		if ("0".equals(rate)) {
			return BigDecimal.ZERO;
		}

		if (rate!=null) {
			BigDecimal toRate = new BigDecimal(rate);
			validateNotZero(toRate);
			return BigDecimal.ONE.divide(toRate, Money.ROUNDING_MODE);
		}

		return BigDecimal.ZERO;
	}

	/**
	 * Uses compareTo, so zero at any scale, such as 0.00, is rejected.
	 */
	private final void validateNotZero(BigDecimal fromRate) {
		// If Currency rate is set with zero, this would cause error in calculations.
		if (0 == BigDecimal.ZERO.compareTo(fromRate)) {
			String msg = "Currency rates cannot be Zero. (" + fromRate + ")";
			logger.error(msg);
			throw new IllegalStateException(msg);
		}
	}
}
