/*
 * Writes the rows of database tables as a SQL script of DELETE and INSERT statements for Oracle or
 * MSSQL. export reads JDBC metadata into Table and Column objects for tables whose names start
 * with T_, then matches them without regard to case against the static deleteOrder list.
 * ColumnExporter turns each column value into a SQL literal. Being an inner class, it reads the
 * outer database type when it is called, so setDatabaseType and setDelimiter must be called before
 * export. main parses the command line, opens the connection and runs one export.
 */
package com.borland.database;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exports the database tables to a SQL script of DELETE and INSERT statements.
 *
 * This program does not handle foreign key constraints by itself, and relies on the deleteOrder array to know the
 * order to delete records. Inserts are written in the reverse order.
 *
 * The generated SQL targets either Oracle or MSSQL (not both).
 *
 * To export:
 * DatabaseExporter &lt;dbUrl&gt; &lt;output file&gt; oracle ";"
 */
public class DatabaseExporter {

	/**
	 * Created once in the constructor and reused for every row. It holds no state of its own, so a
	 * later change of database type takes effect on the next value it writes.
	 */
	private ColumnExporter columnExporter = null;

	/**
	 * Chooses the format of date, timestamp and binary literals, and the Oracle-only lines written
	 * at the start and end of the script. If this is left null, a non-null value of one of those
	 * types throws IllegalArgumentException.
	 */
	private DATABASE_TYPE dbType;
	/**
	 * Written after each DELETE and INSERT, and after the Oracle header and quit line. If
	 * setDelimiter is never called it stays null, and the PrintWriter writes the text null in its
	 * place.
	 */
	private String delimiter;
	public void setDatabaseType(DATABASE_TYPE type) {
		dbType = type;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public DATABASE_TYPE getDatabaseType() {
		return dbType;
	}

	public enum DATABASE_TYPE {
		MSSQL, ORACLE
	}

	// booleans are converted to TRUE/FALSE for every database type
	class ColumnExporter {

		/**
		 * this is a very simple method - it merely places quotes around the item for dates, strings, etc
		 * 
		 * @param rs
		 * @param column
		 * @return the SQL literal for the column value of the current row
		 */
		public String export(ResultSet rs, Column column) throws SQLException {
			// Character, Unicode character and TIME values are quoted, and binary values are
			// written as hex literals. Numeric, ARRAY and unlisted types are written raw from
			// getString. A SQL NULL comes back as Java null, which StringBuilder.append writes as
			// the text "null".
			if (column.getType() == java.sql.Types.CLOB) {
				return escapeQuote(rs.getString(column.getName()));
			} else if (column.getType() == java.sql.Types.BOOLEAN) {
				// getBoolean returns false for SQL NULL, so a null boolean column is exported as
				// FALSE, not NULL.
				return toBoolean(rs.getBoolean(column.getName()));
			} else if (column.getType() == java.sql.Types.VARBINARY || column.getType() == java.sql.Types.BINARY
					|| column.getType() == java.sql.Types.LONGVARBINARY) {
				return toBinary(rs.getBytes(column.getName()));
			} else if (column.getType() == java.sql.Types.VARCHAR) {
				return escapeQuote(rs.getString(column.getName()));
			} else if (column.getType() == java.sql.Types.ARRAY) {
				return rs.getString(column.getName());
			} else if (column.getType() == java.sql.Types.BLOB) {
				return toBinary(rs.getBytes(column.getName()));
			} else if (column.getType() == java.sql.Types.CHAR) {
				return escapeQuote(rs.getString(column.getName()));
			} else if (column.getType() == java.sql.Types.DATE) {
				return toDate(rs.getDate(column.getName()));
			} else if (column.getType() == java.sql.Types.DECIMAL) {
				return rs.getString(column.getName());
			} else if (column.getType() == java.sql.Types.TIMESTAMP) {
				return toTimestamp(rs.getTimestamp(column.getName()));
			} else if (column.getType() == java.sql.Types.DOUBLE) {
				return rs.getString(column.getName());
			} else if (column.getType() == java.sql.Types.FLOAT) {
				return rs.getString(column.getName());
			} else if (column.getType() == java.sql.Types.LONGVARCHAR) {
				return escapeQuote(rs.getString(column.getName()));
			} else if (column.getType() == java.sql.Types.INTEGER) {
				return rs.getString(column.getName());
			} else if (column.getType() == java.sql.Types.NUMERIC) {
				return rs.getString(column.getName());
			} else if (column.getType() == java.sql.Types.REAL) {
				return rs.getString(column.getName());
			} else if (column.getType() == java.sql.Types.SMALLINT) {
				return rs.getString(column.getName());
			} else if (column.getType() == java.sql.Types.TINYINT) {
				return rs.getString(column.getName());
			} else if (column.getType() == java.sql.Types.TIME) {
				return escapeQuote(rs.getString(column.getName()));
			} else if (column.getType() == java.sql.Types.NVARCHAR || column.getType() == java.sql.Types.NCHAR
					|| column.getType() == java.sql.Types.LONGNVARCHAR || column.getType() == java.sql.Types.NCLOB) {
				return escapeQuote(rs.getString(column.getName()));
			} else {
				// Types not listed above, such as BIGINT or BIT, fall through to here and are
				// written unquoted, exactly as the driver's getString returns them.
				return rs.getString(column.getName());
			}
		}

		private String toDate(Date t) {
			// Null is handled before the database type is checked, so a null date never throws,
			// even when no type is set.
			if (t == null) {
				return "NULL";
			}
			// Both formatters use the JVM's default time zone. The Oracle form is wrapped in
			// to_date with a matching mask, and the MSSQL form is an ODBC timestamp escape.
			if (DatabaseExporter.this.getDatabaseType() == DATABASE_TYPE.ORACLE) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return String.format("to_date('%s', 'YYYY-MM-DD HH24:MI:SS')", sdf.format(t));
			} else if (DatabaseExporter.this.getDatabaseType() == DATABASE_TYPE.MSSQL) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				return String.format("{ts '%s'}", sdf.format(t));
			}
			throw new IllegalArgumentException("no db type defined");
		}

