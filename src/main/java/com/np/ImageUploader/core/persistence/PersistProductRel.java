package com.np.ImageUploader.core.persistence;

import com.np.ImageUploader.core.model.masterdata.ModelProductRel;
import com.renrolor.db.JdbcConnect;
import com.renrolor.db.PersistBase;
import com.renrolor.db.PersistBaseFieldSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Persistenz-Mechanik für die Datenbank-Zugriffe auf das Laden und Speichern einer 
 * Bilder-Abhängigkeiten (Produkte-Abhängigkeiten) in und aus der Datenbank.<br>
 * <br>
 * 
 *
 */
public class PersistProductRel extends PersistBase {
	
	private static Logger log = LogManager.getLogger();
	
	JdbcConnect conn;
	
	
	/**
	 * Konstruktor
	 * 
	 * @param conn Datenbankverbindung
	 */
	public PersistProductRel(JdbcConnect conn) {
		this.conn=conn;
	}
	
	
	
	/**
	 * Bilder-Abhängigkeiten (Produkt-Abhängigkeiten) in die Tabelle np.onp_ta_photo_rel speichern.
	 * 
	 * @param model Model der Bilder-Abhängigkeiten ({@link ModelProductRel})
	 */
	public void save(ModelProductRel model) {
				
		LinkedHashMap<String, PersistBaseFieldSet> 	hmFields;
		hmFields=new LinkedHashMap<String, PersistBaseFieldSet>();
		putFieldInt		(hmFields,"pk|photo_id",model.getProductId());
		putFieldString	(hmFields,"type",model.getType());
		// -9 stands for "no relation" in the model and is written as SQL NULL; load maps NULL back
		// to -9.
		putFieldInt		(hmFields,"rel_photogroup_id",model.getRelProductGroupId()==-9?null:model.getRelProductGroupId());
		putFieldInt		(hmFields,"rel_photo_id",model.getRelProductId()==-9?null:model.getRelProductId());
		putFieldDate	(hmFields,"date_created",new Date());
		putFieldDate	(hmFields,"date_modified",new Date());
		// There is no cache here, so save clears nothing and load always reads the table.
		conn.executeSqlPrepStmtMerge("np.onp_ta_photo_rel",hmFields);
	}
	
	
	
	/**
	 * Bilder-Abhängigkeiten (Produkt-Abhängigkeiten) aus der Tabelle np.onp_ta_photo_rel
	 * laden und ein entsprechendes Model ({@link ModelProductRel}) zurückgeben.
	 * 
	 * @param productId Bild-id
	 * @return Model der Bilder-Abhängigkeiten
	 */
	public ModelProductRel load(int productId) {
		ModelProductRel model=new ModelProductRel();
		
		LinkedHashMap<String, PersistBaseFieldSet> 	hmFields;
		hmFields=new LinkedHashMap<String, PersistBaseFieldSet>();
		putFieldInt		(hmFields,"pk|photo_id",productId);
		putFieldString	(hmFields,"type",null);
		putFieldInt		(hmFields,"rel_photogroup_id",null);
		putFieldInt		(hmFields,"rel_photo_id",null);
		putFieldDate	(hmFields,"date_created",null);
		putFieldDate	(hmFields,"date_modified",null);
		ResultSet rs=conn.executeSqlPrepStmtSelect("np.onp_ta_photo_rel",hmFields);
		try {
			// Every matching row overwrites the same model, so with several rows it holds the last
			// one read; no row returns an empty model.
			while (rs.next()) {
				model.setProductId(rs.getInt("photo_id"));
				model.setType(rs.getString("type"));
				// getObject checks for NULL first, because getInt would return 0 and turn a
				// missing relation into id 0.
				model.setRelProductGroupId(rs.getObject("rel_photogroup_id")==null?-9:rs.getInt("rel_photogroup_id"));
				model.setRelProductId(rs.getObject("rel_photo_id")==null?-9:rs.getInt("rel_photo_id"));
            }
			rs.close();
		} catch(SQLException ex) {
			log.error("",ex);
		}
		
		return model;
	}
	
}
