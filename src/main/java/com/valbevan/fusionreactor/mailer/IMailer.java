package com.valbevan.fusionreactor.mailer;

import javax.mail.Multipart;

/**
 * 
 * The Interface IMailer.
 *
 */
public interface IMailer {

	/**
	 * Send plain text.
	 * 
	 * @param serverSpec
	 *            the server spec
	 * @param to
	 *            the to
	 * @param from
	 *            the from
	 * @param subject
	 *            the subject
	 * @param text
	 *            the text
	 * @param callback
	 *            the callback, A MailException will be passed back to this if there is a problem.
	 * @throws MailException
	 *             the mail exception
	 */
	void sendPlainText(String serverSpec, String to, String from, String subject, String text, ICallback callback)
			throws MailException;


	/**
	 * Send plain text.
	 *
	 * @param serverSpec    the server spec
	 * @param to            the to
	 * @param from          the from field for the email
	 * @param subject       the subject
	 * @param text          the text
	 * @param username      optional
	 * @param transportPass the password
	 * @param TLS           enable TLS
	 * @param SSL           enable SSL
	 * @param callback      the callback, A MailException will be passed back to this if there is a problem.
	 *
	 * @throws MailException the mail exception
	 */
	void sendPlainText(String serverSpec, String to, String from, String subject, String text, String username, String transportPass, boolean TLS, boolean SSL, ICallback callback) throws MailException;


	/**
	 * Sends a multipart email.
	 *
	 * @param serverSpec the server spec
	 * @param to         the to
	 * @param from       the from
	 * @param subject    the subject
	 * @param body       the body
	 * @param callback   the callback, A MailException will be passed back to this if there is a problem
	 * @throws MailException the mail exception
	 */
	void sendMultiPartEmail(String serverSpec, String to, String from, String subject, Multipart body, ICallback callback)
			throws MailException;


	/**
	 * Send email.
	 * 
	 * @param email
	 *            the email
	 * @throws MailException
	 *             the mail exception
	 */
	void sendEmail(IEmail email) throws MailException;
	
}
