/*
 * Loads and saves product-group rows of table np.onp_ta_photogroup through a JdbcConnect, mapping
 * columns to and from a ModelProductGroup. Both methods build an ordered map of column field sets
 * in the same column order, with the id under the "pk|"-prefixed name. save passes the map to a
 * merge call and then clears the cache. load first checks this object's cache, keyed by the id as
 * text. Only on a miss does it query the database, fill a fresh model from the first row and cache
 * that model.
 */
package com.np.ImageUploader.core.persistence;

import com.np.ImageUploader.core.model.masterdata.ModelProductGroup;
import com.renrolor.db.JdbcConnect;
import com.renrolor.db.PersistBase;
import com.renrolor.db.PersistBaseFieldSet;
import com.renrolor.libraries.CacheUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Persistenz-Mechanik für die Datenbank-Zugriffe aufs Laden und Speichern einer Bildgruppe (Produktgruppe) in und aus der Datenbank.<br>
 * <br>
 * 
 *
 */
public class PersistProductGroup extends PersistBase {
	
	/**
	 * Shared by all instances; SQL errors in load go here instead of being thrown to the caller.
	 */
	private static Logger log = LogManager.getLogger();
	
	JdbcConnect conn;
	/**
	 * Static, so every instance of this class uses the same prefix.
	 */
	private static String cachePrefix=CacheUtilities.getUniqueCachePrefix();
	/**
	 * Each instance has its own cache object, but all of them are built with the shared prefix.
	 */
	CacheUtilities cache=new CacheUtilities(cachePrefix);
	
	
	/**
	 * Konstruktor
	 * 
	 * @param conn Datenbankverbindung
	 */
	public PersistProductGroup(JdbcConnect conn) {
		this.conn=conn;
	}
	
	
	
	/**
	 * Bildgruppe in die Tabelle np.onp_ta_photogroup speichern.
	 * 
	 * @param model Model der Bildgruppe ({@link ModelProductGroup})
	 */
	public void save(ModelProductGroup model) {
		
		LinkedHashMap<String, PersistBaseFieldSet> hmFields;
		hmFields=new LinkedHashMap<String, PersistBaseFieldSet>();
		// Each field is stored with the model's current value, so the merge writes the whole row,
		// not only changed columns.
		putFieldInt		(hmFields,"pk|photogroup_id",		model.getProductGroupId());
		putFieldString	(hmFields,"photogroup_name",		model.getProductGroupName());
		putFieldBoolean	(hmFields,"is_main_photogroup",		model.isMainProductGroup());
		putFieldInt		(hmFields,"free_postage_border",	model.getFreePostageBorder());
		putFieldBoolean	(hmFields,"show_icc_option",		model.isShowIccOption());
		putFieldBoolean	(hmFields,"show_single_invoice_pos",	model.isShowSingleInvoicePos());
		putFieldInt		(hmFields,"border_trimming_mm",		model.getBorderTrimmingMm());
		putFieldDouble	(hmFields,"border_trimming_pct",	model.getBorderTrimmingPct());
		putFieldDouble	(hmFields,"postage_costs",			model.getPostageCosts());
		putFieldDouble	(hmFields,"postage_costs_abroad",	model.getPostageCostsAbroad());
		// Each save sets date_created and date_modified to the current time, as two separate Date
		// objects.
		putFieldDate	(hmFields,"date_created",			new Date());
		putFieldDate	(hmFields,"date_modified",			new Date());
		conn.executeSqlPrepStmtMerge("np.onp_ta_photogroup",hmFields);
		// Called statically on CacheUtilities, not on this instance's cache, and only after the
		// merge has run.
		CacheUtilities.clear();
	}
	
	
	
	/**
	 * Bildgruppe aus der Tabelle np.onp_ta_photogroup laden und ein entsprechendes Model ({@link ModelProductGroup}) zurückgeben.
	 * 
	 * @param id Bildgruppen-id
	 * @return Model der Bildgruppe
	 */
	public ModelProductGroup load(int id) {
		// For example, id 42 gives the key "42".
		String cacheKey=""+id;
		ModelProductGroup model=(ModelProductGroup) cache.get(cacheKey);
		if (model==null) {
			// On a cache miss this empty model is returned as it stands if no row matches, and it
			// is not cached, so the next call for that id queries again.
			model=new ModelProductGroup();
			
			LinkedHashMap<String, PersistBaseFieldSet> hmFields;
			hmFields=new LinkedHashMap<String, PersistBaseFieldSet>();
			// Only the id carries a value; every other column is listed with null.
			putFieldInt		(hmFields,"pk|photogroup_id",		id);
			putFieldString	(hmFields,"photogroup_name",		null);
			putFieldBoolean	(hmFields,"is_main_photogroup",		null);
			putFieldInt		(hmFields,"free_postage_border",	null);
			putFieldBoolean	(hmFields,"show_icc_option",		null);
			putFieldBoolean	(hmFields,"show_single_invoice_pos",null);
			putFieldInt		(hmFields,"border_trimming_mm",		null);
			putFieldDouble	(hmFields,"border_trimming_pct",	null);
			putFieldDouble	(hmFields,"postage_costs",			null);
			putFieldDouble	(hmFields,"postage_costs_abroad",	null);
			putFieldDate	(hmFields,"date_created",			null);
			putFieldDate	(hmFields,"date_modified",			null);
			ResultSet rs=conn.executeSqlPrepStmtSelect("np.onp_ta_photogroup",hmFields);
			try {
				// Only the first row is read, even if the query returns more.
				if (rs.next()) {
					// JDBC getInt, getBoolean and getDouble return 0 or false for SQL NULL, so
					// null columns arrive in the model as those defaults.
					model.setProductGroupId			(rs.getInt		("photogroup_id"));
					model.setProductGroupName		(rs.getString	("photogroup_name"));
					model.setMainProductGroup		(rs.getBoolean	("is_main_photogroup"));
					model.setFreePostageBorder		(rs.getInt		("free_postage_border"));
					model.setShowIccOption			(rs.getBoolean	("show_icc_option"));
					model.setShowSingleInvoicePos	(rs.getBoolean	("show_single_invoice_pos"));
					model.setBorderTrimmingMm		(rs.getInt		("border_trimming_mm"));
					model.setBorderTrimmingPct		(rs.getDouble	("border_trimming_pct"));
					model.setPostageCosts			(rs.getDouble	("postage_costs"));
					model.setPostageCostsAbroad		(rs.getDouble	("postage_costs_abroad"));
					
					if (model!=null)
						cache.put(cacheKey, model);
                }
				rs.close();
			} catch(SQLException ex) {
				// On an exception the model may be partly filled; it is returned but not cached,
				// because the put comes after the setters.
				log.error("",ex);
			}
		}
		
		return model;
	}
	
}
