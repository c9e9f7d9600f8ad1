/*
 * Stores and fetches string values by keycode in the np.onp_ta_keyvalue_storage table through the
 * JdbcConnect given at construction. Both methods build the same ordered field map, with keycode
 * under the name "pk|keycode". save merges one row and stamps it with the current time. load
 * returns a model filled from the first matching row, or an empty model when nothing matches.
 */
package com.np.ImageUploader.core.persistence;

import com.np.ImageUploader.core.model.other.ModelKeyValue;
import com.renrolor.db.JdbcConnect;
import com.renrolor.db.PersistBase;
import com.renrolor.db.PersistBaseFieldSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersistKeyValue extends PersistBase {

	private static Logger LOG = LogManager.getLogger();
	JdbcConnect conn;

	public PersistKeyValue(JdbcConnect conn) {
		this.conn = conn;
	}

	public void save(ModelKeyValue model) {
		LinkedHashMap<String, PersistBaseFieldSet> hmFields = new LinkedHashMap<>();

		// A null value is stored as an empty string; any other value, including "", passes through
		// unchanged.
		String value = model.getValue() != null && !"".equals(model.getValue()) ? model.getValue() : "";

		putFieldString(hmFields, "pk|keycode", model.getKeycode());
		// The column name is written with backticks here but read back as plain "value" in load.
		putFieldString(hmFields, "`value`", value);
		putFieldDate(hmFields, "date_created", new Date());
		putFieldDate(hmFields, "date_modified", new Date());

		// Unlike the customer save, the merge's returned id is discarded, since the key is the
		// keycode string itself.
		conn.executeSqlPrepStmtMerge("np.onp_ta_keyvalue_storage", hmFields);
	}

	public ModelKeyValue load(String keycode) {
		ModelKeyValue model = new ModelKeyValue();

		LinkedHashMap<String, PersistBaseFieldSet> hmFields = new LinkedHashMap<>();

		putFieldString(hmFields, "pk|keycode", keycode);
		putFieldString(hmFields, "`value`", null);
		putFieldDate(hmFields, "date_created", null);
		putFieldDate(hmFields, "date_modified", null);

		ResultSet rs = conn.executeSqlPrepStmtSelect("np.onp_ta_keyvalue_storage", hmFields);
		try {
			// A null result set skips reading entirely, so the caller gets a model with no keycode
			// or value set.
			if ((rs != null)) {
				// Only the first matching row is read, even if more exist.
				if (rs.next()) {
					model.setKeycode(rs.getString("keycode"));
					model.setValue(rs.getString("value"));
				}
				rs.close();
			}
		} catch (SQLException se) {
			// On failure the error is only logged and the model, possibly half-filled, is still
			// returned.
			LOG.error("", se);
		}
		return model;
	}
}
