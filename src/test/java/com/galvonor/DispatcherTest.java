/*
 * Checks the socket request dispatcher through TestServer clients: login binding a user to the
 * connection, a request made before login, chat reaching a second connection, string params
 * converted to int, and an unknown request name. Since call reads the next line, a request that
 * wrongly answered would shift every later reply by one, so each test proves a connection still
 * works by making one more call and checking its answer.
 */
package com.galvonor;

import static com.galvonor.TestServer.*;
import static org.junit.Assert.assertEquals;

import atg.taglib.json.util.JSONObject;

import org.junit.Test;

public class DispatcherTest {

	@Test
	public void loginSetsTheUserAndAWrongPasswordSetsNothing() throws Exception {
		int id = user("Login", 1, 0);
		sql("insert into bag (user_id,goods_id,count,goods_lev) values (" + id + ",1001,1,1)");
		Client c = new Client();
		String name = one("select user_loginname from user where user_id=" + id);
		// Users made by TestServer.user have the password pw, so no is refused with code 1.
		JSONObject wrong = c.call("login", new JSONObject().put("loginname", name).put("password", "no"));
		assertEquals(1, wrong.getJSONObject("data").getInt("code"));
		// no user: getBag fails and answers nothing, and the connection goes on
		c.send("getBag", null);
		// If getBag had answered, this call would read that stray line instead of the login reply
		// and the assert on response would fail.
		JSONObject ok = c.call("login", new JSONObject().put("loginname", name).put("password", "pw"));
		assertEquals("login", ok.getString("response"));
		assertEquals(id, ok.getJSONObject("data").getJSONObject("user").getInt("user_id"));
		JSONObject bag = c.call("getBag", null).getJSONObject("data");
		assertEquals("1001", bag.getJSONArray("arrayNonE").getJSONObject(0).getString("goods_id"));
	}

	@Test
	public void chatReachesAnotherLoggedInConnection() throws Exception {
		Client a = login(user("A", 1, 0));
		Client b = login(user("B", 1, 0));
		a.call("chat", new JSONObject().put("text", "hi"));
		// read waits on b with the socket's 5 second timeout, so a chat that never arrives fails
		// with a timeout instead of hanging.
		JSONObject heard = b.read();
		assertEquals("chat", heard.getString("response"));
		assertEquals("hi", heard.getJSONObject("data").getString("text"));
	}

	@Test
	public void paramsArriveConverted() throws Exception {
		int me = user("Me", 1, 0);
		int you = user("You", 1, 0);
		Client c = login(me);
		// @SrcParam int from a string
		c.call("UpdateMissionID", "7");
		assertEquals("7", one("select user_mission_id from user where user_id=" + me));
		// @Param int from a string, @Param String
		c.call("sendmsg", new JSONObject().put("you_id", "" + you).put("nickname", "Me").put("context", "it's me"));
		assertEquals("it's me", one("select msg_context from message where user_id_from=" + me + " and user_id_to=" + you));
	}

	@Test
	public void unknownRequestLeavesTheConnectionWorking() throws Exception {
		int id = user("Unknown", 1, 0);
		Client c = login(id);
		// Sent without reading: any answer to the unknown request would be read by the next call
		// and break its hero_id assert.
		c.send("noSuchRequest", 1);
		assertEquals("" + hero(id), c.call("getHero_id", null).getJSONObject("data").getString("hero_id"));
	}
}
