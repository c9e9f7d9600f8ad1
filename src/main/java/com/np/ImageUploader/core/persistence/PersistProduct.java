/*
 * Reads and writes product rows of table np.onp_ta_photo as ModelProduct objects, caching results
 * per instance under the product id or under the where and order text. save merges a model and
 * then clears the cache; load and loadWhere look in the cache before querying. The default and
 * sub-product lookups build where clauses, run them through loadWhere and take the first row of a
 * result sorted on std. Sub-products are found via type 'B' rows of np.onp_ta_photo_rel, first
 * those linked to a specific main product and, failing that, those linked to the main product's
 * group.
 */
package com.np.ImageUploader.core.persistence;

import com.np.ImageUploader.core.model.masterdata.ModelProduct;
import com.renrolor.db.JdbcConnect;
import com.renrolor.db.PersistBase;
import com.renrolor.db.PersistBaseFieldSet;
import com.renrolor.libraries.CacheUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersistProduct extends PersistBase {

	private static Logger LOG = LogManager.getLogger();

	JdbcConnect conn;
	/**
	 * The prefix is static, so every instance's cache uses the same prefix, even though each
	 * instance builds its own CacheUtilities object.
	 */
	private static String cachePrefix = CacheUtilities.getUniqueCachePrefix();
	CacheUtilities cache = new CacheUtilities(cachePrefix);

	public PersistProduct(JdbcConnect conn) {
		this.conn = conn;
	}

	public boolean save(ModelProduct model) {
		LinkedHashMap<String, PersistBaseFieldSet> hmFields = new LinkedHashMap<>();

		putFieldInt(hmFields, "pk|photo_id", model.getProductId());
		putFieldString(hmFields, "description", model.getDescription());
		putFieldInt(hmFields, "pricegroup", model.getProductGroupId());
		putFieldString(hmFields, "product_category", model.getProductCategory());
		putFieldDouble(hmFields, "height", model.getFormatHeight());
		putFieldDouble(hmFields, "width", model.getFormatWidth());
		putFieldBoolean(hmFields, "std", model.isStd());
		putFieldBoolean(hmFields, "is_active", model.isActive());
		putFieldString(hmFields, "price_type", model.getPriceType());
		putFieldInt(hmFields, "sort_order", model.getSortOrder());
		putFieldInt(hmFields, "post_order_max_picture_length_px", model.getPostOrderMaxPictureLengthPx());
		putFieldInt(hmFields, "post_order_jpeg_compression_rate_pct", model.getPostOrderJpegCompressionRatePct());
		putFieldString(hmFields, "product_short_description", model.getShortDescription());
		putFieldDate(hmFields, "date_created", new Date());
		putFieldDate(hmFields, "date_modified", new Date());

		// Success means the merge returned a positive id; the static CacheUtilities.clear() is
		// called, not a method of this instance's cache.
		long idLastInsert = conn.executeSqlPrepStmtMerge("np.onp_ta_photo", hmFields);
		CacheUtilities.clear();
		return idLastInsert > 0;
	}

	/**
	 * Column list for reads with every value null; getFieldsSelectById then sets the key value.
	 */
	private LinkedHashMap<String, PersistBaseFieldSet> getFieldsSelect() {
		LinkedHashMap<String, PersistBaseFieldSet> hmFields = new LinkedHashMap<>();

		putFieldInt(hmFields, "pk|photo_id", null);
		putFieldString(hmFields, "description", null);
		putFieldInt(hmFields, "pricegroup", null);
		putFieldString(hmFields, "product_category", null);
		putFieldDouble(hmFields, "height", null);
		putFieldDouble(hmFields, "width", null);
		putFieldBoolean(hmFields, "std", null);
		putFieldBoolean(hmFields, "is_active", null);
		putFieldString(hmFields, "price_type", null);
		putFieldInt(hmFields, "sort_order", null);
		putFieldInt(hmFields, "post_order_max_picture_length_px", null);
		putFieldInt(hmFields, "post_order_jpeg_compression_rate_pct", null);
		putFieldString(hmFields, "product_short_description", null);
		putFieldDate(hmFields, "date_created", null);
		putFieldDate(hmFields, "date_modified", null);

		return hmFields;
	}

	/**
	 * Wraps text in single quotes after doubling backslashes and single quotes, e.g. it's becomes
	 * 'it''s' and a\b becomes 'a\\b'.
	 */
	private static String toSqlStringLiteral(final String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * loadWhere calls this with -1 rather than using the bare column list; how that key value
	 * combines with a where clause is decided inside JdbcConnect.
	 */
	private LinkedHashMap<String, PersistBaseFieldSet> getFieldsSelectById(int productId) {
		LinkedHashMap<String, PersistBaseFieldSet> hmFields = getFieldsSelect();

		putFieldInt(hmFields, "pk|photo_id", productId);

		return hmFields;
	}

	/**
	 * Dates are not copied; by JDBC rules a NULL number column reads as 0 and a NULL boolean reads
	 * as false.
	 */
	private void parseResultSet(ResultSet rs, ModelProduct model) throws SQLException {
		model.setProductId(rs.getInt("photo_id"));
		model.setDescription(rs.getString("description"));
		model.setProductGroupId(rs.getInt("pricegroup"));
		model.setProductCategory(rs.getString("product_category"));
		model.setFormatHeight(rs.getDouble("height"));
		model.setFormatWidth(rs.getDouble("width"));
		model.setStd(rs.getBoolean("std"));
		model.setActive(rs.getBoolean("is_active"));
		model.setPriceType(rs.getString("price_type"));
		model.setSortOrder(rs.getInt("sort_order"));
		model.setPostOrderMaxPictureLengthPx(rs.getInt("post_order_max_picture_length_px"));
		model.setPostOrderJpegCompressionRatePct(rs.getInt("post_order_jpeg_compression_rate_pct"));
		model.setProductShortDescription(rs.getString("product_short_description"));
	}

	/**
	 * Only a found row is cached, keyed by the int id. A missing id returns a new default
	 * ModelProduct, is not cached, and is queried again on the next call. Only the first row is
	 * read.
	 */
	public ModelProduct load(final int productId) {
		int cacheKey = productId;
		ModelProduct model = (ModelProduct) cache.get(productId);
		if (model == null) {
			model = new ModelProduct();
			LinkedHashMap<String, PersistBaseFieldSet> hmFields = getFieldsSelectById(productId);

			ResultSet rs = conn.executeSqlPrepStmtSelect("np.onp_ta_photo", hmFields);
			try {
				if (rs.next()) {
					parseResultSet(rs, model);
					if (model != null) {
						cache.put(cacheKey, model);
					}
				}
				rs.close();
			} catch (SQLException se) {
				LOG.error("", se);
			}
		}
		return model;
	}

	/**
	 * Same as the two-argument form with an empty order clause, which gives its own cache key.
	 */
	public Vector<ModelProduct> loadWhere(final String whereclause) {
		return loadWhere(whereclause, "");
	}

	/**
	 * The key joins both clauses, so identical text shares one entry; e.g. where "pricegroup = 5"
	 * and order "std DESC" give "#loadAll-8e3f#pricegroup = 5####std DESC". A finished result is
	 * cached even when empty. If the connection returns null or reading fails, the list built so
	 * far is returned uncached.
	 */
	public Vector<ModelProduct> loadWhere(final String whereclause, final String orderclause) {
		String cacheKey = "#loadAll-8e3f#" + whereclause + "####" + orderclause;
		Vector<ModelProduct> products = (Vector<ModelProduct>) cache.get(cacheKey);
		if (products == null) {
			products = new Vector<>();
			LinkedHashMap<String, PersistBaseFieldSet> hmFields = getFieldsSelectById(-1);

			ResultSet rs = null;
			try {
				rs = conn.executeSqlPrepStmtSelect("np.onp_ta_photo", hmFields, whereclause, orderclause);
				if (rs != null) {
					while (rs.next()) {
						ModelProduct product = new ModelProduct();
						parseResultSet(rs, product);
						products.add(product);
					}
					if (products != null) {
						cache.put(cacheKey, products);
					}
					rs.close();
				}
			} catch (SQLException se) {
				LOG.error("loadAll::SQL Exception", se);
			} catch (Exception se) {
				LOG.error("loadAll::General exception", se);
			}
		}
		return products;
	}

	/**
	 * E.g. group 5 with onlyActiveProducts gives "pricegroup = 5 and is_active = 1". Sorting std
	 * DESC puts standard products first, so the first row is the group's standard product when one
	 * exists; null comes back when there are no rows.
	 */
	public ModelProduct getDefaultProduct(final int productGroupId, final boolean onlyActiveProducts) {
		String whereClause = "pricegroup = " + productGroupId;

		if (onlyActiveProducts) {
			whereClause += " and is_active = 1";
		}
		Vector<ModelProduct> products = loadWhere(whereClause, "std DESC");
		ModelProduct product = null;
		if (!products.isEmpty()) {
			product = products.firstElement();
		}
		return product;
	}

	/**
	 * Any active sub-product qualifies, standard or not.
	 */
	public ModelProduct getDefaultSubProduct(final int subProductGroupId, final ModelProduct mainProduct) {
		return getSubProduct(subProductGroupId, mainProduct, false, true);
	}

	public ModelProduct getSubProduct(final int subProductGroupId, final ModelProduct mainProduct,
			final boolean onlyStd, final boolean onlyActive) {
		return getSubProductByTxt(subProductGroupId, null, mainProduct, onlyStd, onlyActive);
	}

	public ModelProduct getSubProduct(final int subProductGroupId, final int mainProductId,
			final int mainProductGroupId, final boolean onlyStd, final boolean onlyActive) {
		return getSubProductByTxt(subProductGroupId, null, mainProductId, mainProductGroupId, onlyStd, onlyActive);
	}

	/**
	 * A null main product leaves both ids at -1, which makes the next overload skip both queries
	 * and return null.
	 */
	public ModelProduct getSubProductByTxt(final int subProductGroupId, final String subProductTxt,
			final ModelProduct mainProduct, final boolean onlyStd, final boolean onlyActive) {
		int mainProductId = -1, mainProductGroupId = -1;

		if (mainProduct != null) {
			mainProductId = mainProduct.getProductId();
			mainProductGroupId = mainProduct.getProductGroupId();
		}
		return getSubProductByTxt(subProductGroupId, subProductTxt, mainProductId, mainProductGroupId, onlyStd,
				onlyActive);
	}

	/**
	 * Example: sub group 3 and main product 42 in group 7. First look for group-3 products tied by
	 * a 'B' relation to product 42; only if there are none, look for those tied to group 7 with no
	 * specific rel_photo_id. A link to the product thus wins over a link to its group, and id 0
	 * counts as valid since the test is >= 0.
	 */
	public ModelProduct getSubProductByTxt(final int subProductGroupId, final String subProductTxt,
			final int mainProductId, final int mainProductGroupId, final boolean onlyStd, final boolean onlyActive) {
		String where = "pricegroup = " + subProductGroupId;

		if (subProductTxt != null) {
			// escape backslashes and single quotes for the single-quoted SQL literal
			where += " AND description = " + toSqlStringLiteral(subProductTxt);
		}
		if (onlyActive) {
			where += " AND is_active = 1";
		}
		if (onlyStd) {
			where += " AND std = 1";
		}

		Vector<ModelProduct> prods = new Vector<>();
		if (mainProductId >= 0) {
			prods = loadWhere(
					where + " AND photo_id IN (SELECT b.photo_id FROM np.onp_ta_photo_rel b " + "LEFT JOIN "
							+ "np.onp_ta_photo c ON b.rel_photo_id = c.photo_id " + "WHERE b.type = 'B' AND (b.rel_photo_id IS NOT NULL AND c.photo_id = "
							+ mainProductId + "))",
					"std DESC");
		}

		if (prods.isEmpty() && mainProductGroupId >= 0) {
			prods = loadWhere(
					where + " AND photo_id IN (SELECT b.photo_id FROM np.onp_ta_photo_rel b " + "LEFT JOIN "
							+ "np.onp_ta_photo c ON b.rel_photo_id = c.photo_id " + "WHERE b.type = 'B' AND (b.rel_photogroup_id = "
							+ mainProductGroupId + " AND b.rel_photo_id IS NULL))",
					"std DESC");
		}

		ModelProduct prod = null;
		if (!prods.isEmpty()) {
			prod = prods.firstElement();
		}
		return prod;
	}

	/**
	 * Same two-step search as getSubProductByTxt, but it starts from a model and sorts std ASC, so
	 * non-standard rows come first. A null main product returns null without a query, and the
	 * group step runs for any group id, including negative ones.
	 */
	public ModelProduct getSubProductByMainGroup(int subProductGroupId, String subProductTxt,
			ModelProduct mainProduct, boolean onlyStd, boolean onlyActive) {
		String where = "pricegroup = " + subProductGroupId;

		if (subProductTxt != null) {
			// escape backslashes and single quotes for the single-quoted SQL literal
			where += " AND description = " + toSqlStringLiteral(subProductTxt);
		}
		if (onlyActive) {
			where += " AND is_active = 1";
		}
		if (onlyStd) {
			where += " AND std = 1";
		}

		Vector<ModelProduct> prods = new Vector<>();
		if (mainProduct != null) {
			prods = loadWhere(
					where + " AND photo_id IN (SELECT b.photo_id FROM np.onp_ta_photo_rel b " + "LEFT JOIN "
							+ "np.onp_ta_photo c ON b.rel_photo_id = c.photo_id " + "WHERE b.type = 'B' AND (b.rel_photo_id IS NOT NULL AND c.photo_id = "
							+ mainProduct.getProductId() + "))",
					"std ASC");
		}

		if (prods.isEmpty() && mainProduct != null) {
			prods = loadWhere(
					where + " AND photo_id IN (SELECT b.photo_id FROM np.onp_ta_photo_rel b " + "LEFT JOIN "
							+ "np.onp_ta_photo c ON b.rel_photo_id = c.photo_id " + "WHERE b.type = 'B' AND (b.rel_photogroup_id = "
							+ mainProduct.getProductGroupId() + " AND b.rel_photo_id IS NULL))",
					"std ASC");
		}

		ModelProduct prod = null;
		if (!prods.isEmpty()) {
			prod = prods.firstElement();
		}
		return prod;
	}
}
