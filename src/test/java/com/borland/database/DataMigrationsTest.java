/*
 * Tests each data migration on its own. Every test sets up a separate database, adds rows that
 * give the migration work to do, runs the named migration files through TestDatabase.migrate, and
 * then compares query results with the expected rows. Each result row is a pipe-joined string. One
 * test sets the baseCurrency system property, which overrides the settings file and is cleared
 * after every test.
 */
package com.borland.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The migrations that convert rows, each run by the setup start on a set-up database with its
 * markers removed.
 */
public class DataMigrationsTest {

	/**
	 * Without this, a GBP base currency set by one test would carry over into the conversions of
	 * later tests.
	 */
	@AfterEach
	public void resetSettings() {
		System.clearProperty("baseCurrency");
	}

	@Test
	public void baseCurrencyMigrationAddsAndFillsTheBaseCurrencyColumns() throws Exception {
		String url = TestDatabase.setUp("migration_basecurrency_test");
		// Dropping the BC columns makes the database look unconverted. The rows then cover a
		// direct rate, the inverse of a rate, a currency with no rate, and empty and NULL amounts.
		TestDatabase.execute(url,
				"ALTER TABLE T_Project DROP COLUMN C_SpentCostBC, DROP COLUMN C_PlannedCostBC, DROP COLUMN C_BaseLinePlannedCostBC",
				"ALTER TABLE T_TaskResource DROP COLUMN C_PlannedValueBC, DROP COLUMN C_SpentValueBC, DROP COLUMN C_RemainingValueBC",
				"ALTER TABLE T_CustomCategory DROP COLUMN C_ValueBC",
				"INSERT INTO T_CurrencyConversion VALUES ('EUR', 'USD', '1.25'), ('USD', 'GBP', '0.5')",
				"INSERT INTO T_Project (C_Id, C_SpentCost, C_CurrencySC, C_PlannedCost, C_CurrencyPC, C_BaseLinePlannedCost, C_CurrencyBLPC) VALUES "
						+ "('000000000001', '100', 'USD', '100', 'EUR', '100', 'GBP'), ('000000000002', '100', 'JPY', '', 'EUR', NULL, 'EUR')",
				"INSERT INTO T_TaskResource (C_ProjectId, C_ComponentId, C_ResourceId, C_TypeId, C_PlannedValue, C_CurrencyPC) VALUES "
						+ "('000000000001', '000000000001', '000000000001', 'Cost', '10', 'EUR'), ('000000000001', '000000000001', '000000000002', 'Hours', '10', 'EUR')",
				"INSERT INTO T_CustomCategory (C_FullId, C_CategoryId, C_Value, C_CurrencyV) VALUES ('SkillClass|000000000001', '000000000001', '80', 'EUR'),"
						+ "('BudgetClass|000000000001', '000000000001', '80', 'USD')",
				"INSERT INTO T_ProjectMetric VALUES ('000000000001', '000000000001', 'EUR_100', 100), ('000000000001', '000000000002', 'USD_7', 7)",
				"INSERT INTO T_ProjectCoreMetric VALUES ('000000000001', 'Cost', 'GBP_10', NULL)");
		TestDatabase.migrate(url, "0004-BaseCurrencyMigration.txt");

		// With the rates above: 100 USD stays 100.0, 100 EUR × 1.25 gives 125.0, and 100 GBP ÷ 0.5
		// gives 200.0. JPY has no rate and gives 0.0, while the empty and NULL amounts stay null.
		assertEquals(Arrays.asList("000000000001|100.0|125.0|200.0", "000000000002|0.0|null|null"),
				TestDatabase.rows(url, "SELECT C_Id, C_SpentCostBC, C_PlannedCostBC, C_BaseLinePlannedCostBC FROM T_Project ORDER BY C_Id"));
		// Only the Cost row is converted (10 EUR × 1.25 = 12.5). The Hours row keeps a null base
		// value.
		assertEquals(Arrays.asList("Cost|12.5", "Hours|null"),
				TestDatabase.rows(url, "SELECT C_TypeId, C_PlannedValueBC FROM T_TaskResource ORDER BY C_ResourceId"));
		// Ordered by full id, the BudgetClass row comes first: its 80 USD stays 80.0. The
		// SkillClass row's 80 EUR becomes 100.0.
		assertEquals(Arrays.asList("80.0", "100.0"), TestDatabase.rows(url, "SELECT C_ValueBC FROM T_CustomCategory ORDER BY C_FullId"));
		// The metric holding EUR_100 gets 100 × 1.25 = 125.0, and the USD one keeps 7.0.
		assertEquals(Arrays.asList("125.0", "7.0"), TestDatabase.rows(url, "SELECT C_NumericValue FROM T_ProjectMetric ORDER BY C_LegaComputationId"));
		// The core metric started with a NULL number. The test expects it to be filled from GBP_10
		// as 10 ÷ 0.5 = 20.0.
		assertEquals(Arrays.asList("20.0"), TestDatabase.rows(url, "SELECT C_NumericValue FROM T_ProjectCoreMetric"));

		// With the columns there, nothing is converted again.
		TestDatabase.execute(url, "UPDATE T_Project SET C_SpentCost = '300'");
		TestDatabase.migrate(url, "0004-BaseCurrencyMigration.txt");
		// The first run's 100.0 survives, although the source amount is now 300.
		assertEquals(Arrays.asList("100.0"), TestDatabase.rows(url, "SELECT C_SpentCostBC FROM T_Project WHERE C_Id = '000000000001'"));
	}

