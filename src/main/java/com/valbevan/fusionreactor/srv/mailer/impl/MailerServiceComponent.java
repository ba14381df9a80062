/*
 * An OSGi component that provides IMailer by handing each request to an EmailSender thread. Every
 * send method first asks the license service whether sending is allowed, logs the recipients and
 * subject at debug level, then builds an EmailSender. If a callback is supplied, the sender runs
 * on its own thread and reports through that callback. Otherwise run() is called on the caller's
 * thread and any stored failure is thrown. The log, configuration and license fields are set by
 * the bind methods and cleared by the unbind methods.
 */
package com.valbevan.fusionreactor.srv.mailer.impl;

import com.valbevan.fusionreactor.config.osgi.IConfiguration;
import com.valbevan.fusionreactor.mailer.ICallback;
import com.valbevan.fusionreactor.mailer.IEmail;
import com.valbevan.fusionreactor.mailer.IMailer;
import com.valbevan.fusionreactor.mailer.MailException;
import com.valbevan.fusionreactor.plugin.api.IODLicenseService;

import java.util.Arrays;

import javax.mail.Multipart;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.ConfigurationPolicy;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.ReferenceCardinality;
import org.apache.felix.scr.annotations.ReferencePolicy;
import org.apache.felix.scr.annotations.Service;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.log.LogService;

/**
 * The Class MailerServiceComponent.
 *
 */
@Component(immediate = true, policy = ConfigurationPolicy.IGNORE)
@Service(IMailer.class)
public class MailerServiceComponent implements IMailer {

	/** The context. */
	private ComponentContext context;

	/** The log. */
	@Reference(cardinality = ReferenceCardinality.OPTIONAL_UNARY, policy = ReferencePolicy.DYNAMIC)
	private volatile LogService log;

	/**
	 * EmailSender reads the SMTP user, the encoded password and the TLS and SSL flags from this
	 * configuration. If it is null, the sender uses no credentials and turns both flags off.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
	private IConfiguration configuration;

	/**
	 * All four send methods consult this first. When it reports unlicensed, they return without
	 * sending, without throwing and without calling the callback.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
	private IODLicenseService odl;

	/**
	 * Activate.
	 *
	 * @param context
	 *            the context
	 */
	protected void activate(ComponentContext context) {
		this.context = context;
		// The volatile field is copied to a local so that the null check and the call use the same
		// reference, even if unbindLog clears the field in between.
		LogService log = this.log;
		if (log != null) {
			log.log(LogService.LOG_DEBUG, "Activated " + IMailer.class.getName());
		}
	}

