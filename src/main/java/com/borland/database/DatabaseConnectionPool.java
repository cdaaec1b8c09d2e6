/*
 * Builds one pooled JDBC DataSource at construction, using the database URL, user and password
 * from LegatoConfig, and picks the driver by which vendor prefix the lower-cased URL contains.
 * init hands Oracle URLs to initOracle, which splits credentials out of the URL, and builds SQL
 * Server and MySQL pools through getDataSource; both paths run configureDataSource to apply pool
 * limits from the same config. Once the pool exists, setDBVendor borrows one connection to read
 * product metadata and fill dbVendor and dbName. The boolean flags set during init decide which
 * branch getConnection takes, and shutDown closes the pool.
 */
package com.borland.database;

import com.borland.bms.common.config.LegatoConfig;
import com.borland.bms.common.exception.InitializationException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class DatabaseConnectionPool {

  public static final String JDBC_URL_PREFIX_MYSQL = "jdbc:mysql";
  public static final String JDBC_URL_PREFIX_SQLSERVER = "jdbc:sqlserver";
  public static final String JDBC_URL_PREFIX_ORACLE = "jdbc:oracle";

  public static final String JDBC_DRIVER_ORACLE  = "oracle.jdbc.driver.OracleDriver";
  public static final String JDBC_DRIVER_HSQLDB  = "org.hsqldb.jdbcDriver";
  public static final String JDBC_DRIVER_MYSQL = "com.mysql.jdbc.Driver";
  public static final String JDBC_DRIVER_MSSQLSERVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";


  private Logger logger = LoggerFactory
      .getLogger(DatabaseConnectionPool.class.getName());

  /**
   * Raw configured URL; for Oracle it may carry ';'-separated uid= and pwd= entries, which
   * initOracle strips before building the pool.
   */
  private String dsn = null;
  //for Oracle pool connections
  private String userName = null;
  private String password = null;
  private DataSource dataSource = null;

  /**
   * After a successful construction this holds "MSSQL", "MySQL" or "Oracle", because setDBVendor
   * throws for any other product.
   */
  private String dbVendor = null;
  /**
   * Taken from getDatabaseName, so it can be an empty string if the metadata lookup failed.
   */
  private String dbName = null;
  private boolean oracleJDBC = false;
  private boolean mysqlJDBC = false;
  private boolean db2JDBC = false;
  private boolean sqlserverJDBC = false;
  private boolean odbcJDBC = false;
  private boolean hsqlJDBC = false;

  /**
   * Construction opens and closes one test connection, so it fails with InitializationException
   * when the URL matches no known prefix, the driver class is missing or metadata cannot be read.
   */
  public DatabaseConnectionPool() {
    this.dsn = LegatoConfig.getDatabaseUrl();
    this.userName = LegatoConfig.getDatabaseUser();
    this.password = LegatoConfig.getDatabasePassword();
    init();
  }

  public String getDBVendor() {
    return dbVendor;
  }

  public String getDBName() {
    return dbName;
  }

  /**
   * Every flag branch borrows from the same dataSource; the caller must close the returned
   * connection to hand it back to the pool.
   */
  public Connection getConnection() throws SQLException {
    if (odbcJDBC || hsqlJDBC || mysqlJDBC) {
      return dataSource.getConnection();
    }
    if (sqlserverJDBC) {
      return this.dataSource.getConnection();
    }
    if (oracleJDBC) {
      return this.dataSource.getConnection();
    } else if (db2JDBC) {
      return this.dataSource.getConnection();
    } else {
      System.out.println("getTempoConnection() no proper db pool set.");
    }

    return null;
  }

  private void init() {
    System.out.println("poolDBConnection() Loading underlying JDBC driver.");
    // Lower-casing makes the prefix test case-insensitive, and indexOf accepts the prefix
    // anywhere; Oracle is tested first, so a URL containing both "jdbc:oracle" and "jdbc:mysql"
    // takes the Oracle path.
    String tempConnectString = this.dsn.toLowerCase();
    if (tempConnectString.indexOf(JDBC_URL_PREFIX_ORACLE) != -1) {
      initOracle();
    } else if (tempConnectString.indexOf(JDBC_URL_PREFIX_SQLSERVER) != -1) {
      sqlserverJDBC = true;
      // The cast on the next line relies on getDataSource always returning a BasicDataSource; the
      // added property is passed to the driver for each new physical connection.
      this.dataSource = getDataSource(JDBC_DRIVER_MSSQLSERVER);
      ((BasicDataSource)this.dataSource).addConnectionProperty( "selectMethod", "cursor" );
    } else if (tempConnectString.indexOf(JDBC_URL_PREFIX_MYSQL) != -1) {
      mysqlJDBC = true;
      this.dataSource = getDataSource(JDBC_DRIVER_MYSQL);
    } else {
      String msg = "Invalid JDBC URL, '" + dsn
          + "'. Cannot initialize BMS.";
      logger.error(msg);
      throw new InitializationException(msg);
    }
    System.out.println("poolDBConnection() Driver and pool set up done.");
    // Must come after the pool is built, since it borrows a connection from dataSource.
    setDBVendor();
  }

  public DataSource getDataSource() {
    return dataSource;
  }

  /**
   * Reports pool usage, for example "active: 3 max: 20" for a BasicDataSource.
   */
  public String getStatistics() {
    if (dataSource == null) return "no data source";
    if (dataSource instanceof BasicDataSource)
      return "active: " + ((BasicDataSource)dataSource).getNumActive() + " max: " + ((BasicDataSource)dataSource).getMaxActive();
    else return "";
  }

  /**
   * The driver is loaded before the pool is built, so a missing class fails at once; no username
   * or password is set here, so for these vendors any credentials must travel in the URL itself.
   */
  private DataSource getDataSource(String driver) {
    System.out.println("Loading " + driver);
    loadJDBCDriver(driver);
    BasicDataSource ds = new BasicDataSource();
    ds.setDriverClassName(driver);
    ds.setUrl(dsn);
    configureDataSource(ds);
    return ds;
  }

  /**
   * Both pool-building paths share these limits, all read from LegatoConfig.
   */
  private void configureDataSource(BasicDataSource ds) {
    ds.setMaxActive(LegatoConfig.getMaxActiveDatabaseConnection());
    ds.setMaxIdle(LegatoConfig.getMaxIdleDatabaseConnection());
    ds.setMaxWait(LegatoConfig.getMaxWaitDatabaseConnection());
    ds.setMaxOpenPreparedStatements(LegatoConfig.getMaxOpenPreparedStatements());
    ds.setTestOnBorrow(LegatoConfig.isTestOnBorrow());
    ds.setTestOnReturn(LegatoConfig.isTestOnReturn());
    
    System.out.println("DataSource maxActive = " + ds.getMaxActive());
    System.out.println("DataSource maxIdle = " + ds.getMaxIdle());
    System.out.println("DataSource maxWait = " + ds.getMaxWait());
    System.out.println("DataSource maxOpenPreparedStatements = " + ds.getMaxOpenPreparedStatements());
    System.out.println("DataSource testOnBorrow = " + ds.getTestOnBorrow());
    System.out.println("DataSource testOnReturn = " + ds.getTestOnReturn());
  }

  private void initOracle() {
    oracleJDBC = true;
    System.out.println("poolDBConnection() Loading " + JDBC_DRIVER_ORACLE);
    loadJDBCDriver(JDBC_DRIVER_ORACLE);

    //the connect string may carry ';'-separated uid= and pwd= properties after the URL,
    //we need to extract userid and password further more
    String dbUrl = this.dsn;
    String dbUserName = this.userName;
    String dbPassword = this.password;
    // Example: "jdbc:oracle:thin:@h:1521:x;uid=app;pwd=s" gives dbUrl
    // "jdbc:oracle:thin:@h:1521:x", user "app" and password "s"; the substring starts at ';', so
    // split yields a leading empty entry that matches neither key. Keys match case-insensitively,
    // values keep their case, and a key absent from the URL keeps the configured value.
    int i = dbUrl.indexOf(";");
    if (i > -1) {
      String[] properties = dbUrl.substring(i).split(";");
      dbUrl = dbUrl.substring(0, i);
      for (i = 0; i < properties.length; i++) {
        String v = properties[i];
        if (v.toLowerCase().startsWith("uid=")) {
          dbUserName = v.substring(4);
          if (dbUserName.endsWith(";")) {
            dbUserName = dbUserName.substring(0, dbUserName.length() - 1);
          }
        } else if (v.toLowerCase().startsWith("pwd=")) {
          dbPassword = v.substring(4);
          if (dbPassword.endsWith(";")) {
            dbPassword = dbPassword.substring(0, dbPassword.length() - 1);
          }
        }
      }
    }

    // Unlike the other vendors, the Oracle pool gets explicit credentials.
    this.dataSource = new BasicDataSource();
    ((BasicDataSource)this.dataSource).setDriverClassName(JDBC_DRIVER_ORACLE);
    ((BasicDataSource)this.dataSource).setUrl(dbUrl);
    ((BasicDataSource)this.dataSource).setUsername(dbUserName);
    ((BasicDataSource)this.dataSource).setPassword(dbPassword);

    configureDataSource((BasicDataSource)this.dataSource);
  }

  /**
   * Loading the class lets the driver register itself with DriverManager; a missing class becomes
   * an InitializationException carrying the cause.
   */
  private void loadJDBCDriver(String jdbcDriverClass) {
    try {
      Class.forName(jdbcDriverClass);
    }
    catch (ClassNotFoundException e) {
      String msg = "Cannot find the JDBC Driver class, " + jdbcDriverClass
          + ". Unable to initialize BMS.";
      logger.error(msg);
      throw new InitializationException(msg, e);
    }
  }

  /**
   * The product name is matched by substring, so any name containing "SQL Server", "MySQL" or
   * "Oracle" is accepted. The unsupported-vendor exception escapes the SQLException handler, but
   * the finally block still closes the borrowed connection.
   */
  private void setDBVendor() {
    Connection conn = null;
    try {
      conn = getConnection();
      DatabaseMetaData dbmd = conn.getMetaData();
      String dbProductName = dbmd.getDatabaseProductName();
      System.out.println("JDBC - getDatabaseProductName() = " + dbProductName);
      if (dbProductName.indexOf("SQL Server") != -1) {
        dbVendor = "MSSQL";
      } else if (dbProductName.indexOf("MySQL") != -1) {
        dbVendor = "MySQL";
      } else if (dbProductName.indexOf("Oracle") != -1) {
        dbVendor = "Oracle";
      } else {
        throw new InitializationException("Unsupported Database Vendor: "
            + dbProductName);
      }
      System.out.println("JDBC - dbVendor set to = " + dbVendor);
      this.dbName = getDatabaseName(conn);

    }
    catch (SQLException sqle) {
      String msg = "Exception while getting the database metadata "
          + "while initializing BMS DB connections.";
      logger.error(msg);
      throw new InitializationException(msg, sqle);
    } finally {
      JdbcUtils.closeConnection(conn);
    }
  }

  public String getDatabaseName(Connection conn){
    String dbName = "";
    try {
      DatabaseMetaData dbmd = conn.getMetaData();

      String dbProductName = dbmd.getDatabaseProductName();
      // Oracle reports the connected user as the database name; other vendors use the connection's
      // current catalog.
      if (dbProductName.indexOf("Oracle") != -1)
        dbName = dbmd.getUserName();
      else
        dbName = conn.getCatalog();

    } catch (Exception e) {
      // Failures are only logged, so the caller receives an empty string rather than an exception.
      logger.warn(e.getMessage() + " " + dbName, e);
    }
    return dbName;
  }

  /**
   * Close errors are logged and not rethrown.
   */
  public void shutDown() {
    try
    {
      System.out.println("DataSource shutDown");
      ((BasicDataSource)this.dataSource).close();
    }
    catch (Exception e)
    {
      logger.error("shutDownDBConnection", e);
    }
  }

}
