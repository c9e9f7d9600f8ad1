/*
 * Reads the prepaid skonto percentage from the config table once, caches it in a static field and
 * formats it as a plain number string. The string getter goes through the cached getter, so a
 * database connection is opened only while nothing is cached.
 */
package com.np.ImageUploader.core.controller;

import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.model.masterdata.ModelConfigVar;
import com.np.ImageUploader.core.persistence.PersistConfigVar;
import com.renrolor.db.JdbcConnect;

import java.text.DecimalFormat;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The payment controller handles the prices and other payment aspects.
 *
 */
public class ControllerPayment
{
	private static Logger log = LogManager.getLogger();
	
	/**
	 * Null means not loaded; it stays null when no config row matches, so every later call queries
	 * again.
	 */
	private static Double skontoPrepaidPct = null;
	
	/**
	 * @return The global value of the prepaid prices skonto.
	 */
	public static Double getSkontoPrepaidPct()
	{
		if(skontoPrepaidPct == null)
		{
			log.trace("Connecting to db");
			JdbcConnect conn = NpImageUploader.createDbConnection();
			
			PersistConfigVar pcv = new PersistConfigVar(conn);
			Vector<ModelConfigVar> items = pcv.loadWhere(
				"config_name = 'ar_PM_ENV_software' AND key1 = 'discount' "
				+ "AND key2 = 'skonto_pct'", "");
			if(!items.isEmpty())
			{
				// Only the first matching row counts; a value that is not numeric makes
				// parseDouble throw and leaves the cache null.
				final ModelConfigVar configVar = items.firstElement();
				skontoPrepaidPct = Double.parseDouble(configVar.getValue());
			}
		}
		return skontoPrepaidPct;
	}
	
	/**
	 * @return Skonto as String number (not currency).
	 */
	public static String getSkontoPrepaidPctAsString()
	{
		final Double skontoPrepaidPct = getSkontoPrepaidPct();
		// With no grouping and up to ten optional decimals, 2.5 prints as "2.5" and 3.0 as "3",
		// using the default locale's decimal separator.
		DecimalFormat df = new DecimalFormat("#.##########");
		return df.format(skontoPrepaidPct);
	}
	
}
