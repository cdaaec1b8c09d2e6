package COM.ibm.db2.jdbc.app;

/**
 * Stand-in for the old DB2 JDBC driver, which no package registry serves. DatabaseImporter loads
 * this class by name and calls nothing on it; it registers no driver and connects to nothing.
 */
public class DB2Driver {
}