	@Test
	public void removeMultiCurrencyMigrationsSetTheBaseCurrency() throws Exception {
		String url = TestDatabase.setUp("migration_multicurrency_test");
		TestDatabase.execute(url,
				"INSERT INTO T_Project (C_Id, C_Currency) VALUES ('000000000001', 'EUR'), ('000000000002', 'USD')",
				"INSERT INTO T_Profile VALUES ('000000000001', 'EUR', 'MULTI', 'EUR')",
				"INSERT INTO T_CustomCategory (C_FullId, C_CategoryId, C_Value, C_CurrencyV) VALUES "
						+ "('SkillClass|000000000001', '000000000001', '80', 'EUR'), ('BudgetClass|000000000001', '000000000002', '5', 'EUR')");
		// This is set before migrating, so every rewritten value takes GBP instead of the USD
		// default. LegatoConfig looks up system properties on every read, so the change applies
		// even after the settings file has been loaded.
		System.setProperty("baseCurrency", "GBP");
		TestDatabase.migrate(url, "0005-RemoveMultiCurrencyProject.txt", "0006-RemoveMultiCurrencyProfile.txt",
				"0007-RemoveMultiCurrencyCustomCategory.txt", "0008-RemoveMultiCurrencySystemSetting.txt");

		// Both projects end up in the base currency, including the one that was in USD.
		assertEquals(Arrays.asList("GBP", "GBP"), TestDatabase.rows(url, "SELECT C_Currency FROM T_Project"));
		// The profile's mode changes from MULTI to NATIVE, and both of its currency codes become
		// GBP.
		assertEquals(Arrays.asList("GBP|NATIVE|GBP"), TestDatabase.rows(url, "SELECT C_CurrencyCode, C_CurrencyMode, C_CurrencyLR FROM T_Profile"));
		// Only the SkillClass category is rewritten; the BudgetClass one keeps EUR.
		assertEquals(Arrays.asList("BudgetClass|000000000001|EUR", "SkillClass|000000000001|GBP"),
				TestDatabase.rows(url, "SELECT C_FullId, C_CurrencyV FROM T_CustomCategory ORDER BY C_FullId"));
		// The system setting for the default currency takes the base currency as well.
		assertEquals(Arrays.asList("GBP"), TestDatabase.rows(url, "SELECT C_Value FROM T_LegaResource WHERE C_LegaResourceId = 'G_DEFAULT_CURRENCY_CODE'"));
	}

