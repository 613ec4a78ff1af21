/*
 * Base of the app tests: each runs under Robolectric, and before each one the backend is started
 * once or reset to the same seed data. sql() reads and changes that data directly.
 */
package com.rendalin;

import backend.Backend;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tests run against the backend stand-in in this JVM, with fresh seed data for every test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public abstract class BackendTest {
	protected static Backend backend;

	@Before
	public void freshData() throws Exception {
		if (backend == null)
			backend = Backend.start();
		else
			backend.reset();
	}

	/** Runs the statement; a query gives its rows (columns joined by "|", rows by "\n"), null for none or a lone NULL. */
	protected static String sql(String query) throws Exception {
		String s = null;
		int n = 0;
		try (Connection c = backend.connexion(); Statement st = c.createStatement()) {
			// n counts cells. The first is taken as is, later ones are joined with "|" inside a
			// row and with "\n" at a row's first column, so rows (1,a),(2,b) give "1|a\n2|b".
			// Statements with no result set and queries with no rows leave null.
			if (st.execute(query))
				for (ResultSet r = st.getResultSet(); r.next();)
					for (int i = 1; i <= r.getMetaData().getColumnCount(); i++)
						s = n++ == 0 ? r.getString(i) : s + (i > 1 ? "|" : "\n") + r.getString(i);
		}
		return s;
	}
}
