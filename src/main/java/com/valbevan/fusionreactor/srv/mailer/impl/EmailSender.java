package com.valbevan.fusionreactor.srv.mailer.impl;

import com.valbevan.fusionreactor.config.osgi.IConfiguration;
import com.valbevan.fusionreactor.mailer.ICallback;
import com.valbevan.fusionreactor.mailer.IEmail;
import com.valbevan.fusionreactor.mailer.MailException;
import com.valbevan.fusionreactor.toolkit.thread.FusionReactorThreadGroup;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.osgi.service.log.LogService;

/**
 * The Class EmailSender.
 *
 */
public class EmailSender extends Thread {

	private String messageText;
	private String subject;
	private String to;
	private String from;
	private String serverSpec;
	private MailException storedException = null;
	private ICallback callback;
	private LogService logService;
	private Multipart body;
	private final boolean tls;
	private final boolean ssl;
	private final String password;
	private final String username;

	/**
	 * Instantiates a new email sender.
	 *
	 * @param serverSpec the server spec
	 * @param to         the to
	 * @param from       the from
	 * @param subject    the subject
	 * @param text       the text
	 * @param callback   the callback
	 * @param logService the log
	 */
	public EmailSender(String serverSpec, String to, String from, String subject, String text, ICallback callback, LogService logService, String username, String password, boolean tls, boolean ssl) {
		super(FusionReactorThreadGroup.getThreadGroup(), "FusionReactor - EmailSender");
		this.callback = callback;
		this.messageText = text;
		this.subject = subject;
		this.to = to;
		this.from = from;
		this.serverSpec = serverSpec;
		this.logService = logService;
		this.password = password;
		this.username = username;
		this.tls = tls;
		this.ssl = ssl;
	}

	/**
	 * Instantiates a new email sender.
	 *
	 * @param serverSpec the server spec
	 * @param to         the to
	 * @param from       the from
	 * @param subject    the subject
	 * @param text       the text
	 * @param callback   the callback
	 * @param logService the log
	 */
	public EmailSender(String serverSpec, String to, String from, String subject, String text, ICallback callback, LogService logService, IConfiguration configuration) {
		super(FusionReactorThreadGroup.getThreadGroup(), "FusionReactor - EmailSender");
		this.callback = callback;
		this.messageText = text;
		this.subject = subject;
		this.to = to;
		this.from = from;
		this.serverSpec = serverSpec;
		this.logService = logService;
		if (configuration != null) {
			this.username = configuration.getStringValue("crashprotection.email.server.user");
			this.password = configuration.getEncodedValue("crashprotection.email.server.password");
			this.tls = configuration.getBooleanValue("email.enable.tls");
			this.ssl = configuration.getBooleanValue("email.enable.ssl");
		} else {
			this.username = null;
			this.password = null;
			this.tls = false;
			this.ssl = false;
		}
	}

	/**
	 * Instantiates a new email sender.
	 *
	 * @param serverSpec the server spec
	 * @param to         the to
	 * @param from       the from
	 * @param subject    the subject
	 * @param body       the body
	 * @param callback   the callback
	 * @param logService the log
	 */
	public EmailSender(String serverSpec, String to, String from, String subject, Multipart body, ICallback callback, LogService logService, IConfiguration configuration) {
		super(FusionReactorThreadGroup.getThreadGroup(), "FusionReactor - EmailSender");
		this.callback = callback;
		this.body = body;
		this.subject = subject;
		this.to = to;
		this.from = from;
		this.serverSpec = serverSpec;
		this.logService = logService;
		if (configuration != null) {
			this.username = configuration.getStringValue("crashprotection.email.server.user");
			this.password = configuration.getEncodedValue("crashprotection.email.server.password");
			this.tls = configuration.getBooleanValue("email.enable.tls");
			this.ssl = configuration.getBooleanValue("email.enable.ssl");
		} else {
			this.username = null;
			this.password = null;
			this.tls = false;
			this.ssl = false;
		}
	}

	/**
	 * Instantiates a new email sender.
	 *
	 * @param email the email
	 * @param log   the log
	 * @throws MailException the mail exception
	 */
	public EmailSender(IEmail email, LogService log, IConfiguration configuration) throws MailException {
		super(FusionReactorThreadGroup.getThreadGroup(), "FusionReactor - EmailSender");
		logService = log;
		callback = email.getCallBack();
		try {
			body = email.getContent();
		} catch (IOException e) {
			throw new MailException("Unable to send EMail: " + e.getMessage(), e);
		}
		subject = email.getSubject();
		to = arrayAsCSV(email.getRecipients());
		serverSpec = email.getServerSpec();
		from = email.getFromAddress();
		if (configuration != null) {
			this.username = configuration.getStringValue("crashprotection.email.server.user");
			this.password = configuration.getEncodedValue("crashprotection.email.server.password");
			this.tls = configuration.getBooleanValue("email.enable.tls");
			this.ssl = configuration.getBooleanValue("email.enable.ssl");
		} else {
			this.username = null;
			this.password = null;
			this.tls = false;
			this.ssl = false;
		}
	}

