package com.valbevan.fusionreactor.mailer;

/**
 * Callback notified of the outcome of sending a mail.
 * This allows you to monitor if an email fails.
 */
public interface ICallback
{

	/**
	 * Is called if the mail sends successfully
	 */
	void success();


	/**
	 * Should be called if an error occurs while attempting to send the mail
	 * 
	 * @param e
	 *            the exception describing the failure
	 */
	void fail( MailException e );

}