	/**
	 * Deactivate.
	 *
	 * @param context
	 *            the context
	 */
	protected void deactivate(ComponentContext context) {
		LogService log = this.log;
		if (log != null) {
			log.log(LogService.LOG_DEBUG, "Deactivated " + IMailer.class.getName());
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.valbevan.fusionreactor.mailer.IMailer#sendPlainText(java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, boolean,
	 * com.valbevan.fusionreactor.mailer.ICallback)
	 */
	@Override
	public void sendPlainText(String serverSpec, String to, String from, String subject, String text, String user, String pass, boolean tls, boolean ssl, ICallback callback) throws MailException {
		LogService log = this.log;
		// An unlicensed call returns quietly, so a caller that passed no callback cannot tell this
		// apart from a successful send.
		if (!odl.isLicensed()) {
			if (log != null)
				log.log(LogService.LOG_WARNING, "FusionReactor is not licensed. Can't send email.");
			return;
		}

		if (log != null)
			log.log(LogService.LOG_DEBUG, "Sent mail: To " + to + ", Subject: " + subject);
		// The interface declares (TLS, SSL) in that order, and each flag is passed on to its own
		// field in EmailSender.
		EmailSender sender = new EmailSender(serverSpec, to, from, subject, text, callback, log, user, pass, tls, ssl);

		// start() returns at once, and the outcome arrives through callback.fail or
		// callback.success from the new thread. run() instead executes the whole send
		// synchronously on the caller's thread.
		if (callback != null) {
			sender.start();
		} else {
			sender.run();
			// EmailSender.run catches every exception into its stored MailException, so rethrowing
			// it here is the only way a synchronous caller learns that the send failed.
			if (sender.getStoredException() != null)
				throw sender.getStoredException();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.valbevan.fusionreactor.mailer.IMailer#sendPlainText(java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String, java.lang.String, com.valbevan.fusionreactor.mailer.ICallback)
	 */
	public void sendPlainText(String serverSpec, String to, String from, String subject, String text, ICallback callback) throws MailException {
		LogService log = this.log;
		if (!odl.isLicensed()) {
			if (log != null)
				log.log(LogService.LOG_WARNING, "FusionReactor is not licensed. Can't send email.");
			return;
		}

		if (log != null)
			log.log(LogService.LOG_DEBUG, "Sent mail: To " + to + ", Subject: " + subject);
		// Unlike the ten-argument overload, this one takes the credentials and the TLS and SSL
		// flags from the bound configuration rather than from parameters.
		EmailSender sender = new EmailSender(serverSpec, to, from, subject, text, callback, log, configuration);

		if (callback != null) {
			sender.start();
		} else {
			sender.run();
			if (sender.getStoredException() != null)
				throw sender.getStoredException();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.valbevan.fusionreactor.mailer.IMailer#sendMultiPartEmail(java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String, javax.mail.Multipart, com.valbevan.fusionreactor.mailer.ICallback)
	 */
	public void sendMultiPartEmail(String serverSpec, String to, String from, String subject, Multipart body, ICallback callback) throws MailException {
		LogService log = this.log;
		if (!odl.isLicensed()) {
			if (log != null)
				log.log(LogService.LOG_WARNING, "FusionReactor is not licensed. Can't send email.");
			return;
		}

		if (log != null)
			log.log(LogService.LOG_DEBUG, "Sent mail: To " + to + ", Subject: " + subject);
		// Because a multipart body is given, EmailSender sets the smtp transport protocol and
		// connects explicitly instead of setting plain text.
		EmailSender sender = new EmailSender(serverSpec, to, from, subject, body, callback, log, configuration);

		if (callback != null) {
			sender.start();
		} else {
			sender.run();
			if (sender.getStoredException() != null)
				throw sender.getStoredException();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.valbevan.fusionreactor.mailer.IMailer#sendEmail(com.valbevan.fusionreactor.mailer.IEmail)
	 */
	public void sendEmail(IEmail email) throws MailException {
		LogService log = this.log;
		if (!odl.isLicensed()) {
			if (log != null)
				log.log(LogService.LOG_WARNING, "FusionReactor is not licensed. Can't send email.");
			return;
		}

		if (log != null)
			log.log(LogService.LOG_DEBUG, "Sent mail: To " + Arrays.toString(email.getRecipients()) + ", Subject: " + email.getSubject());
		// This constructor calls email.getContent() at once. A failure there becomes a
		// MailException thrown on the caller's thread, even when the email has a callback.
		EmailSender sender = new EmailSender(email, log, configuration);

		// EmailSender takes its callback from email.getCallBack(), so this test and the sender's
		// reporting agree on whether a callback exists.
		if (email.getCallBack() != null) {
			sender.start();
		} else {
			sender.run();
			if (sender.getStoredException() != null)
				throw sender.getStoredException();
		}
	}

	/**
	 * This sets the same field as bindLog, and the overload below sets the same field as bindOdl.
	 */
	public void bindService(LogService logService) {
		log = logService;
	}

	public void bindService(IODLicenseService odl) {
		this.odl = odl;
	}

	/**
	 * Bind log.
	 *
	 * @param log
	 *            the log
	 */
	protected void bindLog(LogService log) {
		this.log = log;
	}

	/**
	 * Unbind log.
	 *
	 * @param service
	 *            the service
	 */
	protected void unbindLog(LogService service) {
		// The field is cleared only when the departing service is the one held, so a late unbind
		// of a replaced service leaves the newer binding in place.
		if (this.log == service) {
			this.log = null;
		}
	}

	/**
	 * Bind configuration.
	 *
	 * @param configuration
	 *            the configuration
	 */
	protected void bindConfiguration(IConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Unbind configuration.
	 *
	 * @param configuration
	 *            the configuration
	 */
	protected void unbindConfiguration(IConfiguration configuration) {
		// The same identity check as unbindLog keeps a newer configuration bound when an older one
		// departs.
		if (this.configuration == configuration) {
			this.configuration = null;
		}
	}

	/**
	 * Bind ODL.
	 *
	 * @param odl
	 *            the odl
	 */
	protected void bindOdl(IODLicenseService odl) {
		this.odl = odl;
	}

	/**
	 * Unbind ODL.
	 *
	 * @param service
	 *            the service
	 */
	protected void unbindOdl(IODLicenseService service) {
		// If this clears odl, the next send throws a NullPointerException at the license check.
		if (this.odl == service) {
			this.odl = null;
		}
	}

}