	@Test
	public void recoverDefaultResourceCalendarsInsertsOnlyAMissingOne() throws Exception {
		String url = TestDatabase.setUp("migration_calendars_test");
		// One default calendar is deleted and the other renamed. The migration must restore the
		// first without overwriting the second.
		TestDatabase.execute(url, "DELETE FROM T_ResourceCalendar WHERE C_CalendarId = '000000000001'",
				"UPDATE T_ResourceCalendar SET C_Name = 'Office week' WHERE C_CalendarId = '000000000002'");
		TestDatabase.migrate(url, "0009-RecoverDefaultResourceCalendars.txt");
		// The restored row matches ResourceCalendar.SEVEN_DAY, with empty weekend days. The
		// renamed calendar keeps its new name.
		assertEquals(Arrays.asList("000000000001||7-Day Week", "000000000002|1,7|Office week"),
				TestDatabase.rows(url, "SELECT C_CalendarId, C_WeekendDays, C_Name FROM T_ResourceCalendar ORDER BY C_CalendarId"));
	}

	@Test
	public void taskDurationMigrationCountsWorkingDaysOnce() throws Exception {
		String url = TestDatabase.setUp("migration_duration_test");
		String task = "INSERT INTO T_ProjectComponent (C_ProjectId, C_ComponentId, C_StartDate, C_TargetDate, C_DurationModel,"
				+ " C_TargetDateDependency, C_TargetDateDependencyAdjustme) VALUES ";
		String start = "'000000000000000000000000_START', ";
		// The duration model column holds a calendar id, and the blackout date belongs to the
		// five-day calendar and falls inside one task's span.
		TestDatabase.execute(url,
				task + "('000000000001', '000000000001', '2026-03-02', '2026-03-06', '000000000001', " + start + "'0'),"
						+ "('000000000001', '000000000002', '2026-01-09', '2026-01-12', '000000000002', " + start + "'0'),"
						+ "('000000000001', '000000000003', '2026-01-12', '2026-01-16', '000000000002', " + start + "'0'),"
						+ "('000000000001', '000000000004', '2026-01-09', '2026-01-12', '', " + start + "'0'),"
						+ "('000000000002', '000000000001', '2026-01-09', '2026-01-12', '000000000002', " + start + "'2'),"
						+ "('000000000003', '000000000001', '2026-03-02', '2026-03-06', '000000000001', " + start + "NULL)",
				"INSERT INTO T_ResourceCalendarBlackoutDate VALUES ('000000000002', '2026-01-13')",
				"INSERT INTO T_TaskMetric (C_ProjectId, C_ComponentId) VALUES ('000000000001', '000000000001'), ('000000000002', '000000000001')");
		TestDatabase.migrate(url, "0010-TaskDurationMigration.txt", "TaskDurationAdjustment");

		// Both ends of a span are counted. Five weekdays give 5 on either calendar. A span over a
		// weekend gives 2 on the five-day calendar. Five weekdays with one blackout date give 4.
		// An empty model gives 2, like the five-day calendar. A NULL adjustment is filled with 5.
		assertEquals(Arrays.asList("000000000001|000000000001|5", "000000000001|000000000002|2", "000000000001|000000000003|4",
				"000000000001|000000000004|2", "000000000002|000000000001|2", "000000000003|000000000001|5"),
				TestDatabase.rows(url, "SELECT C_ProjectId, C_ComponentId, C_TargetDateDependencyAdjustme FROM T_ProjectComponent ORDER BY 1, 2"));
		// The test expects project 1's task metric row to be removed. Project 2's row remains;
		// that project's stored value was already 2.
		assertEquals(Arrays.asList("000000000002"), TestDatabase.rows(url, "SELECT C_ProjectId FROM T_TaskMetric"));

		TestDatabase.execute(url, "UPDATE T_ProjectComponent SET C_TargetDateDependencyAdjustme = '9'");
		// After every value is overwritten with 9, a second run must leave them unchanged.
		TestDatabase.migrate(url, "0010-TaskDurationMigration.txt");
		assertEquals(Arrays.asList("9"), TestDatabase.rows(url, "SELECT DISTINCT C_TargetDateDependencyAdjustme FROM T_ProjectComponent"));
	}

