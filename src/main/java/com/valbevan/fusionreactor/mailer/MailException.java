package com.valbevan.fusionreactor.mailer;

/**
 * The Class MailException.
 */
public class MailException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new mail exception.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public MailException(String message, Throwable cause) {
		// Keeps the cause, so the underlying mail failure stays reachable through getCause.
		super(message, cause);
	}

	/**
	 * Instantiates a new mail exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public MailException(Throwable cause) {
		// As with Exception(Throwable), the message becomes cause.toString(), or null when the
		// cause is null.
		super(cause);
	}
}
