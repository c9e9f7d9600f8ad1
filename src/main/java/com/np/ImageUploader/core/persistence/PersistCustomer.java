/*
 * Saves and loads customer records in the np.onp_ta_users table through the JdbcConnect given at
 * construction. Each method builds an ordered map of column fields that the connection turns into
 * a merge or a select. The key column goes in under the name "pk|user_id" but is read back from
 * the result as plain "user_id".
 */
package com.np.ImageUploader.core.persistence;

import com.np.ImageUploader.core.model.order.ModelCustomer;
import com.renrolor.db.JdbcConnect;
import com.renrolor.db.PersistBase;
import com.renrolor.db.PersistBaseFieldSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersistCustomer extends PersistBase {

	private static Logger LOG = LogManager.getLogger();

	JdbcConnect conn;

	public PersistCustomer(JdbcConnect conn) {
		this.conn = conn;
	}

	public void save(ModelCustomer cust) {
		LinkedHashMap<String, PersistBaseFieldSet> hmFields = new LinkedHashMap<>();

		putFieldInt(hmFields, "pk|user_id", cust.getCustomerId());
		putFieldString(hmFields, "email_address", cust.getEmail());
		// Both timestamps get the current time on every call, updates included.
		putFieldDate(hmFields, "date_created", new Date());
		putFieldDate(hmFields, "date_modified", new Date());

		long idLastInsert = conn.executeSqlPrepStmtMerge("np.onp_ta_users", hmFields);
		// Only a positive returned id is copied back; zero or less leaves the caller's id as it
		// was, while a return of 42 sets the id to 42.
		if (idLastInsert > 0) {
			// Narrows the long to int.
			cust.setCustomerId((int) idLastInsert);
		}
	}

	public ModelCustomer load(int customerId) {
		ModelCustomer cust = new ModelCustomer();

		LinkedHashMap<String, PersistBaseFieldSet> hmFields = new LinkedHashMap<>();
		putFieldInt(hmFields, "pk|user_id", customerId);
		// Only user_id carries a value here; the remaining fields are given as nulls.
		putFieldString(hmFields, "email_address", null);
		putFieldDate(hmFields, "date_created", null);
		putFieldDate(hmFields, "date_modified", null);

		ResultSet rs = conn.executeSqlPrepStmtSelect("np.onp_ta_users", hmFields);
		try {
			// If several rows match, the last one wins; with none, the new model keeps its
			// defaults, and the dates are never read into it.
			while (rs.next()) {
				cust.setCustomerId(rs.getInt("user_id"));
				cust.setEmail(rs.getString("email_address"));
			}
			rs.close();
		} catch (SQLException se) {
			// On failure the error is only logged, the result set is left open, and the possibly
			// half-filled model is still returned.
			LOG.error("", se);
		}
		return cust;
	}
}
