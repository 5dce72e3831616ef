/*
 * Drives the HTTP billing notice endpoint end to end. order creates a pending purchase over the
 * game socket and returns its cpparam and billing index, and notice posts the XML callback for
 * that cpparam and returns the raw reply. Each test then checks the smsbuy row, the bag and the
 * unread table with direct SQL, so a notice only means something after its order on the same
 * cpparam. The tests cover a success credited once, a failure that grants nothing, and a cpparam
 * with no order behind it.
 */
package com.galvonor;

import static com.galvonor.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import atg.taglib.json.util.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BillingNoticeTest {

	/**
	 * Builds the callback body by joining strings, so cpparam and transIDO go into the XML exactly
	 * as given. userId, cpServiceId, consumeCode, status and versionId are fixed; only cpparam,
	 * hRet and transIDO change between tests.
	 */
	static String notice(String cpparam, int hret, String transIDO) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + httpPort() + "/notice").openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><userId>1</userId><cpServiceId>s</cpServiceId>"
					+ "<consumeCode>c</consumeCode><cpparam>" + cpparam + "</cpparam><hRet>" + hret + "</hRet><status>1800</status>"
					+ "<versionId>100</versionId><transIDO>" + transIDO + "</transIDO></request>").getBytes(StandardCharsets.UTF_8));
		}
		// Reading the input stream sends the request and waits for the reply; an error status
		// makes getInputStream throw, so the test fails there instead of matching against an error
		// page.
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the cpparam and billing index joined by a comma, which callers split apart again.
	 * The asserts require a 16-digit cpparam and a new smsbuy row whose hret is still -2 before
	 * any notice arrives.
	 */
	static String order(int user, int goods) throws Exception {
		JSONObject r = login(user).call("createCpp", new JSONObject().put("goods_id", goods)).getJSONObject("data");
		String cpparam = r.getString("CPParam");
		assertTrue(cpparam.matches("\\d{16}"));
		assertEquals("-2", one("select hret from smsbuy where cpparam='" + cpparam + "'"));
		return cpparam + "," + r.getString("billingIndex");
	}

	@Test
	public void successNoticeCreditsTheOrderOnce() throws Exception {
		int u = user("Payer", 1, 0);
		String[] order = order(u, 1060).split(",");
		assertEquals("002", order[1]);
		// The stored consume code for goods 1060 ends in the same 002 as its billing index.
		assertEquals("006029433002", one("select consumecode from smsbuy where cpparam='" + order[0] + "'"));

		String answer = notice(order[0], 0, "T1");
		assertTrue(answer, answer.contains("<transIDO>T1</transIDO><hRet>0</hRet><message>successful</message>"));
		assertEquals("0,1800,T1", one("select concat(hret,',',status,',',transido) from smsbuy where cpparam='" + order[0] + "'"));
		assertEquals("1", one("select count(*) from bag where goods_id=1060 and user_id=" + u));
		assertEquals("1060", new JSONObject(one("select msg from unread where user_id=" + u)).getString("goods_id"));

		// A second notice on the same cpparam, now a failure with another transIDO, must leave the
		// first transIDO and the single unread message as they were.
		notice(order[0], 1, "T2");
		assertEquals("T1", one("select transido from smsbuy where cpparam='" + order[0] + "'"));
		assertEquals("1", one("select count(*) from unread where user_id=" + u));
	}

	@Test
	public void failedNoticeGivesNothing() throws Exception {
		int u = user("Unpaid", 1, 0);
		String cpparam = order(u, 1059).split(",")[0];
		assertTrue(notice(cpparam, 1, "T3").contains("<message>failure</message>"));
		assertEquals("1", one("select hret from smsbuy where cpparam='" + cpparam + "'"));
		assertEquals("0", one("select count(*) from bag where user_id=" + u));
		assertEquals("1", new JSONObject(one("select msg from unread where user_id=" + u)).getString("hRet"));
	}

	@Test
	public void noticeForAnUnknownOrderOnlyAnswers() throws Exception {
		// start is called directly because this test creates no user or client, and the unread
		// count is taken first so the assert can show nothing was added.
		start();
		String before = one("select count(*) from unread");
		assertTrue(notice("9999999999999999", 0, "T4").contains("<transIDO>T4</transIDO>"));
		assertEquals(before, one("select count(*) from unread"));
		assertEquals("0", one("select count(*) from smsbuy where transido='T4'"));
	}
}
