package com.np.ImageUploader.core.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.model.other.ModelKeyValue;
import com.renrolor.db.JdbcConnect;
import com.renrolor.db.JdbcConnectH2;
import com.renrolor.db.PersistBaseFieldSet;

import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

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
		// Each test gets its own temp folder, so the database starts empty.
		String folder = new File(tmp, "h2/npappdb").getPath();
		JdbcConnect conn = JdbcConnectH2.initDb("embedded", "", folder, "npappdb", "adm", "pwd");
		PersistKeyValue pkv = new PersistKeyValue(conn);
		// A missing key loads an object whose value is null, not null itself.
		assertNull(pkv.load("license_agreed").getValue());

		pkv.save(new ModelKeyValue("license_agreed", "yes"));
		// The second save overwrites the first under the same key.
		pkv.save(new ModelKeyValue("license_agreed", "no"));
		// The commit comes before the shutdown so that the value is there on the second start.
		conn.commit();
		JdbcConnectH2.shutdownDb(conn);

		// the schema is set up once; a second start opens the same data
		conn = JdbcConnectH2.initDb("embedded", "", folder, "npappdb", "adm", "pwd");
		assertEquals("no", new PersistKeyValue(conn).load("license_agreed").getValue());
		JdbcConnectH2.shutdownDb(conn);

		// a database whose files are removed (as after a failed set-up) is set up anew
		JdbcConnectH2.removeDbFiles(folder);
		assertFalse(JdbcConnectH2.dbFilesFound(folder));
		conn = JdbcConnectH2.initDb("embedded", "", folder, "npappdb", "adm", "pwd");
		// After the files are removed, the key is unknown again: the loaded object has no keycode.
		assertNull(new PersistKeyValue(conn).load("license_agreed").getKeycode());
		JdbcConnectH2.shutdownDb(conn);
	}

	@Test
	public void mergeClosesItsStatementsAndWritesAColumnWithoutFieldSetAsNull() throws Exception {
		String folder = new File(tmp, "h2/npappdb").getPath();
		JdbcConnect conn = JdbcConnectH2.initDb("embedded", "", folder, "npappdb", "adm", "pwd");
		Connection real = conn.conn;
		List<Statement> made = new ArrayList<>();
		// The proxy passes every call to the real connection and records each Statement it hands
		// out, so the test can check later that each one is closed.
		conn.conn = (Connection)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
				(p, m, a) -> {
					Object r = m.invoke(real, a);
					if (r instanceof Statement)
						made.add((Statement)r);
					return r;
				});
		PersistKeyValue pkv = new PersistKeyValue(conn);
		pkv.save(new ModelKeyValue("dark_mode", "1"));
		pkv.save(new ModelKeyValue("dark_mode", "0"));
		conn.executeQuery("DELETE FROM np.onp_ta_keyvalue_storage WHERE keycode = 'dark_mode'");
		// Two saves and one delete open four statements in all, and every one must be closed
		// afterwards.
		assertEquals(4, made.size());
		for (Statement s : made)
			assertTrue(s.isClosed());

		// the merge allows a column without field set: it is written as NULL
		LinkedHashMap<String, PersistBaseFieldSet> hmFields = new LinkedHashMap<>();
		hmFields.put("pk|keycode", new PersistBaseFieldSet("proxy_user", "String", "="));
		// The value column gets no field set here.
		hmFields.put("`value`", null);
		conn.executeSqlPrepStmtMerge("np.onp_ta_keyvalue_storage", hmFields);
		assertEquals("proxy_user", pkv.load("proxy_user").getKeycode());
		assertNull(pkv.load("proxy_user").getValue());
		JdbcConnectH2.shutdownDb(conn);
	}

}
