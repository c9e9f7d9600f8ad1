/*
 * Moves configuration-variable rows of table np.onp_ta_config_var to and from ModelConfigVar
 * objects through the injected JdbcConnect. save fills a column-to-value field map from a model
 * and hands it to the connection's merge call. load and loadWhere start from the column list in
 * getFieldsSelect, run a select and copy each row into a model with parseResultSet. SQL errors
 * while reading are logged, not thrown, so callers get back a default model or a possibly shorter
 * list.
 */
package com.np.ImageUploader.core.persistence;

import com.np.ImageUploader.core.model.masterdata.ModelConfigVar;
import com.renrolor.db.JdbcConnect;
import com.renrolor.db.PersistBase;
import com.renrolor.db.PersistBaseFieldSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersistConfigVar extends PersistBase {
	private static Logger LOG = LogManager.getLogger();

	JdbcConnect conn;

	public PersistConfigVar(JdbcConnect conn) {
		this.conn = conn;
	}

	/**
	 * Column list for both reads; the key "pk|config_var_id" carries a pk| prefix, while
	 * parseResultSet reads the bare column name config_var_id.
	 */
	private LinkedHashMap<String, PersistBaseFieldSet> getFieldsSelect() {
		LinkedHashMap<String, PersistBaseFieldSet> hmFields = new LinkedHashMap<>();
		putFieldInt(hmFields, "pk|config_var_id", 0);
		putFieldString(hmFields, "config_type", "");
		putFieldString(hmFields, "config_name", "");
		putFieldString(hmFields, "key1", "");
		putFieldString(hmFields, "key2", "");
		putFieldString(hmFields, "valuee", "");
		putFieldString(hmFields, "value_php_evaluate", "");
		putFieldDate(hmFields, "date_created", null);
		putFieldDate(hmFields, "date_modified", null);
		return hmFields;
	}

	public void save(ModelConfigVar model) {
		LinkedHashMap<String, PersistBaseFieldSet> hmFields = new LinkedHashMap<>();

		putFieldInt(hmFields, "pk|config_var_id", model.getConfigVarId());
		putFieldString(hmFields, "config_type", model.getConfigType());
		putFieldString(hmFields, "config_name", model.getConfigName());
		// Empty key1, key2, value and value_php_evaluate are stored as null; each of these getters
		// must return non-null here, since isEmpty on null throws NullPointerException.
		putFieldString(hmFields, "key1", model.getKey1().isEmpty() ? null : model.getKey1());
		putFieldString(hmFields, "key2", model.getKey2().isEmpty() ? null : model.getKey2());
		putFieldString(hmFields, "valuee", model.getValue().isEmpty() ? null : model.getValue());
		putFieldString(hmFields, "value_php_evaluate",
				model.getValuePhpEvaluate().isEmpty() ? null : model.getValuePhpEvaluate());
		// Both timestamps get the current time on every save.
		putFieldDate(hmFields, "date_created", new Date());
		putFieldDate(hmFields, "date_modified", new Date());

		conn.executeSqlPrepStmtMerge("np.onp_ta_config_var", hmFields);
	}

	/**
	 * Each matching row overwrites the same model, so with several rows the last one wins; with
	 * none, a fresh default ModelConfigVar is returned.
	 */
	public ModelConfigVar load(int config_var_id) {
		ModelConfigVar model = new ModelConfigVar();

		LinkedHashMap<String, PersistBaseFieldSet> hmFields = getFieldsSelect();
		putFieldInt(hmFields, "pk|config_var_id", config_var_id);
		ResultSet rs = conn.executeSqlPrepStmtSelect("np.onp_ta_config_var", hmFields);
		try {
			while (rs.next()) {
				parseResultSet(rs, model);
			}
			rs.close();
		} catch (SQLException se) {
			LOG.error("", se);
		}
		return model;
	}

	/**
	 * Both clauses are handed as-is to the connection; each row becomes a new model, added in
	 * result order.
	 */
	public Vector<ModelConfigVar> loadWhere(final String whereclause, final String orderclause) {
		Vector<ModelConfigVar> items = new Vector<>();
		LinkedHashMap<String, PersistBaseFieldSet> hmFields = getFieldsSelect();

		ResultSet rs = null;
		try {
			rs = conn.executeSqlPrepStmtSelect("np.onp_ta_config_var ", hmFields, whereclause, orderclause);

			if (rs != null) {
				ModelConfigVar item = null;
				while (rs.next()) {
					item = new ModelConfigVar();
					parseResultSet(rs, item);
					items.add(item);
				}
				rs.close();
			}
		} catch (SQLException se) {
			LOG.error("loadAll::SQL Exception", se);
		} catch (Exception se) {
			LOG.error("loadAll::General exception", se);
		}
		return items;
	}

	/**
	 * The two date columns are selected but not copied into the model.
	 */
	private void parseResultSet(ResultSet rs, ModelConfigVar model) throws SQLException {
		model.setConfigVarId(rs.getInt("config_var_id"));
		model.setConfigType(rs.getString("config_type"));
		model.setConfigName(rs.getString("config_name"));
		model.setKey1(rs.getString("key1"));
		model.setKey2(rs.getString("key2"));
		model.setValue(rs.getString("valuee"));
		model.setValuePhpEvaluate(rs.getString("value_php_evaluate"));
	}
}
