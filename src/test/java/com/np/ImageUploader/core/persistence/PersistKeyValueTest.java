package com.np.ImageUploader.core.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.np.ImageUploader.core.model.other.ModelKeyValue;
import com.renrolor.db.JdbcConnect;
import com.renrolor.db.JdbcConnectH2;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings (licence, login e-mail, proxy, dark mode, price-list MD5) are
 * kept in the key-value table of the schema that initDb sets up.
 */
public class PersistKeyValueTest {

	@TempDir
	File tmp;

	@Test
	public void settingIsSavedAndLoadedAgain() throws Exception {
		String folder = new File(tmp, "h2/npappdb").getPath();
		JdbcConnect conn = JdbcConnectH2.initDb("embedded", "", folder, "npappdb", "adm", "pwd");
		PersistKeyValue pkv = new PersistKeyValue(conn);
		assertNull(pkv.load("license_agreed").getValue());

		pkv.save(new ModelKeyValue("license_agreed", "yes"));
		pkv.save(new ModelKeyValue("license_agreed", "no"));
		conn.commit();
		JdbcConnectH2.shutdownDb(conn);

		// the schema is set up once; a second start opens the same data
		conn = JdbcConnectH2.initDb("embedded", "", folder, "npappdb", "adm", "pwd");
		assertEquals("no", new PersistKeyValue(conn).load("license_agreed").getValue());
		JdbcConnectH2.shutdownDb(conn);
	}

}
