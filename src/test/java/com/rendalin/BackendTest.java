package com.rendalin;

import backend.Backend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs run against the backend stand-in in this JVM, with fresh seed data for every test. */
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
}
