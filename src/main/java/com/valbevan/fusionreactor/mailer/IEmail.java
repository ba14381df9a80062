package com.valbevan.fusionreactor.mailer;

import java.io.IOException;

import javax.mail.internet.MimeMultipart;

/**
 * 
 * The Interface IEmail.
 *
 */
public interface IEmail {

	/**
	 * Gets the subject.
	 * 
	 * @return the subject
	 */
	String getSubject();

	/**
	 * Gets the recipients.
	 * 
	 * @return the recipients
	 */
	String[] getRecipients();

	/**
	 * Gets the from address.
	 * 
	 * @return the from address
	 */
	String getFromAddress();

	/**
	 * Gets the server spec.
	 * 
	 * @return the server spec
	 */
	String getServerSpec();

	/**
	 * Gets the call back.
	 * 
	 * @return the call back
	 */
	ICallback getCallBack();

	/**
	 * Gets the plain text version of content.
	 *
	 * @return the plain text content
	 */
	public String getPlainContent();

	/**
	 * Gets the content.
	 * 
	 * @return the content
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public MimeMultipart getContent() throws IOException;
}
