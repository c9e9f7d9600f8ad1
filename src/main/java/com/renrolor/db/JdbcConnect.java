package com.renrolor.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wraps one JDBC connection with auto-commit off, so every write stays pending until commit() or
 * rollback() is called.
 */
public class JdbcConnect {

	private static Logger log = LogManager.getLogger();
	public Connection conn = null;
	private String dbMode = "";

	public boolean isValid() {
		boolean valid = false;
		if (conn != null) {
			try {
				// Waits up to 10 seconds for the driver's check; false is also returned when no
				// connection was ever opened.
				valid = conn.isValid(10);
				if (!valid) {
					log.error("open db connection is not valid anymore");
				}
			} catch (SQLException e) {
				log.error("SQL error during isValid check", e);
			}
		}
		return valid;
	}

	public JdbcConnect() {
	}

	public JdbcConnect(String connString, String connUser, String connPwd) throws SQLException {
		connect(connString, connUser, connPwd);
	}

	public void connect(String connString, String connUser, String connPwd) throws SQLException {
		createConnection(connString, connUser, connPwd);
	}

	public String getFramework() {
		return dbMode;
	}

	public void setDbMode(String dbMode) {
		// Any value other than "server", including null, is stored as "embedded".
		dbMode = "server".equals(dbMode) ? dbMode : "embedded";
		this.dbMode = dbMode;
	}

	/**
	 * Create database connection
	 */
	public Connection createConnection(String connString, String connUser, String connPwd) throws SQLException {
		conn = DriverManager.getConnection(connString, connUser, connPwd);
		// With auto-commit off, callers must end each unit of work with commit() or rollback().
		conn.setAutoCommit(false);
		return conn;
	}

	/**
	 * Close an jdbc connection
	 */
	public void close() {
		try {
			conn.close();
		} catch (SQLException e) {
			log.warn("Got an SQLException when closing the jdbc connection", e);
		}
	}
	
