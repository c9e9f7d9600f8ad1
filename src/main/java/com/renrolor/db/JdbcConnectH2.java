/*
 * Opens or creates a file-based H2 database and returns a ready JdbcConnect, building the full
 * schema the first time. initDb is the entry point: it checks for the database file, connects
 * through the H2 driver, runs setupSchemaInitially only when no file existed, then proves the
 * schema with checkSchemaSetup. If setup fails it closes the connection and deletes the file, so
 * the next start runs setup again. If the check fails it only closes. All methods are static and
 * share only the class logger.
 */
package com.renrolor.db;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JdbcConnectH2 {

  private static Logger log = LogManager.getLogger();

  /**
   * Runs against a fresh database only, since each CREATE TABLE lacks IF NOT EXISTS and would fail
   * on a second run. The statement order matters: onp_ta_photogroup must exist before
   * onp_ta_photo, whose foreign key references it.
   */
  public static void setupSchemaInitially(JdbcConnect jdbcConnect, String jdbcFolder) throws SQLException {
    log.info("Setting up DB schema initially");
    jdbcConnect.executeQuery("CREATE SCHEMA IF NOT EXISTS np;");
    jdbcConnect.executeQuery("CREATE USER IF NOT EXISTS secondadmin PASSWORD '<SECOND_ADMIN_PASSWORD>' ADMIN;");
    // Commits the schema and user before the table statements, so a later failure leaves these two
    // in place.
    jdbcConnect.commit();

    jdbcConnect.executeQuery("CREATE SCHEMA IF NOT EXISTS np;");
    // Makes np the default schema, so unqualified names such as onp_ta_photogroup in the photo
    // foreign key resolve to np.
    jdbcConnect.executeQuery("SET SCHEMA np;");

    jdbcConnect.executeQuery("""
CREATE TABLE np.onp_ta_users (
  user_id  IDENTITY NOT NULL PRIMARY KEY,
  email_address VARCHAR(160),
  date_created  TIMESTAMP,
  date_modified TIMESTAMP
);""");

    jdbcConnect.executeQuery("""
CREATE TABLE np.onp_ta_photogroup (
  photogroup_id INT NOT NULL,
  photogroup_name VARCHAR(32) NOT NULL,
  free_postage_border INT NOT NULL DEFAULT 9999999,
  is_main_photogroup INT NOT NULL DEFAULT 0,
  show_border_detailpage INT NOT NULL DEFAULT 0,
  has_border INT NOT NULL DEFAULT 0,
  process_uploaded_pics INT NOT NULL DEFAULT 1,
  has_oberflaeche INT NOT NULL DEFAULT 0,
  thumb_cut_type VARCHAR(40) NOT NULL DEFAULT 'two_lines',
  thumb_cut_margin_type VARCHAR(40) NOT NULL DEFAULT 'red_line',
  thumb_2nd_border_type VARCHAR(40) NOT NULL DEFAULT 'red_line',
  cut_disable_top_bottom INT NOT NULL DEFAULT 0,
  cut_disable_left_right INT NOT NULL DEFAULT 0,
  cut_optimization INT NOT NULL DEFAULT 1,
  thumb_gray_value INT NOT NULL DEFAULT 100,
  show_color_profile INT NOT NULL DEFAULT 0,
  activate_dsc_option INT NOT NULL DEFAULT 1,
  show_andruck_option INT NOT NULL DEFAULT 0,
  show_icc_option INT NOT NULL DEFAULT 0,
  show_single_upl_conf INT NOT NULL DEFAULT 0,
  show_single_invoice_pos INT NOT NULL DEFAULT 0,
  delivery_time_in_days INT DEFAULT NULL,
  thumb_foreground_picture VARCHAR(255) DEFAULT NULL,
  thumb_foreground_position_mode VARCHAR(40) NOT NULL DEFAULT 'format_filling',
  use_shopping_cart_mode INT NOT NULL DEFAULT 0,
  use_picture_pool INT NOT NULL DEFAULT 0,
  preselect_pic_file VARCHAR(255) DEFAULT NULL,
  use_border_mirroring INT DEFAULT NULL,
  uplconf_show_individual INT DEFAULT NULL,
  uplconf_show_rahmen INT DEFAULT NULL,
  uplconf_format_digits INT NOT NULL DEFAULT 1,
  border_trimming_mm INT DEFAULT NULL,
  border_trimming_mm_for_ppt INT DEFAULT NULL,
  border_trimming_pct decimal(5,2) DEFAULT NULL,
  is_calendar INT NOT NULL DEFAULT 0,
  round_price int DEFAULT NULL ,
  format_filtered_site int NOT NULL DEFAULT 0,
  postage_costs DECIMAL(8,2) DEFAULT NULL ,
  postage_costs_abroad DECIMAL(8,2) DEFAULT NULL ,
  date_created TIMESTAMP,
  date_modified TIMESTAMP,
  PRIMARY KEY (photogroup_id)
);""");

    jdbcConnect.executeQuery("""
CREATE TABLE np.onp_ta_photo (
  photo_id int NOT NULL,
  description varchar(150) NOT NULL,
  product_category varchar(48) DEFAULT NULL ,
  product_series_id int DEFAULT NULL,
  height decimal(10,2) NOT NULL DEFAULT 0.0,
  width decimal(10,2) NOT NULL DEFAULT 0.0,
  shiny int NOT NULL DEFAULT 0,
  digital int NOT NULL DEFAULT 0,
  std int NOT NULL DEFAULT 0,
  pricegroup int NOT NULL DEFAULT 0,
  price_type char(1) NOT NULL DEFAULT 'F' ,
  product_file_preview varchar(255) DEFAULT NULL ,
  product_file_thumb_creation varchar(255) DEFAULT NULL ,
  product_colour_hex varchar(6) DEFAULT NULL ,
  product_short_description varchar(255) DEFAULT NULL ,
  is_active int NOT NULL DEFAULT 1,
  is_standard_product int NOT NULL DEFAULT 0 ,
  is_individual_product int NOT NULL DEFAULT 0 ,
  sort_order int DEFAULT NULL ,
  post_order_max_picture_length_px int DEFAULT NULL ,
  post_order_jpeg_compression_rate_pct int NOT NULL DEFAULT 100 ,
  thumb_mask_fg_pic varchar(255) DEFAULT NULL ,
  thumb_mask_mainpic_x1 double DEFAULT NULL ,
  thumb_mask_mainpic_y1 double DEFAULT NULL ,
  thumb_mask_mainpic_x2 double DEFAULT NULL ,
  thumb_mask_mainpic_y2 double DEFAULT NULL ,
  design_mask_fg_pic varchar(255) DEFAULT NULL ,
  design_mask_mainpic_x1 double DEFAULT NULL ,
  design_mask_mainpic_y1 double DEFAULT NULL ,
  design_mask_mainpic_x2 double DEFAULT NULL ,
  design_mask_mainpic_y2 double DEFAULT NULL ,
    date_created TIMESTAMP,
    date_modified TIMESTAMP,
  PRIMARY KEY (photo_id),
--  CONSTRAINT fk_onp_ta_photo_1 FOREIGN KEY (product_series_id) REFERENCES onp_ta_product_series(product_series_id)
  CONSTRAINT fk_onp_ta_photo_1 FOREIGN KEY (pricegroup) REFERENCES onp_ta_photogroup(photogroup_id)
);""");
    // These indexes cover the pricegroup foreign key and the product series and std columns.
    jdbcConnect.executeQuery("CREATE INDEX idx_onp_ta_photo_pricegr ON np.onp_ta_photo (pricegroup);");
    jdbcConnect.executeQuery("CREATE INDEX idx_onp_ta_photo_ps ON np.onp_ta_photo (product_series_id);");
    jdbcConnect.executeQuery("CREATE INDEX idx_onp_ta_photo_std ON np.onp_ta_photo (std);");

    // The key (photo_id, count_min) allows one price row per product and minimum quantity. For
    // example, rows with count_min 0 and 10 give two price tiers for one photo.
    jdbcConnect.executeQuery("""
CREATE TABLE np.onp_ta_photoprices (
  photo_id int NOT NULL DEFAULT 0,
  price_id int NOT NULL DEFAULT 0,
  count_min int NOT NULL DEFAULT 0,
  price decimal(9,4) NOT NULL DEFAULT 0.0,
  date_created TIMESTAMP,
  date_modified TIMESTAMP,
  PRIMARY KEY (photo_id,count_min)
);""");

    jdbcConnect.executeQuery("""
CREATE TABLE np.onp_ta_photo_rel (
  photo_id int NOT NULL,
  type char(1) NOT NULL,
  rel_photogroup_id int DEFAULT NULL,
  rel_photo_id int DEFAULT NULL,
  date_created TIMESTAMP,
  date_modified TIMESTAMP
);""");

    jdbcConnect.executeQuery("""
CREATE TABLE np.onp_ta_config_var (
  config_var_id int NOT NULL,
  config_type varchar(10) NOT NULL,
  config_name varchar(64) NOT NULL,
  key1 varchar(64) DEFAULT NULL,
  key2 varchar(64) DEFAULT NULL,
  valuee varchar(128) NOT NULL,
  value_php_evaluate varchar(10) NOT NULL,
  description varchar(128) DEFAULT NULL,
  date_created TIMESTAMP,
  date_modified TIMESTAMP,
  PRIMARY KEY (config_var_id)
);""");
    // These three unique indexes stop duplicate relations. The first two pair a related group or a
    // related photo with type and photo_id, and the third covers all four columns together.
    jdbcConnect.executeQuery("CREATE UNIQUE INDEX idx_onp_ta_photo_rel1 ON np.onp_ta_photo_rel (rel_photogroup_id, type, photo_id);");
    jdbcConnect.executeQuery("CREATE UNIQUE INDEX idx_onp_ta_photo_rel2 ON np.onp_ta_photo_rel (rel_photo_id, type, photo_id);");
    jdbcConnect.executeQuery("CREATE UNIQUE INDEX idx_onp_ta_photo_rel3 ON np.onp_ta_photo_rel (photo_id, type, rel_photogroup_id, rel_photo_id);");


    jdbcConnect.executeQuery("""
CREATE TABLE np.onp_ta_keyvalue_storage (
  keycode varchar(128) NOT NULL,
  `value` varchar(1500) DEFAULT NULL,
  date_created TIMESTAMP,
  date_modified TIMESTAMP,
  PRIMARY KEY (keycode)
);""");
    // Adds vat_rate through a separate ALTER, so the column comes last in onp_ta_photoprices.
    jdbcConnect.executeQuery("ALTER TABLE np.onp_ta_photoprices ADD COLUMN vat_rate decimal(9,4);");
    jdbcConnect.commit();
  }

  /**
   * Queries onp_ta_users and only logs the row count at trace level. Its real check is that the
   * query throws SQLException when the schema or table is absent.
   */
  public static void checkSchemaSetup(JdbcConnect jdbcConnect, String jdbcFolder) throws SQLException {
    try (ResultSet rs = jdbcConnect.executeSelect("SELECT COUNT(*) AS cnt FROM np.onp_ta_users;")) {
      while (rs.next()) {
        int mycnt = rs.getInt("cnt");
        log.trace("Count = " + mycnt);
      }
    }
  }

  /**
   * Deletes only the "<path>.mv.db" file. A failed delete is logged and not rethrown, so callers
   * go on as if it had succeeded.
   */
  public static void removeDbFiles(String folder) {
    try {
      Files.deleteIfExists(new File(folder + ".mv.db").toPath());
    } catch (IOException e) {
      log.error("ERROR: Cannot delete db file", e);
    }
  }

  // H2 stores the database in "<path>.mv.db"
  public static boolean dbFilesFound(String jdbcFolder) {
    return new File(jdbcFolder + ".mv.db").exists();
  }

  /**
   * The returned connection is open and committed. The caller owns it and should release it with
   * shutdownDb.
   */
  public static JdbcConnect initDb(String dbMode, String bootPwd, String jdbcFolder, String dbName, String user, String password) throws Exception {
    // Converts backslashes to forward slashes so a Windows path like "C:\\data\\np" becomes
    // "C:/data/np" in the H2 URL and in the file checks.
    jdbcFolder = jdbcFolder.replace("\\", "/");

    JdbcConnect conn = new JdbcConnect();
    String driver = "org.h2.Driver";
    conn.setDbMode(dbMode);

    // Must be decided before connecting, since an H2 file URL creates the database file when none
    // exists. After connect, dbFilesFound would always report true.
    boolean initialSetup = !dbFilesFound(jdbcFolder);

    try {
      // Loads the H2 driver class. A missing driver is logged and rethrown as
      // ClassNotFoundException.
      Class.forName(driver);
      String connString = "jdbc:h2:file:" + jdbcFolder;
      log.trace("Connection string = " + connString);
      conn.connect(connString, user, password);
    } catch (ClassNotFoundException ex) {
      log.error("Jdbc driver " + driver + " wasn't found: " + ex.getMessage(), ex);
      throw ex;
    } catch (SQLException ex) {
      log.error("SQL Exception: " + ex.getMessage(), ex);
      throw ex;
    }

    try {
      if (initialSetup) {
        setupSchemaInitially(conn, jdbcFolder);
      }
    } catch (SQLException ex) {
      // Closing first releases the database file, and removing it means dbFilesFound returns false
      // next time, so setup is retried instead of skipped.
      log.error("Cannot setup db schema files initially", ex);
      shutdownDb(conn);
      removeDbFiles(jdbcFolder);
      throw ex;
    }

    // Runs on every start, new or existing database. A failure closes the connection but keeps the
    // files, since they may hold data.
    try {
      checkSchemaSetup(conn, jdbcFolder);
    } catch (Exception ex) {
      log.error("Error when checking schema setup", ex);
      shutdownDb(conn);
      throw ex;
    }

    log.info("Connected to database via mode '" + conn.getFramework() + "'");

    // Commits any work still pending from the schema check before the connection is handed to the
    // caller.
    conn.commit();
    return conn;
  }

  /**
   * Closes the given connection. initDb calls it on its failure paths.
   */
  public static void shutdownDb(JdbcConnect jdbcConnect) {

    jdbcConnect.close();
  }




}
