/*
 * Checks that the mailer component refuses every send when the licence service says no. The test
 * binds a recording log, a configuration that answers null, and a licence check that returns
 * false, then activates the component and calls each of its four send methods. It expects no mail
 * to reach the loopback server, no callback to run, and one warning per call.
 */
package com.valbevan.fusionreactor.srv.mailer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;
import com.valbevan.fusionreactor.config.osgi.IConfiguration;
import com.valbevan.fusionreactor.mailer.HTMLEMail;
import com.valbevan.fusionreactor.mailer.ICallback;
import com.valbevan.fusionreactor.mailer.IMailer;
import com.valbevan.fusionreactor.mailer.MailException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.osgi.service.log.LogService;

/**
 * The Class MailerServiceComponentTest, which joins the component as the host does.
 */
public class MailerServiceComponentTest {

	/** The SMTP server, on a port of its own choosing. */
	@Rule
	public final GreenMailRule server = new GreenMailRule(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());

	/**
	 * Every call is refused by the licence check: it logs the warning, calls no callback and sends nothing.
	 *
	 * @throws Exception
	 *             the exception
	 */
	@Test
	public void unlicensedCallsLogWarningAndSendNothing() throws Exception {
		final List<String> warnings = new ArrayList<String>();
		final List<Object> outcomes = Collections.synchronizedList(new ArrayList<Object>());
		// Records only the message argument of log calls whose level is LOG_WARNING and ignores
		// all others; returning null suits the void log methods.
		LogService log = (LogService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { LogService.class }, (proxy, method, args) -> {
			if ("log".equals(method.getName()) && LogService.LOG_WARNING == (Integer) args[0]) {
				warnings.add((String) args[1]);
			}
			return null;
		});
		// Answers null to every lookup, so nothing the component reads from configuration is set.
		IConfiguration configuration = (IConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IConfiguration.class }, (proxy, method, args) -> null);
		ICallback callback = new ICallback() {

			public void success() {
				outcomes.add("success");
			}

			public void fail(MailException e) {
				outcomes.add(e);
			}
		};

		MailerServiceComponent component = new MailerServiceComponent();
		component.bindLog(log);
		component.bindConfiguration(configuration);
		// This lambda is the licence service, and its constant false is what makes every send
		// below be refused.
		component.bindOdl(() -> false);
		component.activate(null);
		IMailer mailer = component;

		String spec = "127.0.0.1:" + server.getSmtp().getPort();
		mailer.sendPlainText(spec, "to@x.test", "from@x.test", "Plain", "Body", callback);
		mailer.sendPlainText(spec, "to@x.test", "from@x.test", "Plain", "Body", "user", "secret", true, false, callback);
		mailer.sendMultiPartEmail(spec, "to@x.test", "from@x.test", "Multi", new MimeMultipart(new MimeBodyPart()), callback);
		mailer.sendEmail(new HTMLEMail("Html", Arrays.asList("to@x.test"), "from@x.test", spec, "plain", "<p>html</p>", callback));

		// Waits up to 500 ms for one message; false means none arrived.
		assertFalse(server.waitForIncomingEmail(500, 1));
		assertEquals(0, outcomes.size());
		// Four sends were made, so four warnings means each one was refused on its own, including
		// the HTML email.
		assertEquals(4, warnings.size());
		for (String warning : warnings) {
			assertTrue(warning.endsWith("is not licensed. Can't send email."));
		}
	}
}