	/**
	 * Close an jdbc connection
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			if (conn != null) {
				try {
					// Rolls back first so uncommitted changes are dropped, not committed, when the
					// object is collected.
					conn.rollback();
					conn.close();
				} catch (SQLException e) {
				}
			}
		} catch (Exception e) {
			log.error("", e);
		}
		super.finalize();
	}

	public void commit() {
		try {
			conn.commit();
		} catch (SQLException e) {
			log.error("", e);
		}
	}

	public void rollback() {
		try {
			conn.rollback();
		} catch (SQLException e) {
			log.error("", e);
		}
	}

	public static void printSQLException(SQLException e) {
		/*
		 * Unwraps the entire exception chain to unveil the real cause of the
		 * Exception.
		 */
		while (e != null) {
			System.err.println("\n----- SQLException -----");
			System.err.println("  SQL State:  " + e.getSQLState());
			System.err.println("  Error Code: " + e.getErrorCode());
			System.err.println("  Message:    " + e.getMessage());
			e = e.getNextException();
		}
	}

	public long getLastInsertId(PreparedStatement ps) {
		// Stays -1 when the driver returns no generated key or reading it fails.
		long id = -1;
		try (ResultSet generatedKeys = ps.getGeneratedKeys()) {
			if (generatedKeys.next()) {
				id = generatedKeys.getLong(1);
			}
		} catch (SQLException e) {
		}
		return id;
	}

	/**
	 * Method writes
	 * 
	 * @param tableName
	 *            name of the table which shall be updated
	 * @param hmFields
	 *            Hashmap which contains table colums names and the used values
	 * @return on insert with auto-generated id column the new id; -1 for all
	 *         updates and other fault cases
	 */
	public long executeSqlPrepStmtMerge(String tableName, LinkedHashMap<String, PersistBaseFieldSet> hmFields) {
		// Tries an UPDATE first and INSERTs only when no row was hit, so an update hit returns -1.
		// The pattern strings hold one character per map entry in iteration order, and each bind
		// loop walks the same LinkedHashMap in that order. For example, "pk|id"=5 (Integer),
		// "name", "date_created" gives "UPDATE t SET name = ? WHERE id = ?" with patternUpdate
		// "010" and patternUpdateWhere "100".
		long idLastInsert = -1;
		String sqlInsertStmt = "";
		String sqlUpdateStmt = "";
		String sqlInsertKeys = "";
		String sqlInsertValues = "";
		String sqlUpdateKeyValues = "";
		String sqlUpdateWhere = "";
		Boolean tryExecuteUpdate = true;

		String patternUpdate = "";
		String patternUpdateWhere = "";
		String patternInsert = "";
		// build insert and update statement
		for (Entry<String, PersistBaseFieldSet> entry : hmFields.entrySet()) {
			String key = entry.getKey();
			Boolean isPrimaryKey = key.startsWith("pk|");
			// in case of primarykey we ignore the pk| prefix
			String keyRaw = isPrimaryKey ? key.substring(3) : key;
			PersistBaseFieldSet fieldset = entry.getValue();

			// define if column will be set in the written sql query
			Boolean listInInsertStmt = true;
			if (fieldset != null) {
				// ommit column if
				/*
				 * PK column and equals Integer field and value == null
				 */
				listInInsertStmt = !isPrimaryKey	|| !"Integer".equals(fieldset.getType())	|| fieldset.getValue() != null;
			}

			// if any column which shall be written in statement is
			// still null the update will always fail
			tryExecuteUpdate = tryExecuteUpdate && listInInsertStmt;

			// date_modified is never inserted, and date_created is never updated (see the else
			// branch below).
			if (listInInsertStmt && !"date_modified".equals(key)) {
				patternInsert = patternInsert + (listInInsertStmt ? "1" : "0");
				sqlInsertKeys += ", " + keyRaw;
				sqlInsertValues += ", ?";
			} else {
				patternInsert = patternInsert + "0";
			}

			if (isPrimaryKey) {
				patternUpdate = patternUpdate + "0";
				patternUpdateWhere = patternUpdateWhere + "1";
				sqlUpdateWhere = sqlUpdateWhere + " AND " + keyRaw + " = ?";
			} else {
				if (!"date_created".equals(key)) {
					patternUpdate = patternUpdate + "1";
					patternUpdateWhere = patternUpdateWhere + "0";
					sqlUpdateKeyValues += ", " + keyRaw + " = ?";
				} else {
					patternUpdate = patternUpdate + "0";
					patternUpdateWhere = patternUpdateWhere + "0";
				}
			}
		}

		// remove starting ,
		sqlInsertKeys = "".equals(sqlInsertKeys) ? sqlInsertKeys : sqlInsertKeys.substring(2);
		sqlInsertValues = "".equals(sqlInsertValues) ? sqlInsertValues : sqlInsertValues.substring(2);
		sqlUpdateKeyValues = "".equals(sqlUpdateKeyValues) ? sqlUpdateKeyValues : sqlUpdateKeyValues.substring(2);
		// Strips the leading " AND " (5 characters); the lines above strip ", " (2 characters).
		sqlUpdateWhere = "".equals(sqlUpdateWhere) ? sqlUpdateWhere : sqlUpdateWhere.substring(5);

		// add start of sql statement
		sqlInsertStmt = "INSERT INTO " + tableName + " (" + sqlInsertKeys + ") VALUES (" + sqlInsertValues + ")";
		sqlUpdateStmt = "UPDATE " + tableName + " SET " + sqlUpdateKeyValues + " WHERE " + sqlUpdateWhere;

		Boolean updateHitted = false;

		// first try if a update will set values
		try {
			if (tryExecuteUpdate) {
				try (PreparedStatement ps = conn.prepareStatement(sqlUpdateStmt)) {
					int parameterCount = 1;
					int iteration = 0;
					for (Entry<String, PersistBaseFieldSet> entry : hmFields.entrySet()) {
						String key = entry.getKey();
						PersistBaseFieldSet fieldset = entry.getValue();

						// SET parameters are bound before the WHERE parameters, matching their
						// order in the statement text.
						parameterCount = executeStmtAddParameter(ps, parameterCount, key, fieldset, patternUpdate.charAt(iteration)=='1');
						iteration++;
					}
					iteration = 0;
					for (Entry<String, PersistBaseFieldSet> entry : hmFields.entrySet()) {
						String key = entry.getKey();
						PersistBaseFieldSet fieldset = entry.getValue();

						parameterCount = executeStmtAddParameter(ps, parameterCount, key, fieldset, patternUpdateWhere.charAt(iteration)=='1');
						iteration++;
					}
					int rowsAffected = ps.executeUpdate();
					updateHitted = rowsAffected > 0;
				}
			}
		} catch (SQLException e) {
			// A failed UPDATE is only logged; execution still falls through to the INSERT.
			log.error("SQL failed "+sqlUpdateStmt, e);
		}

		try {
			if (!updateHitted) {
				try (PreparedStatement ps = conn.prepareStatement(sqlInsertStmt, Statement.RETURN_GENERATED_KEYS)) {
					int parameterCount = 1;
					int iteration = 0;
					for (Entry<String, PersistBaseFieldSet> entry : hmFields.entrySet()) {
						String key = entry.getKey();
						PersistBaseFieldSet fieldset = entry.getValue();

						parameterCount= executeStmtAddParameter(ps, parameterCount, key, fieldset, patternInsert.charAt(iteration)=='1');
						iteration++;
					}
					ps.executeUpdate();
					idLastInsert = getLastInsertId(ps);
				}
			}
		} catch (SQLException e) {
			log.error("SQL failed "+sqlInsertStmt, e);
		}
		return idLastInsert;
	}

	/**
	 * 
	 * Method select a result of a given table with given primary keys
	 * 
	 * @param tableName
	 *            name of the table which shall be updated
	 * @param hmFields
	 *            Hashmap which contains table colums names and the used values
	 * @return ResultSet of given select
	 */
	public ResultSet executeSqlPrepStmtSelect(String tableName, HashMap<String, PersistBaseFieldSet> hmFields) {
		return executeSqlPrepStmtSelect(tableName, hmFields, "", "");
	}

	/**
	 * 
	 * Method select a result of a given table with given primary keys
	 * 
	 * @param tableName
	 *            name of the table which shall be updated
	 * @param hmFields
	 *            Hashmap which contains table colums names and the used values
	 * @param whereclause
	 *            predefined where clause to use instead of written one
	 * @return ResultSet of given select
	 */
	public ResultSet executeSqlPrepStmtSelect(String tableName, HashMap<String, PersistBaseFieldSet> hmFields,
			String whereclause) {
		return executeSqlPrepStmtSelect(tableName, hmFields, whereclause, "");
	}

	/**
	 * Either binds the pk| fields with their own operator, or uses whereclause as given and binds
	 * no parameters. Returns null when the query fails. The statement is not closed here because
	 * the returned ResultSet depends on it, so the caller owns both.
	 */
	public ResultSet executeSqlPrepStmtSelect(String tableName, HashMap<String, PersistBaseFieldSet> hmFields,
			String whereclause, String orderclause) {
		ResultSet rs = null;
		String sqlStmt = "";
		String sqlKeys = "";
		String sqlWhere = "";
		String patternWhere = "";
		Boolean useStaticWhereClause = !"".equals(whereclause);

		// build select statement
		for (Entry<String, PersistBaseFieldSet> entry : hmFields.entrySet()) {
			String key = entry.getKey();
			Boolean isPrimaryKey = key.startsWith("pk|");
			// in case of primarykey we ignore the pk| prefix
			String keyRaw = isPrimaryKey ? key.substring(3) : key;
			PersistBaseFieldSet fieldset = entry.getValue();

			sqlKeys += ", " + keyRaw;
			// Every column is selected, but only primary key fields become WHERE conditions.
			if (!useStaticWhereClause && isPrimaryKey) {
				patternWhere = patternWhere + "1";
				sqlWhere = sqlWhere + " AND " + keyRaw + " " + fieldset.getOperator() + " ?";
			} else {
				patternWhere = patternWhere + "0";
			}

		}

		// remove starting ,
		sqlKeys = "".equals(sqlKeys) ? sqlKeys : sqlKeys.substring(2);
		if (useStaticWhereClause) {
			sqlWhere = whereclause;
		} else {
			// remove the leading ' AND '
			sqlWhere = "".equals(sqlWhere) ? sqlWhere : sqlWhere.substring(5);
		}

		// add start of sql statement
		sqlStmt = "SELECT " + sqlKeys + " FROM " + tableName + " WHERE " + sqlWhere;

		// add order
		if (!"".equals(orderclause)) {
			sqlStmt += " ORDER BY " + orderclause;
		}

		try {
			PreparedStatement ps = conn.prepareStatement(sqlStmt);
			int parameterCount = 1;
			int iteration = 0;
			for (Entry<String, PersistBaseFieldSet> entry : hmFields.entrySet()) {
				String key = entry.getKey();
				PersistBaseFieldSet fieldset = entry.getValue();

				parameterCount = executeStmtAddParameter(ps, parameterCount, key, fieldset, patternWhere.charAt(iteration)=='1');
				iteration++;
			}
			rs = ps.executeQuery();
		} catch (SQLException e) {
			log.error("SQL failed: " + sqlStmt, e);
		}
		return rs;
	}

	/**
	 * Binds one value at parameterCount and returns the next free index. When considerField is
	 * false, the index is returned unchanged. Null values are bound as typed NULLs, and an
	 * unrecognised type string gives -1 as the SQL type.
	 */
	private int executeStmtAddParameter(PreparedStatement ps, int parameterCount, String key,
			PersistBaseFieldSet fieldset, Boolean considerField) throws SQLException {
		if (considerField) {
			int oldParamCount = parameterCount;
			if (fieldset == null) {
				// a column without field set is written as NULL
				ps.setNull(parameterCount, java.sql.Types.NULL);
				parameterCount++;
			} else if (fieldset.getValue() == null) {
				// no value found initialize with a null column
				int typeInt = -1;
				if ("Integer".equals(fieldset.getType())) {
					typeInt = java.sql.Types.INTEGER;
				}
				if ("Double"
						.equals(fieldset.getType())) {
					typeInt = java.sql.Types.DOUBLE;
				}
				if ("String"
						.equals(fieldset.getType())) {
					typeInt = java.sql.Types.VARCHAR;
				}
				if ("Date"
						.equals(fieldset.getType())) {
					typeInt = java.sql.Types.DATE;
				}
				if ("Boolean"
						.equals(fieldset.getType())) {
					typeInt = java.sql.Types.BOOLEAN;
				}
				ps.setNull(parameterCount, typeInt);
				parameterCount++;
			} else {
				switch (fieldset.getType()) {
				case "Boolean":
					ps.setBoolean(parameterCount, (Boolean) fieldset.getValue());
					parameterCount++;
					break;
				case "Integer":
					ps.setInt(parameterCount, (Integer) fieldset.getValue());
					parameterCount++;
					break;
				case "Double":
					ps.setDouble(parameterCount, (Double) fieldset.getValue());
					parameterCount++;
					break;
				case "String":
					ps.setString(parameterCount, (String) fieldset.getValue());
					parameterCount++;
					break;
				case "Date":
					// Dates are bound as Timestamp so the time of day is kept.
					ps.setTimestamp(parameterCount, new Timestamp(((Date) fieldset.getValue()).getTime()));
					parameterCount++;
					break;
				// An unknown type with a non-null value binds nothing, so the index stays put and
				// the check below logs it.
				default:
					break;
				}
			}
			// An unchanged count means this field was meant to be bound but no parameter was set.
			if (parameterCount == oldParamCount) {
				String classname = "<null>";
				String valuecontent = "<null>";
				if (fieldset != null) {
					classname = "" + fieldset.getClass();
					valuecontent = fieldset.toString();
				}
				log.error("executeStmtAddParameter FAILED to initialize key ("+parameterCount + ", "+classname+") " +key+": "+valuecontent);
			}
		}
		return parameterCount;
	}

	/**
	 * Execute a prepared sql statement
	 * 
	 * @param sqlStmt
	 *            sql statement
	 * @return resultset
	 * @throws SQLException
	 */
	public ResultSet executeSelect(String sqlStmt) throws SQLException {
		ResultSet rs = null;
		// The statement is left open because the returned ResultSet depends on it.
		PreparedStatement ps = conn.prepareStatement(sqlStmt);
		rs = ps.executeQuery();
		return rs;
	}

	/**
	 * Returns the driver's update count for the statement.
	 */
	public int executeQuery(String sqlStmt) throws SQLException {
		int count = -1;
		try (PreparedStatement ps = conn.prepareStatement(sqlStmt)) {
			count = ps.executeUpdate();
		}
		return count;
	}
}
