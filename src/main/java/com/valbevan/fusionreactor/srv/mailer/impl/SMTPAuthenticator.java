package com.valbevan.fusionreactor.srv.mailer.impl;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * The Class SMTPAuthenticator, which answers the SMTP server with the given credentials.
 */
public class SMTPAuthenticator extends Authenticator {

	/** The username. */
	private final String username;

	/** The password. */
	private final String password;

	/**
	 * Instantiates a new SMTP authenticator.
	 * 
	 * @param username
	 *            the username
	 * @param password
	 *            the password
	 */
	public SMTPAuthenticator(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.mail.Authenticator#getPasswordAuthentication()
	 */
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// JavaMail calls this when the server asks to log in. It gives back the same credentials
		// every time, whatever the prompt.
		return new PasswordAuthentication(username, password);
	}
}
