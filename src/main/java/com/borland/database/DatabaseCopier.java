/*
 * Copies the rows of every table whose name starts with "t_" from one JDBC connection to another.
 * copy first prepares the target through DatabaseSetup with initSchema and then
 * dropAllConstraints, reads the table and column lists from source metadata, walks the names
 * DatabaseSetup returns and copies each table found, and finally calls createAllConstraints. Each
 * table is copied by CopyTableTask, which empties the target table, selects the listed columns
 * from the source and inserts them in batches with manual commits. main opens both connections
 * from six command-line arguments and reports the total time.
 */
package com.borland.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseCopier {

  /**
   * The type is the java.sql.Types code taken from the DATA_TYPE metadata column.
   */
  class Column {

    private String name;
    private int type;

    public Column(String name, int type) {
      this.name = name;
      this.type = type;
    }

    public String getName() {
      return name;
    }

    public int getType() {
      return type;
    }
  }

  class Table {

    private String name;
    /**
     * Kept in metadata order; that order fixes the parameter positions shared by the SELECT and
     * INSERT statements.
     */
    private Collection<Column> columns;

    public Table(String name) {
      this.name = name;
      this.columns = new ArrayList<Column>();
    }

    public String getName() {
      return name;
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

  class CopyTableTask implements Runnable {

    private Table table;
    private Connection connFrom;
    private Connection connTo;

    public CopyTableTask(Table table, Connection connFrom, Connection connTo) {
      this.table = table;
      this.connFrom = connFrom;
      this.connTo = connTo;
    }

    public void run() {
      copyTable(table, connFrom, connTo);
    }

    /**
     * conn is the source and connTo the target; the target connection is left with auto-commit
     * off.
     */
    private void copyTable(Table table, Connection conn, Connection connTo) {
      long t1 = System.currentTimeMillis();
      ResultSet rs = null;
      PreparedStatement ps = null, psInsert = null;
      String insertSql = getInsertSql(table);
      String errMsg = null;
      try {
        System.out.println("exporting " + table.getName());
        System.out.println("  insert sql: " + insertSql);
        // With auto-commit off, the delete below is committed together with the first 1000 rows
        // or, for a smaller table, with the final batch.
        connTo.setAutoCommit(false);
        ps = connTo.prepareStatement("delete from " + table.getName());
                ps.execute();
        ps.close();
        ps = conn.prepareStatement(getSelectSql(table));
        psInsert = connTo.prepareStatement(insertSql);
        rs = ps.executeQuery();
        int records = 0;
        while (rs.next()) {
          psInsert.clearParameters();
          psInsert.clearWarnings();
          int i = 1;
          errMsg = null;
          // The parameter index i follows the column order used to build insertSql, while values
          // are read from the source by column name.
          for (Column column : table.getColumns()) {
            Object o = rs.getObject(column.getName());
            if (o != null) {
              psInsert.setObject(i, o);
              // errMsg keeps the first two non-null values of the current row, for example
              // "42,abc", so a failure message can point to the row.
              if (i == 1)
                errMsg = o.toString();
                else if (i == 2)
                  errMsg = errMsg + ","+o.toString();
            }
            else {
              // null LONGVARCHAR values are bound as CLOB
              if (column.getType() == Types.LONGVARCHAR) {
                psInsert.setNull(i, Types.CLOB);
              }
              else
              psInsert.setNull(i, column.getType());
            }
            i++;
          }
          psInsert.addBatch();

          // Example: 2500 rows flush and commit at 1000 and 2000; the last 500 go out after the
          // loop.
          if (++records > 0 && (records % 1000) == 0) {
            psInsert.executeBatch();
            connTo.commit();
                        connTo.setAutoCommit(false);
            System.out.print(".");
          }
        }
                psInsert.executeBatch();
                connTo.commit();
      } catch (Exception e) {
        System.out.println("exception exporting " + table.getName() + " ["+errMsg+"]" + e.toString());
                // Rethrowing stops copy, so later tables are not copied and createAllConstraints
                // is not reached.
                throw new RuntimeException(e);
      } finally {
        // Here ps is the SELECT statement, since the delete statement was closed earlier; close
        // errors are ignored, and the elapsed milliseconds are printed even after a failure.
        if (ps != null) {
          try {
            ps.close();
          } catch (Exception e) {
          }
        }
        if (rs != null) {
          try {
            rs.close();
          } catch (Exception e) {
          }
        }
        if (psInsert != null) {
          try {
            psInsert.close();
          } catch (Exception e) {
          }
        }
        long t2 = System.currentTimeMillis();
        System.out.println("  table " + table.getName() + " exported took "
            + (t2 - t1));

      }
    }

        private String getSelectSql(Table table) {
          return String.format("SELECT %s FROM %s",
              getColumnsSql(table),
              table.getName()
          );
        }

        /**
         * Example: columns id and name give "INSERT INTO t_x (id, name) VALUES (?, ?)", with one
         * placeholder per column.
         */
        private String getInsertSql(Table table) {
          StringBuilder sqlColumns = new StringBuilder();
          for (Column column: table.getColumns()) {
                if (sqlColumns.length() > 0) sqlColumns.append(", ");
            sqlColumns.append("?");
          }

          return String.format("INSERT INTO %s (%s) VALUES (%s)",
                  table.getName(),
                  getColumnsSql(table),
                  sqlColumns.toString()
          );
        }

        private String getColumnsSql(Table table) {
          StringBuilder sqlColumns = new StringBuilder();
          for (Column column: table.getColumns()) {
                if (sqlColumns.length() > 0) sqlColumns.append(", ");
            sqlColumns.append(column.getName());
          }
          return sqlColumns.toString();
        }
  }

  public void copy(Connection connFrom, Connection connTo) throws Exception {
    DatabaseSetup databaseSetup = new DatabaseSetup();

    databaseSetup.initSchema(connTo);
    databaseSetup.dropAllConstraints(connTo);

    //copy tables one by one in deletion order
    Map<String, Table> tableMap = getTablesAsMap(connFrom);
    for (String tableName : databaseSetup.getDeletionOrder()) {
      // Keys are lower-cased, so names from getDeletionOrder match in any case; names with no
      // source table are skipped, and source tables missing from that list are never copied.
      Table table = tableMap.get(tableName.toLowerCase());
      // run is called directly, so tables are copied one after another on the calling thread.
      if (table !=null)
      new CopyTableTask(table, connFrom, connTo).run();
    }

    databaseSetup.createAllConstraints(connTo);
  }

  private Map<String, Table> getTablesAsMap(Connection conn) throws Exception {
    Map<String, Table> map = new HashMap<String, Table>();
    for (Table table : getTables(conn)) {
      map.put(table.getName().toLowerCase(), table);
    }
    return map;
  }

  private List<Table> getTables(Connection conn) throws Exception {
    ResultSet rs = null;
    List<Table> tables = new ArrayList<Table>();
    try {
          String catalog = conn.getCatalog();
          DatabaseMetaData meta = conn.getMetaData();
          // Only base tables in the current catalog, across all schemas, are listed; names are
          // lower-cased before the "t_" filter and reused as-is for the column lookup.
          rs = meta.getTables(catalog, "%", "%", new String[] {"TABLE"});
      while (rs.next()) {
        String tableName = rs.getString("TABLE_NAME").toLowerCase();
        if (tableName.startsWith("t_")) {
          tables.add(new Table(tableName));
        }
      }
      rs.close();
      for (Table table : tables) {
            rs = meta.getColumns(catalog, null, table.getName(), null);
        while (rs.next()) {
          String columnName = rs.getString("COLUMN_NAME");
          int dataType = rs.getInt("DATA_TYPE");
          table.addColumn(new Column(columnName, dataType));
        }
        rs.close();
      }
      return tables;
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Arguments are the source URL, user and password, then the target URL, user and password; fewer
   * than six end in ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] args) throws Exception {
    Connection connFrom = null;
    Connection connTo = null;
    long t1 = System.currentTimeMillis();
    try {
          System.out.println("args length " + args.length);
          String dbUrlFrom = args[0];
          String dbUrlFromUser = args[1];
          String dbUrlFromPassword = args[2];
          String dbUrlTo = args[3];
          String dbUrlToUser = args[4];
          String dbUrlToPassword = args[5];
          Class.forName(DatabaseConnectionPool.JDBC_DRIVER_MSSQLSERVER);
          Class.forName(DatabaseConnectionPool.JDBC_DRIVER_ORACLE);
          Class.forName(DatabaseConnectionPool.JDBC_DRIVER_MYSQL);
      connFrom = DriverManager.getConnection(dbUrlFrom, dbUrlFromUser, dbUrlFromPassword);
      connTo = DriverManager.getConnection(dbUrlTo, dbUrlToUser, dbUrlToPassword);
      connTo.setAutoCommit(true);
      DatabaseCopier copier = new DatabaseCopier();
      copier.copy(connFrom, connTo);
    } finally {
      if (connFrom != null) {
        try {
          connFrom.close();
        } catch (Exception e) {
        }
      }
      if (connTo != null) {
        try {
          connTo.close();
        } catch (Exception e) {
        }
      }
      long t2 = System.currentTimeMillis();
      // Integer division truncates, so 2999 ms prints as "2 sec".
      System.out.println("database copy took " + (t2 - t1) / 1000 + " sec");
    }
  }
}
