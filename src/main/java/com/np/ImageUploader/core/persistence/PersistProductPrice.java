package com.np.ImageUploader.core.persistence;

import com.np.ImageUploader.core.model.masterdata.ModelProductPrice;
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
 * Persistenz-Mechanik für die Datenbank-Zugriffe aufs Laden und Speichern einer 
 * Bildverkaufspreis-Eigenschaft (Produktpreis) in und aus der Datenbank.<br>
 * <br>
 * 
 *
 */
public class PersistProductPrice extends PersistBase {
	
	private static Logger log = LogManager.getLogger();
	
	JdbcConnect conn;
	/**
	 * Static, so all instances share one prefix and one set of cached prices.
	 */
	private static String cachePrefix=CacheUtilities.getUniqueCachePrefix();
	CacheUtilities cache=new CacheUtilities(cachePrefix);
	
	
	/**
	 * Konstruktor
	 * 
	 * @param conn Datenbankverbindung
	 */
	public PersistProductPrice(JdbcConnect conn) {
		this.conn=conn;
	}
	
	
	
	/**
	 * Bildverkaufspreis in die Tabelle np.onp_ta_photoprices speichern.
	 * 
	 * @param model Model des Bildverkaufspreis ({@link ModelProductPrice})
	 */
	public void save(ModelProductPrice model) {
		LinkedHashMap<String, PersistBaseFieldSet> hmFields;
		hmFields=new LinkedHashMap<String, PersistBaseFieldSet>();
		// Both pk| columns form the key, so each product has one row per count_min tier.
		putFieldInt		(hmFields,"pk|photo_id",model.getProductId());
		putFieldInt		(hmFields,"pk|count_min",model.getCountMin());
		putFieldDouble	(hmFields,"price",model.getPrice());
		putFieldDouble	(hmFields,"vat_rate",model.getVatRate());
		putFieldDate	(hmFields,"date_created",new Date());
		putFieldDate	(hmFields,"date_modified",new Date());
		conn.executeSqlPrepStmtMerge("np.onp_ta_photoprices",hmFields);
		// Runs after the merge, so the next load does not return a price cached before this save.
		CacheUtilities.clear();
	}
	
	
	
	/**
	 * Bildverkaufspreis aus der Tabelle np.onp_ta_photoprices laden und ein entsprechendes Model ({@link ModelProductPrice}) zurückgeben.
	 * 
	 * @param productId Bild-id
	 * @param count Menge
	 * @return Model des Bildverkaufspreis
	 */
	public ModelProductPrice load(int productId, int count) {
		// The key holds product and requested count, e.g. "7-12"; counts 12 and 13 in the same
		// tier are cached separately.
		String cacheKey=productId+"-"+count;
		ModelProductPrice model=(ModelProductPrice) cache.get(cacheKey);
		if (model==null) {
			model=new ModelProductPrice();
	
			LinkedHashMap<String, PersistBaseFieldSet> hmFields;
			hmFields=new LinkedHashMap<String, PersistBaseFieldSet>();
			putFieldInt		(hmFields,"pk|photo_id",productId);
			// Matches tiers with count_min up to the requested count; with the descending sort
			// below, the first row is the highest such tier.
			putFieldInt		(hmFields,"pk|count_min",count,"<=");
			putFieldDouble	(hmFields,"price",null);
			putFieldDouble	(hmFields,"vat_rate",null);
			putFieldDate	(hmFields,"date_created",null);
			putFieldDate	(hmFields,"date_modified",null);
			// Example: with tiers 1, 10 and 50, a count of 12 gives the row for 10; a count below
			// the smallest tier matches none.
			ResultSet rs=conn.executeSqlPrepStmtSelect("np.onp_ta_photoprices",hmFields,"","count_min DESC");
			try {
				// Only the first row is used; no row leaves an empty, uncached model.
				if (rs.next()) {
					model.setProductId(rs.getInt("photo_id"));
					model.setCountMin(rs.getInt("count_min"));
					model.setPrice(rs.getDouble("price"));
					model.setVatRate(rs.getDouble("vat_rate"));
					
					if (model!=null)
						cache.put(cacheKey, model);
	            	
	            }
				rs.close();
			} catch(SQLException ex) {
				log.error("",ex);
			}
		}
		
		return model;
	}
	

	
	/**
	 * Bildverkaufspreis für ein Bild mit einer entsprechenden Bildanzahl für den
	 * Einkaufswarenwert. Beachtet hierbei die Bildmengenrabatte 
	 * (siehe Model {@link ModelProductPrice}). Ausgegeben wird der Preis<br>
	 * für ein Stück (Einzelpreis).<br>
	 * <br>
	 * Wurde kein Model geladen, -1.0.<br>
	 * 
	 * @param productId Bild-id
	 * @param count Anzahl an Bildern
	 * @return Preis
	 */
	public double getUnitPrice(int productId, int count) {
		
		// The float literal widens to exactly -1.0, the value returned when no price row is found.
		double price=-1.0f;
		ModelProductPrice prodprice=load(productId, count);
		// load returns an empty model if no price row matches
		if (prodprice!=null && prodprice.getProductId()==productId)
			price=prodprice.getPrice();
		
		return price;
	}
}
