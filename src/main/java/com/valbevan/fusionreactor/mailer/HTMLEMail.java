package com.valbevan.fusionreactor.mailer;

import com.valbevan.fusionreactor.osgi.IHTMLProvider;
import com.valbevan.fusionreactor.toolkit.FastDateFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * The Class HTMLEMail.
 */
public class HTMLEMail implements IEmail {

	/** The subject. */
	private final String subject;

	/** The recipients. */
	private final Collection<String> recipients;

	/** The from address. */
	private final String fromAddress;

	/** The server spec. */
	private final String serverSpec;

	/** The callback. */
	private final ICallback callback;

	/** The binary attachments. */
	private final Map<String, byte[]> binaryAttachments;

	/** The html. */
	private final String html;

	/** The plain text. */
	private final String plainText;

	/**
	 * Instantiates a new HTML email.
	 * 
	 * @param subject
	 *            the subject
	 * @param recipients
	 *            the recipients
	 * @param fromAddress
	 *            the from address
	 * @param serverSpec
	 *            the server spec
	 * @param plainText
	 *            the plain text
	 * @param html
	 *            the html
	 * @param callback
	 *            the callback
	 */
	public HTMLEMail(String subject, Collection<String> recipients, String fromAddress, String serverSpec, String plainText, String html, ICallback callback) {
		this(subject, recipients, fromAddress, serverSpec, plainText, html, null, callback);
	}

	/**
	 * Instantiates a new HTML email.
	 * 
	 * @param subject
	 *            the subject
	 * @param recipients
	 *            the recipients
	 * @param fromAddress
	 *            the from address
	 * @param serverSpec
	 *            the server spec
	 * @param plainText
	 *            the plain text
	 * @param html
	 *            the html
	 * @param binaryAttachments
	 *            the attachments
	 * @param callback
	 *            the callback
	 */
	public HTMLEMail(String subject, Collection<String> recipients, String fromAddress, String serverSpec, String plainText, String html, Map<String, byte[]> binaryAttachments, ICallback callback) {
		this.subject = subject;
		this.recipients = recipients;
		this.fromAddress = fromAddress;
		this.serverSpec = serverSpec;
		this.plainText = plainText;
		this.html = html;
		this.binaryAttachments = binaryAttachments;
		this.callback = callback;
	}