	/**
	 * Array as CSV.
	 *
	 * @param recipients the recipients
	 * @return the string
	 */
	private String arrayAsCSV(String[] recipients) {
		StringBuilder ret = new StringBuilder();
		for (String recipient : recipients) {
			ret.append(recipient).append(',');
		}
		if (ret.toString().isEmpty()) {
			return ret.toString();
		}
		return ret.substring(0, ret.length() - 1);
	}

	/**
	 * Thread's run() method.
	 */
	public void run() {
		// Saved so the caller's loader is restored in the finally block even when sending fails,
		// because run() may execute on the caller's own thread.
		ClassLoader originalContextCl = Thread.currentThread().getContextClassLoader();
		try {
			/*
			 * Use the classloader that loaded this plugin as context classloader, so that an implementation for the smtp
			 * transport can be found.
			 */
			Thread.currentThread().setContextClassLoader(EmailSender.class.getClassLoader());

			// Cloned so the SMTP settings added below never leak into the JVM-wide system
			// properties.
			Properties mailProps = (Properties) System.getProperties().clone();
			Host host = Host.parse(this.serverSpec);
			mailProps.put("mail.smtp.host", host.getHost());
			// -1 means the spec named no port, so the JavaMail default port applies.
			if (host.getPort() != -1)
				mailProps.put("mail.smtp.port", "" + host.getPort());

			// Configured credentials override any username or password parsed from the server
			// spec, but only when they are non-empty.
			if (this.getUsername() != null && !this.getUsername().isEmpty()) host.setUsername(this.getUsername());
			if (this.getPassword() != null && !this.getPassword().isEmpty()) host.setPassword(this.getPassword());
			if (isTLS()) mailProps.put("mail.smtp.starttls.enable", "true");
			if (isSSL()) {
				// SSL always targets port 465 through the socket factory, independent of
				// mail.smtp.port.
				mailProps.put("mail.smtp.socketFactory.port", 465);
				mailProps.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				mailProps.put("mail.smtp.socketFactory.fallback", "false");
			}

			if (body != null) {
				mailProps.put("mail.transport.protocol", "smtp");
			}

			Session session;
			// Authentication is turned on only when a username came from the spec or the
			// configuration; a password alone does not enable it.
			if (host.getUsername() == null) {
				session = Session.getInstance(mailProps, null);
			} else {
				mailProps.put("mail.smtp.auth", "true");
				session = Session.getInstance(mailProps, new SMTPAuthenticator(host.getUsername(), host.getPassword()));
			}

			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			// The split happens only when a separator appears after position 0. All spaces are
			// removed from each piece, but empty pieces are not skipped, so "a@x,,b@y" fails to
			// parse.
			if (to.indexOf(",") > 0 || to.indexOf(";") > 0) {
				String[] strAddresses = to.split(",|;");
				InternetAddress[] addresses = new InternetAddress[strAddresses.length];
				for (int i = 0; i < strAddresses.length; i++) {
					addresses[i] = new InternetAddress(strAddresses[i].replaceAll(" ", ""));
				}
				message.setRecipients(Message.RecipientType.TO, addresses);
			} else {
				message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
			}
			message.setSubject(subject);
			message.setSentDate(new Date());

			if (body != null) {
				message.setContent(body);

				// Multipart mail uses an explicit transport so the message goes only to the TO
				// recipients set above; plain text uses Transport.send instead.
				Transport transport = session.getTransport();
				try {
					transport.connect();
					transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
				} finally {
					if (transport != null)
						transport.close();
				}
			} else {
				message.setText(messageText);
				Transport.send(message);
			}
		} catch (Exception e) {
			// Every failure is kept rather than thrown, so a synchronous caller must check
			// getStoredException and an asynchronous one learns of it through the callback.
			storedException = new MailException(e);
			if (logService != null)
				logService.log(LogService.LOG_ERROR, "While sending email, the mail service encountered the following exception: " + e.getMessage() + ". See the default error log for stack trace.", e);
			else {
				System.err.println("While sending email, the mail service encountered the following exception: " + e.getMessage());
				e.printStackTrace();
			}
		} finally {
			// Ensure we reset the classloader.
			Thread.currentThread().setContextClassLoader(originalContextCl);
		}
		// The callback runs after the classloader is restored and exactly once, calling either
		// fail or success.
		if (callback != null) {
			if (storedException != null)
				callback.fail(storedException);
			else {
				callback.success();
			}
		}
	}

	private void sendBody(Session session, MimeMessage message) throws Exception {
	}

	/**
	 * Gets the stored exception.
	 *
	 * @return the storedException
	 */
	public MailException getStoredException() {
		return storedException;
	}

	/**
	 * Is the TLS is enabled
	 *
	 * @return true if TLS is enabled
	 */
	public boolean isTLS() {
		return tls;
	}

	/**
	 * Is SSL enabled
	 *
	 * @return true if SSL is enabled
	 */
	public boolean isSSL() {
		return ssl;
	}

	/**
	 * Returns auth password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Returns auth username
	 */
	public String getUsername() {
		return username;
	}
}
