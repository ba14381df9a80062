package com.valbevan.fusionreactor.srv.mailer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The Class HostTest.
 */
public class HostTest {

	/**
	 * A server spec may name credentials, a password and a port, or only the host.
	 */
	@Test
	public void parsesCredentialsHostAndPort() {
		// The last '@' ends the credentials, so the password keeps its own '@'.
		Host full = Host.parse("user:p@ss@mail.x.test:2525");
		assertEquals("user", full.getUsername());
		assertEquals("p@ss", full.getPassword());
		assertEquals("mail.x.test", full.getHost());
		assertEquals(2525, full.getPort());

		// Credentials without a ':' are all username, leaving the password null. Without a port,
		// the port is -1.
		Host userOnly = Host.parse("user@mail.x.test");
		assertEquals("user", userOnly.getUsername());
		assertNull(userOnly.getPassword());
		assertEquals("mail.x.test", userOnly.getHost());
		assertEquals(-1, userOnly.getPort());

		Host plain = Host.parse("mail.x.test");
		// Without an '@' no credentials are set.
		assertNull(plain.getUsername());
		assertEquals("mail.x.test", plain.getHost());
		assertEquals(-1, plain.getPort());
	}
}
