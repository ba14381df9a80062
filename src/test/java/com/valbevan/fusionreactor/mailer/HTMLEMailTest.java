package com.valbevan.fusionreactor.mailer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

/**
 * The Class HTMLEMailTest.
 */
public class HTMLEMailTest {

	/**
	 * The content is a related multipart: the plain and HTML alternatives first, then each attachment under its Content-ID.
	 *
	 * @throws Exception
	 *             the exception
	 */
	@Test
	public void contentHoldsAlternativesThenInlineImages() throws Exception {
		byte[] png = { 1, 2, 3 };
		// The key "logo" in the image map is the Content-ID that the HTML points at as cid:logo.
		HTMLEMail email = new HTMLEMail("Subject", Arrays.asList("to@x.test"), "from@x.test", "127.0.0.1", "plain", "<img src=\"cid:logo\">", Collections.singletonMap("logo", png), null);

		MimeMultipart content = email.getContent();
		assertTrue(content.getContentType().startsWith("multipart/related"));
		assertEquals(2, content.getCount());
		MimeMultipart alternatives = (MimeMultipart) content.getBodyPart(0).getContent();
		assertTrue(alternatives.getContentType().startsWith("multipart/alternative"));
		assertEquals("plain", alternatives.getBodyPart(0).getContent());
		assertEquals("<img src=\"cid:logo\">", alternatives.getBodyPart(1).getContent());
		assertEquals("text/html; charset=utf-8", alternatives.getBodyPart(1).getDataHandler().getContentType());
		BodyPart image = content.getBodyPart(1);
		// The Content-ID header is the map key wrapped in angle brackets.
		assertArrayEquals(new String[] { "<logo>" }, image.getHeader("Content-ID"));
		// The bytes 1, 2, 3 are no real PNG, so the type is not read from the data.
		assertEquals("image/png", image.getDataHandler().getContentType());
	}

	/**
	 * File resources keep what the provider returns and drop what it cannot supply; null arguments give an empty map.
	 *
	 * @throws Exception
	 *             the exception
	 */
	@Test
	public void fileResourcesKeepOnlySuppliedFiles() throws Exception {
		Map<String, String> resources = new HashMap<String, String>();
		resources.put("logo", "images/logo.png");
		resources.put("missing", "images/missing.png");

		// The provider gives null for every path but the logo's, which is how a file it cannot
		// supply is signalled.
		Map<String, byte[]> files = HTMLEMail.getFileResources(path -> "images/logo.png".equals(path) ? new byte[] { 7 } : null, resources);
		assertEquals(Collections.singleton("logo"), files.keySet());
		assertArrayEquals(new byte[] { 7 }, files.get("logo"));
		assertTrue(HTMLEMail.getFileResources(null, resources).isEmpty());
		// This provider would supply any path, so the empty result comes from the null map alone.
		assertTrue(HTMLEMail.getFileResources(path -> new byte[0], null).isEmpty());
	}

	/**
	 * Addresses split on commas and semicolons, skipping empty pieces.
	 */
	@Test
	public void splitsAddressesOnCommasAndSemicolons() {
		// Pieces are trimmed. The empty pieces from ", ;" and from the trailing comma are dropped,
		// which leaves three addresses.
		assertEquals(Arrays.asList("a@x.test", "b@x.test", "c@x.test"), HTMLEMail.splitEmailAddresses(" a@x.test, ;b@x.test;c@x.test,"));
	}

	/**
	 * Dates are formatted with the default pattern.
	 */
	@Test
	public void formatsDatesWithDefaultPattern() {
		Date date = new Date(1700000000000L);
		// The expected text uses the JVM's default zone and locale, so the test holds wherever it
		// runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(date), HTMLEMail.formatDate(date));
	}
}