	@Test
	public void migrateComputationExpressionWritesAFormulaPerType() throws Exception {
		String url = TestDatabase.setUp("migration_computation_test");
		TestDatabase.execute(url, "INSERT INTO T_LegaComputation (C_LegaComputationId, C_ComputationTypeId, C_LeftIdList, C_RightIdList, C_DiscountRate) VALUES "
				+ "('000000000001', '000000000001', 'COREDATA_Cost,COMPUTATION_12,Q7', NULL, NULL),"
				+ "('000000000002', '000000000002', 'Q1,Q2', NULL, NULL),"
				+ "('000000000003', '000000000003', 'Q1', 'COREDATA_Cost', NULL),"
				+ "('000000000004', '000000000004', 'Q1,Q2', NULL, NULL),"
				+ "('000000000005', '000000000005', 'COMPUTATION_3', 'Q2', NULL),"
				+ "('000000000006', '000000000006', 'Q1,Q2', NULL, '0.1'),"
				+ "('000000000007', '000000000007', NULL, NULL, '42'),"
				+ "('000000000008', '000000000099', 'Q1', NULL, NULL)");
		TestDatabase.migrate(url, "0011-MigrateComputationExpression.txt", "ComputationExpressionMigration");
		// Each computation type id gets a formula: 1 sum, 2 average, 3 subtract, 4 multiply, 5
		// divide, and 6 presentvalue with the discount rate. Type 7 is a constant taken from the
		// discount rate column. Unknown type 000000000099 gets null. Ids with the COREDATA_ or
		// COMPUTATION_ prefix become coredata: or computation: terms, and any other id becomes a
		// question: term, left list before right.
		assertEquals(Arrays.asList("(operator:sum coredata:Cost computation:12 question:Q7)", "(operator:average question:Q1 question:Q2)",
				"(operator:subtract question:Q1 coredata:Cost)", "(operator:multiply question:Q1 question:Q2)",
				"(operator:divide computation:3 question:Q2)", "(operator:presentvalue:0.1 question:Q1 question:Q2)",
				"(operator:sum constant:42)", "null"),
				TestDatabase.rows(url, "SELECT C_Formula FROM T_LegaComputation ORDER BY C_LegaComputationId"));
	}

	@Test
	public void migrateTaskDependencySplitsTheAdvancedIds() throws Exception {
		String url = TestDatabase.setUp("migration_dependency_test");
		// The list holds a 24-character project-and-task entry, a 12-digit project id padded with
		// twelve X, and a 20-character entry that fits neither form.
		TestDatabase.execute(url, "INSERT INTO T_ProjectComponent (C_ProjectId, C_ComponentId, C_AdvancedIds) VALUES "
				+ "('000000000001', '000000000001', '000000000001000000000002,000000000003XXXXXXXXXXXX,00000000000400000000'),"
				+ "('000000000001', '000000000002', '')");
		TestDatabase.migrate(url, "0012-MigrateTaskDependency.txt", "TaskDependencyMigration");
		// The first entry gives the only task dependency, and the second the only project
		// dependency. The short entry and the empty list add nothing.
		assertEquals(Arrays.asList("000000000001|000000000001|000000000001|000000000002"), TestDatabase.rows(url, "SELECT * FROM T_TaskDependency"));
		assertEquals(Arrays.asList("000000000001|000000000001|000000000003"), TestDatabase.rows(url, "SELECT * FROM T_TaskProjectDependency"));
	}