	/**
	 * Gets the multi body.
	 * 
	 * @param htmlContent
	 *            the html
	 * @param plainContent
	 *            the plain
	 * @param attachments
	 *            the attachments
	 * @return the multi body
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private MimeMultipart getMultiBody(String htmlContent, String plainContent, Map<String, byte[]> attachments) throws IOException {
		return getRelatedMultiBody(htmlContent, plainContent, attachments);
	}
	
	/**
	 * Gets the multi body: a "related" multipart holding the plain/html alternatives and the attachments as inline images.
	 * 
	 * @param htmlContent
	 *            the html
	 * @param plainContent
	 *            the plain
	 * @param attachments
	 *            the attachments
	 * @return the multi body
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private MimeMultipart getRelatedMultiBody(String htmlContent, String plainContent, Map<String, byte[]> attachments) throws IOException {
		// The outer "related" part lets HTML refer to later parts by Content-ID; the alternatives
		// part must stay the first child so mail clients treat it as the message body.
		MimeMultipart mainBody = new MimeMultipart("related");

		// Order inside "alternative" matters: clients show the last part they can render, so plain
		// text is added first and HTML second.
		Multipart htmlAndTextMultipart = new MimeMultipart("alternative");

		try {
			MimeBodyPart textBodyPart = new MimeBodyPart();
			textBodyPart.setText(plainContent);
			textBodyPart.setContentID("plain-part");
			htmlAndTextMultipart.addBodyPart(textBodyPart);
		}
		catch (MessagingException e) {
			// A failure here is only printed; the message is still built, just without the
			// plain-text alternative.
			e.printStackTrace();
		}

		try {
			MimeBodyPart htmlBodyPart = new MimeBodyPart();
			htmlBodyPart.setContentID("html-part");
			htmlBodyPart.setContent(htmlContent, "text/html; charset=utf-8");
			htmlAndTextMultipart.addBodyPart(htmlBodyPart);
		}
		catch (MessagingException e) {
			e.printStackTrace();
		}

		try {
			MimeBodyPart htmlAndTextBodyPart = new MimeBodyPart();
			htmlAndTextBodyPart.setContentID("mixed-part");
			htmlAndTextBodyPart.setContent(htmlAndTextMultipart);
			mainBody.addBodyPart(htmlAndTextBodyPart);
		}
		catch (MessagingException e) {
			e.printStackTrace();
		}

		if (attachments != null) {
			for (Map.Entry<String, byte[]> entry : attachments.entrySet()) {
				String key = entry.getKey();
				byte[] value = entry.getValue();

				BodyPart attachmentPart = new MimeBodyPart();
				// Every attachment is labelled image/png whatever its bytes are, so only PNG data
				// displays correctly.
				DataSource source = new ByteArrayDataSource(value, "image/png");
				try {
					attachmentPart.setDataHandler(new DataHandler(source));
					// The key is wrapped in angle brackets to form the Content-ID, so HTML refers
					// to it as "cid:key" without brackets. Duplicate keys cannot occur because
					// they come from map keys.
					attachmentPart.setHeader("Content-ID", '<' + key + '>');
					mainBody.addBodyPart(attachmentPart);
				}
				catch (MessagingException e) {
					// Do nothing
				}

			}
		}

		return mainBody;

	}
	

	/**
	 * Collect files from an IHTMLProvider service.
	 * 
	 * @param htmlAccessor
	 *            the html accessor
	 * @param fileResources
	 *            the file resources
	 * @return the file resources
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static Map<String, byte[]> getFileResources(IHTMLProvider htmlAccessor, Map<String, String> fileResources) throws IOException {
		// An empty map is returned when either argument is null, never null itself, so callers can
		// pass the result straight to the constructor.
		Map<String, byte[]> attachments = new HashMap<String, byte[]>();
		if (htmlAccessor != null && fileResources != null) {
			for (Map.Entry<String, String> entry : fileResources.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				byte[] file = htmlAccessor.getFile(value);
				// Resources the provider cannot supply are dropped without notice, so HTML that
				// references their Content-ID shows a broken image.
				if (file != null) {
					attachments.put(key, file);
				}
			}
		}
		return attachments;
	}
	
	/**
	 * Split email addresses.
	 * 
	 * @param emailAddress
	 *            the email address
	 * @return the collection
	 */
	public static Collection<String> splitEmailAddresses(String emailAddress) {
		Collection<String> rtn = new ArrayList<>();
		// Both comma and semicolon separate addresses. For example, "a@x, ;b@y" yields [a@x, b@y],
		// because empty pieces left between separators are skipped after trimming. A null argument
		// throws NullPointerException.
		String[] addresses = emailAddress.split(",|;");
		for (String address : addresses) {
			String trimmedAddress = address.trim();
			if(!trimmedAddress.isEmpty()) {
				rtn.add(trimmedAddress);
			}
		}
		return rtn;
	}

	/** The Constant formatter. */
	private final static FastDateFormat EMAIL_DATE_FORMATTER = FastDateFormat.getInstance(System.getProperty("fusionreactor.email.dateTimeFormat", "yyyy-MM-dd HH:mm:ss z"));

	/**
	 * Format date for emails.
	 *
	 * @param date The date-time to format
	 * @return The formatted date-time
	 */
	public static String formatDate(Date date) {
		return EMAIL_DATE_FORMATTER.format(date);
	}

	/**
	 * Gets the binary attachments.
	 *
	 * @return the binary attachments
	 */
	public Map<String, byte[]> getBinaryAttachments() {
		return binaryAttachments;
	}

	/**
	 * Gets the subject.
	 *
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Gets the recipients.
	 *
	 * @return the recipients
	 */
	public String[] getRecipients() {
		// Returns a fresh array on each call. It throws NullPointerException if the email was
		// built with null recipients.
		return recipients.toArray(new String[recipients.size()]);
	}

	/**
	 * Gets the from address.
	 *
	 * @return the from address
	 */
	public String getFromAddress() {
		return fromAddress;
	}

	/**
	 * Gets the server spec.
	 *
	 * @return the server spec
	 */
	public String getServerSpec() {
		return serverSpec;
	}

	/**
	 * Gets the call back.
	 *
	 * @return the call back
	 */
	public ICallback getCallBack() {
		return callback;
	}

	/**
	 * Gets the plain text version of content.
	 *
	 * @return the plain text content
	 */
	public String getPlainContent() {
		return plainText;
	}

	/**
	 * Gets the content as a message body.
	 *
	 * @return the content
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public MimeMultipart getContent() throws IOException {
		return getMultiBody(html, plainText, binaryAttachments);
	}
}