		private String toTimestamp(Timestamp t) {
			if (t == null) {
				return "NULL";
			}
			// Oracle's pattern has no fraction of a second, so milliseconds are dropped there. The
			// MSSQL pattern keeps them through .SSS, which Timestamp.getTime includes. Precision
			// below the millisecond is lost for both.
			if (DatabaseExporter.this.getDatabaseType() == DATABASE_TYPE.ORACLE) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return String.format("to_date('%s', 'YYYY-MM-DD HH24:MI:SS')", sdf.format(t));
			} else if (DatabaseExporter.this.getDatabaseType() == DATABASE_TYPE.MSSQL) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				return String.format("{ts '%s'}", sdf.format(t));
			}
			throw new IllegalArgumentException("no db type defined");
		}

		// For example, the bytes 0A 0B become hextoraw('0A0B') for Oracle and 0x0A0B for MSSQL.
		private String toBinary(byte[] b) {
			// A null array becomes the NULL keyword before any hex is built. An empty array gives
			// hextoraw('') or a bare 0x.
			if (b == null) {
				return "NULL";
			}
			String hex = java.util.HexFormat.of().withUpperCase().formatHex(b);
			if (DatabaseExporter.this.getDatabaseType() == DATABASE_TYPE.ORACLE) {
				return "hextoraw('" + hex + "')";
			} else if (DatabaseExporter.this.getDatabaseType() == DATABASE_TYPE.MSSQL) {
				return "0x" + hex;
			}
			throw new IllegalArgumentException("no db type defined");
		}

		private String toBoolean(boolean f) {
			return f ? "TRUE" : "FALSE";
		}

		// quotes a string literal, doubling any single quotes inside it
		private String escapeQuote(String s) {
			// Null returns the unquoted NULL keyword, so it stays distinct from an empty string,
			// which becomes ''. For example, it's becomes 'it''s'.
			if (s == null) {
				return "NULL";
			}
			return "'" + s.replace("'", "''") + "'";
		}

	}

	

	/**
	 * One column as reported by DatabaseMetaData.getColumns. type holds the java.sql.Types code
	 * from DATA_TYPE, and ColumnExporter branches on that code.
	 */
	class Column {

		private String name;
		private int type;

		public Column(String name, int type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return this.name;
		}

		public int getType() {
			return type;
		}

	}

	/**
	 * Columns are kept in the order the metadata returned them. That single order is used for both
	 * the SELECT list and each INSERT's column and value lists, which keeps values lined up with
	 * their columns.
	 */
	class Table {

		private String name;
		private Collection<Column> columns;

		public Table(String name) {
			this.name = name;
			columns = new ArrayList<Column>();
		}

		public String getName() {
			return this.name;
		}

		public void addColumn(Column column) {
			columns.add(column);
		}

		public void addColumn(String name, int type) {
			columns.add(new Column(name, type));
		}

		public Collection<Column> getColumns() {
			return columns;
		}

	}

	public DatabaseExporter() {
		columnExporter = new ColumnExporter();
	}

	public void export(Connection conn, String filePath) throws Exception {
		// FileWriter replaces any existing file and uses the default charset. PrintWriter does not
		// throw on write errors; it only records them for checkError.
		PrintWriter pw = new PrintWriter(new FileWriter(filePath));
		
		// The finally block closes the file even when a metadata or query error escapes, so a
		// partly written script can be left behind.
		try {
			// turn off define since we may have variables with subsitutions
			if (getDatabaseType() == DATABASE_TYPE.ORACLE) {
				// The delimiter is joined onto the same line. With ";" the line reads SET DEFINE
				// OFF;; in full.
				pw.println("SET DEFINE OFF;"+delimiter);
			}

			List<Table> tables = getTables(conn);
			Map<String, Table> tableMap = new HashMap<String, Table>();
			for (Table table : tables) {
				// Keys are stored in upper case and lookups upper-case the list entry, so
				// deleteOrder's T_User finds a table the metadata reports as T_USER.
				tableMap.put(table.getName().toUpperCase(), table);
			}

			// delete
			for (String tableName : deleteOrder) {
				// Entries with no matching table are skipped. Tables in the database that appear
				// nowhere in deleteOrder are neither deleted nor exported.
				Table table = tableMap.get(tableName.toUpperCase());
				if (table != null) {
					// The DELETE uses the name spelled as the metadata reports it, and the
					// delimiter goes on the following line.
					pw.println("DELETE FROM " + table.getName());
					pw.println(delimiter);
				}
			}

			// reverse order for inserts. need to populate parent objects before child
			for (int i = deleteOrder.length - 1; i >= 0; i--) {
				// For example, T_User is the last entry, so its rows are deleted last and inserted
				// first.
				Table table = tableMap.get(deleteOrder[i].toUpperCase());
				if (table != null) {
					String tableStr = exportTable(conn, table);
					// A table with no rows returns an empty string, and no blank line is written
					// for it.
					if (tableStr.length() != 0) {
						pw.println(tableStr);
					}
				}
			}

			if (getDatabaseType() == DATABASE_TYPE.ORACLE) {
				pw.println("quit;"+delimiter);
			}
		} finally {
			pw.close();
		}
	}

	/**
	 * Builds the whole table's INSERT text in memory and returns it as one string. Each row looks
	 * like INSERT INTO name (A, B) VALUES (1,'x') followed by CRLF, the delimiter and CRLF. It
	 * returns an empty string when the query finds no rows.
	 */
	private String exportTable(Connection conn, Table table) throws Exception {
		System.out.println("exporting " + table.getName());

		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder valueSql = new StringBuilder();
		// Computed once and reused for every row. It is the same text getSelectSql uses, so the
		// values read here match the column list written into each INSERT.
		String columnsSql = getColumnsSql(table);

		try {
			ps = conn.prepareStatement(getSelectSql(table));
			// There is no ORDER BY, so rows are written in whatever order the database returns
			// them.
			rs = ps.executeQuery();

			while (rs.next()) {

				sb.append("INSERT INTO " + table.getName() + " (" + columnsSql + ") VALUES (");
				// Cleared for each row, because the comma test below relies on an empty buffer at
				// the start of a row.
				valueSql.setLength(0);

				for (Column column : table.getColumns()) {
					if (valueSql.length() > 0) {
						valueSql.append(",");
					}
					// The table and column names are compared with exact case against the metadata
					// spelling.
					if (this.getDatabaseType() == DATABASE_TYPE.MSSQL
							&& "T_PLANNEDCELLVALUE".equals(table.getName())
							&& "C_OWNERID".equals(column.getName())) {
						// on MSSQL the owner id of this table is always exported as NULL
						valueSql.append("NULL");
					} else {
						valueSql.append(columnExporter.export(rs, column));
					}
				}

				sb.append(valueSql.toString());
				sb.append(") \r\n" + delimiter + "\r\n");
			}

		} finally {
			// Under JDBC, closing the statement also closes its result set. Errors while closing
			// are swallowed so they cannot replace an exception already thrown in the try block.
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
					// ignore
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		return sb.toString();

	}

	private String getSelectSql(Table table) {
		// Table and column names are placed in the SQL unquoted, exactly as the metadata gave
		// them.
		return String.format("SELECT %s FROM %s", getColumnsSql(table),
				table.getName());
	}

	/**
	 * Joins the column names with ", ". For example, columns C_ID and C_NAME give C_ID, C_NAME. A
	 * table with no columns gives an empty string.
	 */
	private String getColumnsSql(Table table) {
		StringBuilder sqlColumns = new StringBuilder();
		for (Column column : table.getColumns()) {
			if (sqlColumns.length() > 0) {
				sqlColumns.append(", ");
			}
			sqlColumns.append(column.getName());
		}
		return sqlColumns.toString();
	}

	private List<Table> getTables(Connection conn) throws Exception {
		ResultSet rs = null;
		List<Table> tables = new ArrayList<DatabaseExporter.Table>();

		try {
			// The catalog from the connection limits both metadata queries. The table query's
			// schema pattern % matches every schema, and the column query passes null, so schema
			// is not used as a filter there either.
			String catalog = conn.getCatalog();

			DatabaseMetaData meta = conn.getMetaData();

			rs = meta.getTables(catalog, "%", "%", new String[] { "TABLE" });
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				// The prefix test is case-sensitive, and only tables passing it can ever match
				// deleteOrder. Entries such as RepositoryPropertyValues, which lack the T_ prefix,
				// are therefore never exported.
				if (tableName.startsWith("T_")) {
					tables.add(new Table(tableName));
				}
			}
			// Closed before the variable is reused for each table's column query. The finally
			// block only ever sees the last result set opened.
			rs.close();

			// get the columns
			for (Table table : tables) {

				System.out.println("getting Table: " + table.getName());

				// The table name is passed as a metadata pattern. The columns found are added in
				// the order returned, which becomes the export order.
				rs = meta.getColumns(catalog, null, table.getName(), null);
				while (rs.next()) {
					String columnName = rs.getString("COLUMN_NAME");
					int dataType = rs.getInt("DATA_TYPE");
					table.addColumn(new Column(columnName, dataType));
				}
				rs.close();

			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		return tables;
	}

	public static void main(String[] args) throws Exception {

		Connection conn = null;
		try {

			// Arguments are the URL, the output file path, the type, and an optional delimiter.
			// With fewer than three, it prints the usage text and returns without connecting.
			if (args.length < 3) {
				System.out
						.println("Usage: DatabaseExporter dbUrl export_directory dbType (either oracle or mssql) delimiter");
				return;
			}

			String dbUrl = args[0];
			String filePath = args[1];
			String dbType = args[2];
			String delimiter = "";
			// A delimiter is taken only when there are exactly four arguments. With five or more
			// it stays empty.
			if (args.length == 4) {
				delimiter = args[3];
			}

			// The driver class is chosen by a substring of the URL. Any other URL loads no driver
			// class here.
			if (dbUrl.indexOf("sqlserver") > -1) {
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			} else if (dbUrl.indexOf("oracle") > -1) {
				Class.forName("oracle.jdbc.driver.OracleDriver");
			}

			// format <url>;uid=<user>;pwd=<password>
			if (dbUrl.contains("oracle")) {
				// need to get the password
				String[] properties = dbUrl.split(";");

				// For a URL such as url;uid=u;pwd=p, the connection URL is cut back to the text
				// before the first semicolon. split gives the pieces url, uid=u and pwd=p. The
				// uid= and pwd= keys match without regard to case.
				int i = dbUrl.indexOf(";");
				String dbUserName = "";
				String dbPassword = "";

				// Without a semicolon the whole URL is used, and both user name and password stay
				// empty strings.
				if (i > -1) {
					dbUrl = dbUrl.substring(0, i);

					for (i = 0; i < properties.length; i++) {
						String v = properties[i];

						if (v.toLowerCase().startsWith("uid=")) {
							dbUserName = v.substring(4);
							if (dbUserName.endsWith(";")) {
								dbUserName = dbUserName.substring(0,
										dbUserName.length() - 1);
							}
						} else if (v.toLowerCase().startsWith("pwd=")) {
							dbPassword = v.substring(4);
							if (dbPassword.endsWith(";")) {
								dbPassword = dbPassword.substring(0,
										dbPassword.length() - 1);
							}
						}
					}

				}

				conn = DriverManager.getConnection(dbUrl, dbUserName,
						dbPassword);
			} else {
				// Non-Oracle URLs are passed whole, so any credentials must be part of the URL in
				// the driver's own syntax.
				conn = DriverManager.getConnection(dbUrl);
			}

			DatabaseExporter exporter = new DatabaseExporter();
			// Any type other than oracle, in any case, selects MSSQL, including a misspelled
			// value.
			if ("oracle".equalsIgnoreCase(dbType)) {
				exporter.setDatabaseType(DATABASE_TYPE.ORACLE);
			} else {
				exporter.setDatabaseType(DATABASE_TYPE.MSSQL);
			}

			exporter.setDelimiter(delimiter);
			exporter.export(conn, filePath);

		} catch (Exception e) {
			// Failures are printed rather than rethrown, so the connection is still closed below.
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					// ignore
				}
			}

		}

	}

	/**
	 * Ordered children before parents, so that deleting in this order does not break foreign keys.
	 * export walks it backwards for the inserts. Entries are matched to metadata names without
	 * regard to case.
	 */
	private static String[] deleteOrder = { "T_WorkflowAction",
			"T_ViewLayout", "T_ViewLabel", "T_TempoDataLoad",
			"T_TempoConfig", "T_TableId", "T_SummaryColumn",
			"T_PortfolioMetric", "T_LocaleData", "T_LegaResource",
			"T_LegaCustomLabel", "T_GlobalPolicySetting",
			"T_LegaViewFilterProcess", "T_TaskResource",
			"T_TemplateProjectComponent", "T_RequirementRelationship",
			"T_ProjectSubmittedTo", "T_ProjectSponsor", "T_ProjectOwner",
			"T_ProjectManager", "T_PolicyCubeElement",
			"T_LegaViewFilterUser", "T_LegaViewFilterType",
			"T_LegaViewFilterStatus", "T_LegaViewFilterProject",
			"T_LegaViewFilterGroup", "T_LegaViewFilterDepartment",
			"T_TaskAssoc", "T_SprintTask",
			"T_ResourceFilterTaskType", "T_ResourceFilterSkillClass",
			"T_ResourceFilterCostCenter", "T_ResourceFilterBudgetClass",
			"T_ProjectLog", "T_PolicyConditionElement",
			"T_LegaViewFilterCustomCategory", "T_LegaResponse",
			"T_FileVersion", "T_DemandRelationship",
			"T_DemandFormDependentQuestion", "T_DemandAssociation",
			"T_ColumnSelectionColumn", "RepositoryPropertyValues",
			"ToolContainerElementTypes", "T_WorkflowProcessTypeValue",
			"T_WorkflowProcessStatusValue", "T_WorkflowProcessRoleValue",
			"T_WorkflowInstruction", "T_UserTimeStamp",
			"T_UserRoleRelationRole", "T_UserResponse", "T_TimesheetStatus",
			"T_TaskMetric", "T_TaskMapping", "T_SubscribedProject",
			"T_StoryTask", "T_SprintRequirement", "T_ResourceFilterStatus",
			"T_ReleaseXLink", "T_ReleaseSprint", "T_ProjectXLink",
			"T_ProjectRequirement", "T_ProjectRelease",
			"T_ProjectNotificationRecipient", "T_ProjectMetric",
			"T_ProjectMember", "T_ProjectCoreMetric", "T_ObstacleTask",
			"T_LegaSummary", "T_LegaResponseTypeSummaryType",
			"T_LegaFormTypeValue", "T_LegaFormStatusValue",
			"T_LegaFormRole", "T_LegaFormQuestion", "T_LegaFormGroupValue",
			"T_LegaFormDepartmentValue", "T_DocumentResponse",
			"T_DemandFormSummary", "T_DemandFormStatus",
			"T_DemandFormRequestType", "T_DemandFormQuestion",
			"T_DemandFormAssociation", "T_DemandComment",
			"T_DemandArtifactRequirement", "T_CurrencyConversion",
			"T_BacklogRequirement", "T_BacklogProject", "T_BacklogFilterXLink",
			"T_BacklogFilterReq", "T_AlmReportRole",
			"SupportedRepositoryTypeProps", "SupportedElementTypes",
			"EnumCodeMappings", "BOAFVersionMigrationScript",
			"T_XLinkXLinkType", "T_WorkflowSubmissionModeValue",
			"T_WorkflowSubmission", "T_WorkflowAlertNamedValue",
			"T_WorkflowAlert", "T_UserViewSettings", "T_UserMapping",
			"T_UserCapacity", "T_TimeCellValue", "T_TimeBasedResponse",
			"T_TextResponse", "T_TempoReport", "T_TaskStatus", "T_SprintMetric",
			"T_ResourceCalendarBlackoutDate", "T_RemainingCellValue",
			"T_ProjectSubscription", "T_ProjectDescription",
			"T_ProjectConfidentiality", "T_ProjectCategoryRelation",
			"T_PolicyConditionElementDomain", "T_PlannedCellValue",
			"T_PageSize", "T_MultipleChoiceResponse", "T_LegaSort",
			"T_LegaFormCustomCategory", "T_LegaFilterAxes",
			"T_LegaCustomResponse", "T_LastView", "T_InterDependency",
			"T_FocusData", "T_DemandStatusTransition", "T_ConfidenceEnum",
			"T_ComponentState", "T_BusinessObjective",
			"T_AlmReportCustomCategory", "T_ActiveViewFilter",
			"T_DemandArtifact", "T_Obstacle", "T_LegaDiscussion",
			"ProjectContextElements", "AttributeMappings", "T_UserRoleRelation",
			"T_ResourceStatus", "T_FileAttachment",
			"T_DemandQuestionProperty", "BOAFVersion",
			"T_ProjectDefaultXLink", "T_PolicyTemplateElementDomain",
			"T_Backlog", "T_AlmReport", "RepositoryTypeProperties",
			"T_LegaQuestion", "T_ColumnSelection", "T_DemandResponse",
			"T_ReleaseAttr", "T_PolicyComponent", "T_ProjectComponent",
			"T_ResourceFilter", "T_LegaViewFilter",
			"AttributeConfigurations", "T_Sprint", "T_Role", "T_Demand",
			"T_XLink", "T_Project", "T_DemandRequestType", "T_TypeValue",
			"Repositories", "T_LegaCoreData", "T_Profile", "T_DemandStatus",
			"ElementTypes", "T_TypeIcon", "T_DemandQuestion", "T_TempoData",
			"T_StoryStatusEnum", "T_RequirementRelType",
			"T_PolicyTemplateGroupDomain", "T_LegaIcon", "T_LegaComputation",
			"T_Document", "T_DemandResponseType", "T_DemandRelationshipType",
			"T_TaskTemplate", "T_TaskPriority", "T_ResourceCalendar",
			"T_PolicyConditionGroupDomain", "T_LegaSummaryType",
			"T_DemandAssociationType", "T_CurrencyData", "T_ALMMetricResponse",
			"T_WorkflowProcess", "T_LegaResponseType", "T_GroupValue",
			"T_BacklogFilter", "T_DepartmentValue", "T_DemandForm", "T_LegaForm",
			"T_CustomCategory", "RepositoryTypes", "ProjectContexts",
			"T_Requirement", "T_StatusValue", "T_User" };

}
