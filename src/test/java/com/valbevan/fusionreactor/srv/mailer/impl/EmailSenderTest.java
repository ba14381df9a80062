package com.valbevan.fusionreactor.srv.mailer.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;
import com.valbevan.fusionreactor.config.osgi.IConfiguration;
import com.valbevan.fusionreactor.mailer.HTMLEMail;
import com.valbevan.fusionreactor.mailer.ICallback;
import com.valbevan.fusionreactor.mailer.MailException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;

/**
 * The Class EmailSenderTest, which sends to an SMTP server on loopback.
 */
public class EmailSenderTest {

	/** The SMTP server, on a port of its own choosing. */
	@Rule
	public final GreenMailRule server = new GreenMailRule(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort()).withConfiguration(GreenMailConfiguration.aConfig().withUser("user@x.test", "user", "secret"));

	/** The outcomes the callback was told of. */
	private final List<Object> outcomes = Collections.synchronizedList(new ArrayList<Object>());

	/** The callback. */
	private final ICallback callback = new ICallback() {

		public void success() {
			// The list is synchronized because the callback may run on the sender's own thread.
			outcomes.add("success");
		}

		public void fail(MailException e) {
			outcomes.add(e);
		}
	};

	/**
	 * Gets the server spec of the loopback server.
	 *
	 * @return the server spec
	 */
	private String spec() {
		// The port is only known once the rule has started the server on a port of its own
		// choosing.
		return "127.0.0.1:" + server.getSmtp().getPort();
	}

	/**
	 * Plain text sent on the sender's own thread reaches every recipient, and the callback hears of it once.
	 *
	 * @throws Exception
	 *             the exception
	 */
	@Test
	public void sendsPlainTextToEveryRecipient() throws Exception {
		// The arguments after the callback are null or false. This test needs none of them.
		EmailSender sender = new EmailSender(spec(), "a@x.test, b@x.test", "from@x.test", "Hello", "Body", callback, null, null, null, false, false);
		// start() sends on a new thread, and join() waits for it, so the outcomes are complete
		// before the checks.
		sender.start();
		sender.join();

		// Two recipients still give exactly one success and no failure.
		assertEquals(Arrays.<Object>asList("success"), outcomes);
		for (String recipient : new String[] { "a@x.test", "b@x.test" }) {
			MimeMessage message = server.getReceivedMessagesForDomain(recipient)[0];
			assertEquals("Hello", message.getSubject());
			assertEquals("from@x.test", message.getFrom()[0].toString());
			// trim() drops any line ending added to the text body in transit.
			assertEquals("Body", message.getContent().toString().trim());
		}
	}

	/**
	 * Credentials come from the configuration, else from the server spec; the server checks the login.
	 *
	 * @throws Exception
	 *             the exception
	 */
	@Test
	public void logsInWithConfiguredOrSpecCredentials() throws Exception {
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("crashprotection.email.server.user", "user");
		settings.put("crashprotection.email.server.password", "secret");
		// The callback is null, so the outcome is read from getStoredException instead.
		EmailSender configured = new EmailSender("user:wrong@" + spec(), "to@x.test", "from@x.test", "Configured", "Body", null, null, configuration(settings));
		// run() sends on the test's own thread, so the stored exception is set by the time it
		// returns.
		configured.run();
		// Configured credentials win over the spec: the spec's wrong password is never tried, so
		// the login succeeds.
		assertNull(configured.getStoredException());

		// With nothing configured, the user and password from the spec are used.
		EmailSender fromSpec = new EmailSender("user:secret@" + spec(), "to@x.test", "from@x.test", "Spec", "Body", null, null, configuration(new HashMap<String, String>()));
		fromSpec.run();
		assertNull(fromSpec.getStoredException());
		assertEquals(2, server.getReceivedMessages().length);

		// A wrong password in the spec, with nothing configured, is refused by the server.
		EmailSender refused = new EmailSender("user:wrong@" + spec(), "to@x.test", "from@x.test", "Refused", "Body", null, null, configuration(new HashMap<String, String>()));
		refused.run();
		assertNotNull(refused.getStoredException());
		// The refused send delivered nothing, so the count stays at two.
		assertEquals(2, server.getReceivedMessages().length);
	}

	/**
	 * A multipart body arrives as it was given.
	 *
	 * @throws Exception
	 *             the exception
	 */
	@Test
	public void sendsMultipartBody() throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setText("Part one");
		MimeMultipart body = new MimeMultipart("mixed", part);
		// The multipart is sent as given, so its mixed subtype reaches the server.
		EmailSender sender = new EmailSender(spec(), "to@x.test", "from@x.test", "Multi", body, null, null, null);
		sender.run();

		assertNull(sender.getStoredException());
		MimeMultipart received = (MimeMultipart) server.getReceivedMessages()[0].getContent();
		assertTrue(received.getContentType().startsWith("multipart/mixed"));
		assertEquals("Part one", received.getBodyPart(0).getContent());
	}

	/**
	 * An HTML email reaches both recipients with its alternatives and its inline image.
	 *
	 * @throws Exception
	 *             the exception
	 */
	@Test
	public void sendsHtmlEmailWithInlineImage() throws Exception {
		HTMLEMail email = new HTMLEMail("Report", Arrays.asList("a@x.test", "b@x.test"), "from@x.test", spec(), "plain", "<img src=\"cid:logo\">", Collections.singletonMap("logo", new byte[] { 1, 2, 3 }), null);
		// The sender takes the server spec and the recipients from the email itself.
		EmailSender sender = new EmailSender(email, null, null);
		sender.run();

		assertNull(sender.getStoredException());
		for (String recipient : new String[] { "a@x.test", "b@x.test" }) {
			MimeMultipart related = (MimeMultipart) server.getReceivedMessagesForDomain(recipient)[0].getContent();
			MimeMultipart alternatives = (MimeMultipart) related.getBodyPart(0).getContent();
			assertEquals("plain", alternatives.getBodyPart(0).getContent());
			assertTrue(alternatives.getBodyPart(1).isMimeType("text/html"));
			assertEquals("<img src=\"cid:logo\">", alternatives.getBodyPart(1).getContent());
			assertArrayEquals(new String[] { "<logo>" }, related.getBodyPart(1).getHeader("Content-ID"));
		}
	}

	/**
	 * A server that cannot be reached fails the send once, through the callback and the stored exception.
	 *
	 * @throws Exception
	 *             the exception
	 */
	@Test
	public void reportsUnreachableServer() throws Exception {
		int closedPort;
		// Binding port 0 and then closing the socket leaves a port with no listener, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		EmailSender sender = new EmailSender("127.0.0.1:" + closedPort, "to@x.test", "from@x.test", "Lost", "Body", callback, null, null, null, false, false);
		sender.run();

		assertNotNull(sender.getStoredException());
		// The callback hears of the failure exactly once, with the very exception that is stored.
		assertEquals(1, outcomes.size());
		assertSame(sender.getStoredException(), outcomes.get(0));
	}

	/**
	 * Gets a configuration that reads the given settings.
	 *
	 * @param settings
	 *            the settings
	 * @return the configuration
	 */
	private static IConfiguration configuration(final Map<String, String> settings) {
		return new IConfiguration() {

			// An unset key gives null. For booleans it gives false, since
			// Boolean.parseBoolean(null) is false.
			public String getStringValue(String key) {
				return settings.get(key);
			}

			// Encoded values come back unchanged, so the password in the settings is used as
			// written.
			public String getEncodedValue(String key) {
				return settings.get(key);
			}

			public boolean getBooleanValue(String key) {
				return Boolean.parseBoolean(settings.get(key));
			}
		};
	}
}
