package com.valbevan.fusionreactor.srv.mailer.impl;

/**
 * The Class Host, a mail server parsed from a server spec of the form
 * <code>[user[:password]@]host[:port]</code>.
 */
public class Host {

	/** The host name. */
	private final String host;

	/** The port, -1 when the spec names none. */
	private final int port;

	/** The username. */
	private String username;

	/** The password. */
	private String password;

	/**
	 * Instantiates a new host.
	 * 
	 * @param host
	 *            the host name
	 * @param port
	 *            the port
	 */
	private Host(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Parses a server spec.
	 * 
	 * @param serverSpec
	 *            the server spec
	 * @return the host
	 */
	public static Host parse(String serverSpec) {
		// The spec is not trimmed, and a null spec throws NullPointerException.
		String address = serverSpec;
		String credentials = null;
		// The last '@' ends the credentials, so a password may hold one.
		int at = address.lastIndexOf('@');
		if (at != -1) {
			credentials = address.substring(0, at);
			address = address.substring(at + 1);
		}

		// The last ':' splits off the port: "mail.x.test:2525" gives port 2525. An empty or
		// non-numeric port throws NumberFormatException.
		int colon = address.lastIndexOf(':');
		Host parsed = colon == -1 ? new Host(address, -1) : new Host(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
		if (credentials != null) {
			// The first ':' ends the username, so the password may hold colons: "u:a:b" gives user
			// "u" and password "a:b". With no ':' the password stays null.
			colon = credentials.indexOf(':');
			parsed.setUsername(colon == -1 ? credentials : credentials.substring(0, colon));
			parsed.setPassword(colon == -1 ? null : credentials.substring(colon + 1));
		}
		return parsed;
	}

	/**
	 * Gets the host name.
	 * 
	 * @return the host name
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Gets the port.
	 * 
	 * @return the port, -1 when the spec names none
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Gets the username.
	 * 
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Sets the username.
	 * 
	 * @param username
	 *            the new username
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Gets the password.
	 * 
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets the password.
	 * 
	 * @param password
	 *            the new password
	 */
	public void setPassword(String password) {
		this.password = password;
	}
}