	@Test
	public void demandQuestionSequenceMigrationNumbersEachQuestionsProperties() throws Exception {
		String url = TestDatabase.setUp("migration_sequence_test");
		TestDatabase.execute(url, "INSERT INTO T_DemandQuestionProperty (C_PropertyId, C_QuestionId, C_Sequence) VALUES "
				+ "('000000000002', '000000000001', NULL), ('000000000001', '000000000001', 7), ('000000000003', '000000000002', 5),"
				+ "('000000000004', NULL, NULL)");
		TestDatabase.migrate(url, "0013-DemandQuestionSequenceMigration.txt");
		// Properties are numbered from 0 within each question. Question 1's two properties get 0
		// and 1, question 2's single property gets 0, and the property with no question also gets
		// 0.
		assertEquals(Arrays.asList("000000000001|0", "000000000002|1", "000000000003|0", "000000000004|0"),
				TestDatabase.rows(url, "SELECT C_PropertyId, C_Sequence FROM T_DemandQuestionProperty ORDER BY C_PropertyId"));
	}

	@Test
	public void demandFormSummaryCalculationSumsTheNumericAnswers() throws Exception {
		String url = TestDatabase.setUp("migration_summary_test");
		TestDatabase.execute(url,
				"INSERT INTO T_DemandQuestion VALUES ('000000000001', '000000000001'), ('000000000002', '000000000007'), ('000000000003', '000000000001')",
				"INSERT INTO T_DemandFormQuestion VALUES ('000000000001', '000000000001'), ('000000000001', '000000000002'), ('000000000001', '000000000003')",
				"INSERT INTO T_DemandResponse VALUES ('000000000001', '000000000001', '000000000001'), ('000000000002', '000000000001', '000000000002'),"
						+ "('000000000003', '000000000001', '000000000003'), ('000000000004', '000000000002', '000000000001')",
				"INSERT INTO T_TextResponse VALUES ('000000000001', '10'), ('000000000003', '1,5'), ('000000000004', '4')",
				"INSERT INTO T_DemandQuestionProperty VALUES ('000000000001', '000000000002', 'k,3.5]]', 0)",
				"INSERT INTO T_MultipleChoiceResponse VALUES ('000000000002', '000000000001')");
		TestDatabase.migrate(url, "0014-DemandFormSummaryCalculation.txt");
		// Demand 1 adds text answer 10 to 3.5 from the chosen property of question 2, giving 13.5.
		// The text 1,5 adds nothing. Demand 2 has only the answer 4, giving 4.0.
		assertEquals(Arrays.asList("000000000001|000000000001|13.5", "000000000002|000000000001|4.0"),
				TestDatabase.rows(url, "SELECT * FROM T_DemandFormSummary ORDER BY C_DemandId"));
	}

	@Test
	public void defaultReleaseNameMigrationNamesOwnedReleasesOnly() throws Exception {
		String url = TestDatabase.setUp("migration_release_test");
		TestDatabase.execute(url, "INSERT INTO T_Project (C_Id, C_Name, C_Type) VALUES ('000000000001', 'Plant', '000000000001'),"
				+ "('000000000002', 'Default Release', '900000000003'), ('000000000003', 'Default Release', '900000000003'),"
				+ "('000000000004', 'Default Release', '000000000001')",
				"INSERT INTO T_ProjectRelease VALUES ('000000000001', '000000000002'), ('000000000001', '000000000004')");
		TestDatabase.migrate(url, "0015-DefaultReleaseNameMigration.txt");
		// Only project 2 is renamed, because it has the release type and an owner in
		// T_ProjectRelease. It takes its owner's name as a prefix. Project 3 has no owner and
		// project 4 has another type, so both keep their names.
		assertEquals(Arrays.asList("Plant", "Plant - Default Release", "Default Release", "Default Release"),
				TestDatabase.rows(url, "SELECT C_Name FROM T_Project ORDER BY C_Id"));
	}
}
