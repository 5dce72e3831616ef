/*
 * Exercises the game's request handlers one area at a time: bag and equipment, shop, foster and
 * strengthen, recruiting, missions, arena, ranking, friends and messages, money and experience,
 * and recharge. Each test makes its own user through TestServer, seeds rows with sql, logs in a
 * Client, sends params built with o, then checks both the reply fields and the table rows with
 * one. Requests that send no reply go through quiet so their writes are done before rows are read,
 * and where one request answers with several lines the test reads each of them to keep the socket
 * in step.
 */
package com.galvonor;

import static com.galvonor.TestServer.*;
import static org.junit.Assert.assertEquals;

import atg.taglib.json.util.JSONArray;
import atg.taglib.json.util.JSONObject;

import org.junit.Test;

public class ServicesTest {

	/**
	 * Arguments alternate key then value, so o("id", 1001, "goods_lev", 2) gives an object with
	 * those two keys; o() gives an empty object for requests that need one. An odd count throws on
	 * the missing value, and a key that is not a String fails the cast.
	 */
	static JSONObject o(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/**
	 * Returns the bag row id that requests take as server_id; when a user has several rows for the
	 * goods it is whichever row the query returns first, and null when there is none.
	 */
	static String bagId(int user, int goods) throws Exception {
		return one("select id from bag where user_id=" + user + " and goods_id=" + goods);
	}

	@Test
	public void bag() throws Exception {
		int u = user("Bag", 1, 0);
		int h = hero(u);
		Client c = login(u);
		// Two setuserbag calls for 1001 end as two rows, while two for 1040 end as one row with
		// count 2, as the asserts below check.
		c.call("setuserbag", o("id", 1001, "goods_lev", 2));
		c.call("setuserbag", o("id", 1001, "goods_lev", 2));
		c.call("setuserbag", o("id", 1040, "goods_lev", 1));
		assertEquals(1, c.call("setuserbag", o("id", 1040, "goods_lev", 1)).getJSONObject("data").getInt("info"));
		assertEquals("2", one("select count(*) from bag where goods_id=1001 and user_id=" + u));
		assertEquals("2", one("select count from bag where goods_id=1040 and user_id=" + u));
		// quiet because addEquip sends no reply; the new 1005 row starts at goods_lev 1.
		c.quiet("addEquip", 1005);
		assertEquals("1", one("select goods_lev from bag where goods_id=1005 and user_id=" + u));
		// Binding 1005 to the leader hero in the table makes it count as equipped for the reads
		// below.
		sql("update bag set hero_id=" + h + " where goods_id=1005");

		// getequip by user id lists the one equipped item, and getequips lists three entries whose
		// first carries the leader's class H011.
		assertEquals(1, c.call("getequip", u).getJSONArray("data").length());
		JSONArray equips = c.call("getequips", null).getJSONArray("data");
		assertEquals(3, equips.length());
		assertEquals("H011", equips.getJSONObject(0).getString("hero_class"));
		JSONObject bag = c.call("getBag", null).getJSONObject("data");
		// Unequipped rows are the two 1001 rows and the 1040 row, so arrayNonE has three and
		// arrayE holds 1005.
		assertEquals(3, bag.getJSONArray("arrayNonE").length());
		assertEquals("1005", bag.getJSONArray("arrayE").getJSONObject(0).getString("goods_id"));
	}

	@Test
	public void shopUseAndSell() throws Exception {
		int u = user("Shop", 1, 0);
		// Stamina starts at 190 so the potion's effect shows as a rise to 200 below.
		sql("update user set user_mcoin=1000, user_tili=190 where user_id=" + u);
		Client c = login(u);
		c.call("buyItem", o("equip", 1041, "money", 100, "type", 0));
		// Both type 0 buys at 100 are accepted with mess 0.
		assertEquals(0, c.call("buyItem", o("equip", 1041, "money", 100, "type", 0)).getJSONObject("data").getInt("mess"));
		// a price below 1 or above the purse buys nothing
		assertEquals(1, c.call("buyItem", o("equip", 1041, "money", -100, "type", 0)).getJSONObject("data").getInt("mess"));
		// The type 1 buy is refused too, so only two buys count: 1000 minus 2 × 100 leaves 800,
		// the bag count is 2 and buy_tili is 2.
		assertEquals(1, c.call("buyItem", o("equip", 1041, "money", 1, "type", 1)).getJSONObject("data").getInt("mess"));
		assertEquals("800", one("select user_mcoin from user where user_id=" + u));
		assertEquals("2", one("select count from bag where goods_id=1041 and user_id=" + u));
		assertEquals("2", one("select buy_tili from mission where user_id=" + u));

		String potion = bagId(u, 1041);
		// useEquip takes a nested goods_id object naming both the goods and the bag row; using one
		// potion leaves count 1 on that row.
		JSONObject used = c.call("useEquip", o("goods_id", o("goods_id", 1041, "server_id", potion))).getJSONObject("data");
		assertEquals(1041, used.getInt("equip"));
		assertEquals("200", one("select user_tili from user where user_id=" + u));
		assertEquals("10", one("select user_tili2 from user where user_id=" + u));
		assertEquals("1", one("select count from bag where id=" + potion));

		// updateBag on the same server_id deletes the row, so the count lookup returns null.
		c.call("updateBag", o("goods_id", o("server_id", potion)));
		assertEquals(null, one("select count from bag where id=" + potion));
	}

	@Test
	public void equipFosterAndStrengthen() throws Exception {
		int u = user("Equip", 1, 0);
		int h = hero(u);
		// Seeds an equipped 1001 on the leader, a loose 1002, a skill row for 1044 on the leader,
		// and 150 coins, which pays for one strengthen at 100.
		sql("insert into bag (user_id,goods_id,count,goods_lev,hero_id) values (" + u + ",1001,1,1," + h + ")");
		sql("insert into bag (user_id,goods_id,count,goods_lev) values (" + u + ",1002,1,1)");
		sql("insert into skill values (null,1044,-1," + h + "," + u + ",1,'DTX012')");
		sql("update user set user_mcoin=150 where user_id=" + u);
		Client c = login(u);
		String old = bagId(u, 1001), neu = bagId(u, 1002);
		// zhuangbei swaps by bag row id: the old row loses its hero_id and the new row takes the
		// hero.
		assertEquals(0, c.call("zhuangbei", o("oldgoodsid", old, "newgoodsid", neu, "heroid", h)).getJSONObject("data").getInt("code"));
		assertEquals(null, one("select hero_id from bag where id=" + old));
		assertEquals("" + h, one("select hero_id from bag where id=" + neu));

		sql("update hero set hero_foster='5,5,5,5' where hero_id=" + h);
		// Foster starts at 5,5,5,5 and the deltas tizhi 3, gongji -2, shenfa 0, xianshu 1 give
		// 8,3,5,6; the base and cur values are sent along with each delta.
		JSONObject f = o("hero_id", h, "basetizhi", "20", "curtizhi", "10", "tizhi", "3", "basegongji", "20", "curgongji", "10",
				"gongji", "-2", "baseshenfa", "20", "curshenfa", "10", "shenfa", "0", "basexianshu", "20", "curxianshu", "10", "xianshu", "1");
		assertEquals(1, c.call("addfoster", f).getJSONObject("data").getInt("info"));
		assertEquals("8,3,5,6", one("select hero_foster from hero where hero_id=" + h));
		assertEquals("1", one("select tizhanli from mission where user_id=" + u));
		// getfoster reports gongji as 3, the second stored field.
		assertEquals("3", c.call("getfoster", h).getJSONObject("data").getString("gongji"));

		c.call("qiangHua", o("id", 1002, "server_id", neu, "cost", 100));
		// The negative cost is refused with code 1, so only the first call counts: 1002 goes from
		// level 1 to 2, qianghua_count is 1 and 50 coins remain.
		assertEquals(1, c.call("qiangHua", o("id", 1002, "server_id", neu, "cost", -100)).getJSONObject("data").getInt("code"));
		assertEquals("2", one("select goods_lev from bag where id=" + neu));
		assertEquals("1", one("select qianghua_count from mission where user_id=" + u));
		// Strengthening skill 1044 with server_id 1 is refused; after the purse is reset to 100,
		// the call with the seeded skill row id raises it to level 2, counts one shengji and
		// spends all 100.
		assertEquals(1, c.call("qiangHua", o("id", 1044, "server_id", 1, "cost", 100)).getJSONObject("data").getInt("code"));
		sql("update user set user_mcoin=100 where user_id=" + u);
		c.call("qiangHua", o("id", 1044, "server_id", one("select id from skill where user_id=" + u), "cost", 100));
		assertEquals("2", one("select skill_lev from skill where user_id=" + u));
		assertEquals("1", one("select shengji_count from mission where user_id=" + u));
		assertEquals("0", one("select user_mcoin from user where user_id=" + u));
	}

	@Test
	public void recruiting() throws Exception {
		int u = user("Recruit", 1, 0);
		sql("update user set user_mcoin=500 where user_id=" + u);
		Client c = login(u);
		// quiet since addzhaomuhero answers nothing; param 2 gives an H022 hero with isteam -1 and
		// six skill rows.
		c.quiet("addzhaomuhero", 2);
		String h = one("select hero_id from hero where hero_class='H022' and user_id=" + u);
		assertEquals("-1", one("select isteam from hero where hero_id=" + h));
		assertEquals("6", one("select count(*) from skill where hero_id=" + h + " and user_id=" + u));
		assertEquals("1045", one("select skill_id from skill where skill_class='DTX010' and hero_id=" + h));
		// A negative money is refused with info 0; paying 200 sets isteam to 0 and leaves 500 −
		// 200 = 300.
		assertEquals("0", c.call("zhaomuhero", o("hero_id", h, "money", -200)).getJSONObject("data").getString("info"));
		assertEquals("1", c.call("zhaomuhero", o("hero_id", h, "money", 200)).getJSONObject("data").getString("info"));
		assertEquals("0", one("select isteam from hero where hero_id=" + h));
		assertEquals("300", one("select user_mcoin from user where user_id=" + u));
	}

	@Test
	public void missions() throws Exception {
		int u = user("Mission", 1, 0);
		Client c = login(u);
		// Each quiet request bumps one mission counter to 1, which getPrize then reports.
		c.quiet("tiaozhanboss", 1);
		c.quiet("tishenzhanli", null);
		JSONObject m = c.call("getPrize", o()).getJSONObject("data").getJSONObject("result");
		assertEquals("1", m.getString("tiaozhanfuben"));
		assertEquals("1", m.getString("tizhanli"));
		// tiaozhanfuben needs 10
		assertEquals(1, c.call("lingquPrize", o("pos", 3)).getJSONObject("data").getInt("code"));
		// pos 2 pays the tizhanli prize of 1000 coins and sets that counter to -1, so a later
		// tishenzhanli leaves it at -1 rather than counting again.
		JSONObject prize = c.call("lingquPrize", o("pos", 2)).getJSONObject("data");
		assertEquals(1000, prize.getInt("jiaqian"));
		assertEquals("-1", one("select tizhanli from mission where user_id=" + u));
		assertEquals("1000", one("select user_mcoin from user where user_id=" + u));
		c.quiet("tishenzhanli", null);
		assertEquals("-1", one("select tizhanli from mission where user_id=" + u));
	}

	@Test
	public void arena() throws Exception {
		// enemy gets a level 9 leader and a jjrank row before u; u gets a rank 5 jjresult worth
		// 50000 and five kezhan_count fights.
		int enemy = user("Enemy", 9, 0);
		int u = user("Arena", 1, 0);
		sql("insert into jjrank (user_id) values (" + enemy + "),(" + u + ")");
		sql("insert into jjresult (user_id,rank) values (" + u + ",5)");
		sql("update mission set kezhan_count=5 where user_id=" + u);
		String enemyRank = one("select rank from jjrank where user_id=" + enemy);
		Client c = login(u);
		// jingJi lists the enemy with its level 9 and the prize due to rank 5.
		JSONObject jj = c.call("jingJi", null).getJSONObject("data");
		assertEquals(50000, jj.getJSONObject("prize").getInt("value"));
		JSONArray enemies = jj.getJSONArray("result");
		assertEquals(enemy, enemies.getJSONObject(0).getInt("enemy_id"));
		assertEquals(9, enemies.getJSONObject(0).getInt("enemy_lev"));

		// the fight is the logged-in user's, whatever user_id says
		c.quiet("jingjiwin", o("user_id", enemy, "enemy_id", enemy));
		// After the win u holds the rank enemy had, and one of the five fights is used.
		assertEquals(enemyRank, one("select rank from jjrank where user_id=" + u));
		assertEquals("4", one("select kezhan_count from mission where user_id=" + u));
		c.quiet("jingjilose", o("user_id", enemy, "enemy_id", enemy));
		assertEquals("1", one("select user_win from user where user_id=" + u));
		assertEquals("1", one("select user_lose from user where user_id=" + u));
		// Moving the win back 25 hours puts the loss first in getJingji and gives the win a time
		// of 25.
		sql("update jingji set time=time - interval 25 hour where result=1 and user_id=" + u);
		JSONArray fights = c.call("getJingji", o()).getJSONObject("data").getJSONArray("result");
		assertEquals(0, fights.getJSONObject(0).getInt("iswin"));
		assertEquals(1, fights.getJSONObject(1).getInt("iswin"));
		assertEquals(25, fights.getJSONObject(1).getInt("time"));
		assertEquals("Enemy", fights.getJSONObject(0).getString("enemy_name"));

		// only the prize that rank 5 is due, and once
		assertEquals(1, c.call("getPrizeTq", o("prizetq", 100000)).getJSONObject("data").getInt("code"));
		assertEquals(0, c.call("getPrizeTq", o("prizetq", 50000)).getJSONObject("data").getInt("code"));
		assertEquals(1, c.call("getPrizeTq", o("prizetq", 50000)).getJSONObject("data").getInt("code"));
		assertEquals("50000", one("select user_mcoin from user where user_id=" + u));
		assertEquals("-1", one("select prize from mission where user_id=" + u));
		assertEquals("1", one("select status from jjresult where user_id=" + u));
		// After the claim, jingJi's prize carries this value2 text.
		assertEquals("已领取", c.call("jingJi", null).getJSONObject("data").getJSONObject("prize").getString("value2"));
	}

	@Test
	public void rankByLevelThenExp() throws Exception {
		// Level 60 is higher than any other leader these tests create, so these two take the first
		// two places in any test order, with exp 9 ahead of exp 5.
		int low = user("RankLow", 60, 5);
		int high = user("RankHigh", 60, 9);
		JSONArray rank = login(low).call("setRank", o()).getJSONObject("data").getJSONArray("rank");
		assertEquals("" + high, rank.getJSONObject(0).getString("user_id"));
		assertEquals("" + low, rank.getJSONObject(1).getString("user_id"));
	}

	@Test
	public void friendsAndMessages() throws Exception {
		int me = user("Friendly", 30, 0);
		int you = user("Neighbour", 32, 0);
		user("FarAway", 50, 0);
		Client c = login(me);
		// getnear returns only the level 32 user, not the one at 50.
		JSONArray near = c.call("getnear", 0).getJSONArray("data");
		assertEquals(1, near.length());
		assertEquals("Neighbour", near.getJSONObject(0).getString("nickname"));
		// search matches a fragment inside the nickname.
		assertEquals("" + you, c.call("search", "ighbo").getJSONArray("data").getJSONObject(0).getString("user_id"));

		assertEquals("addfriend", c.call("addfriend", you).getString("response"));
		// A repeat addfriend for the same user answers with response info instead.
		assertEquals("info", c.call("addfriend", you).getString("response"));
		// The friendship shows from the other user's side as well.
		assertEquals("" + me, login(you).call("getfriend", 0).getJSONArray("data").getJSONObject(0).getString("user_id"));
		c.call("delfriend", you);
		assertEquals(0, c.call("getfriend", 0).getJSONArray("data").length());

		Client y = login(you);
		y.call("sendmsg", o("you_id", me, "nickname", "Neighbour", "context", "hello"));
		JSONObject msg = c.call("getmessage", 0).getJSONArray("data").getJSONObject(0);
		assertEquals("hello", msg.getString("context"));
		// delmessage takes the id from getmessage's row.
		c.call("delmessage", msg.getInt("id"));
		assertEquals(0, c.call("getmessage", 0).getJSONArray("data").length());
	}

	@Test
	public void progressAndMoney() throws Exception {
		// The leader starts at level 1 with 150 exp.
		int u = user("Progress", 1, 150);
		int h = hero(u);
		sql("update user set user_mcoin=1000, user_hcoin=100, user_tili=50, user_tili2=20, daily1=1, daily2=1 where user_id=" + u);
		Client c = login(u);
		c.call("updateMissionStatus", 3);
		c.call("updateCity", 4);
		assertEquals("3", one("select user_mission_status from user where user_id=" + u));
		assertEquals("4", one("select city from user where user_id=" + u));
		// Type 0 takes from user_mcoin (1000 to 900), type 1 from user_hcoin (100 to 90), and type
		// 2 from both at once (900 to 800, 90 to 80).
		assertEquals("900", c.call("cutmoney", o("type", 0, "money", 100)).getJSONArray("data").getJSONObject(0).getString("money"));
		assertEquals("90", c.call("cutmoney", o("type", 1, "money", 10)).getJSONArray("data").getJSONObject(0).getString("money"));
		JSONObject both = c.call("cutmoney", o("type", 2, "tongqian", 100, "yuanbao", 10)).getJSONArray("data").getJSONObject(0);
		assertEquals("800", both.getString("tongqian"));
		assertEquals("80", both.getString("yuanbao"));

		// 150 + 100 passes the 200 of level 1, not the 600 of level 2
		assertEquals(1, c.call("upgrade", o("nowexp", 100)).getJSONObject("data").getInt("" + h));
		assertEquals("2", one("select hero_lev from hero where hero_id=" + h));
		// A further 10 only adds exp: 250 + 10 = 260, no level.
		assertEquals(0, c.call("upgrade", o("nowexp", 10)).getJSONObject("data").getInt("" + h));
		assertEquals("260", one("select hero_exp from hero where hero_id=" + h));

		// reward answers with two lines, read by the two reads, and the getHero_id call makes sure
		// the user_progress write is done. 260 + 1000 exp reaches level 3, and money -50 on type 0
		// takes user_mcoin from 800 to 850.
		c.send("reward", o("exp", o("nowexp", 1000), "tongqian", o("type", 0, "money", -50), "user_progress", 6));
		c.read();
		c.read();
		c.call("getHero_id", null);
		assertEquals("6", one("select user_progress from user where user_id=" + u));
		assertEquals("850", one("select user_mcoin from user where user_id=" + u));
		assertEquals("3", one("select hero_lev from hero where hero_id=" + h));
		// 1260 + 140 reaches the 1400 of level 3 exactly
		assertEquals(1, c.call("upgrade", o("nowexp", 140)).getJSONObject("data").getInt("" + h));
		assertEquals("4", one("select hero_lev from hero where hero_id=" + h));
		// moneyandexp also answers twice; type 1 money 30 takes user_hcoin from 80 to 50.
		c.send("moneyandexp", o("exp", o("nowexp", 0), "tongqian", o("type", 1, "money", 30)));
		c.read();
		c.read();
		assertEquals("50", one("select user_hcoin from user where user_id=" + u));

		// Shengwang goes from 0 to 15, cuttili takes 5 and 2 from 50 and 20, and daily with 2
		// clears daily2 while daily1 stays 1.
		c.quiet("addshengwang", 15);
		c.quiet("cuttili", o("tili", 5, "tili2", 2));
		c.call("daily", 2);
		assertEquals("15", one("select user_shengwang from user where user_id=" + u));
		assertEquals("45", one("select user_tili from user where user_id=" + u));
		assertEquals("18", one("select user_tili2 from user where user_id=" + u));
		assertEquals("1,0", one("select concat(daily1,',',daily2) from user where user_id=" + u));
	}

	@Test
	public void dochargeGrantsEachIndex() throws Exception {
		int u = user("Charge", 1, 0);
		Client c = login(u);
		for (String index : new String[] { "1", "2", "4", "3", "5", "6" })
			assertEquals(0, c.call("docharge", index).getJSONObject("data").getInt("code"));
		assertEquals("beibao", c.call("docharge", "7").getJSONObject("data").getJSONObject("data").getString("type"));
		assertEquals("131", one("select user_hcoin from user where user_id=" + u));
		assertEquals("140", one("select user_tili2 from user where user_id=" + u));
		assertEquals("60000", one("select user_mcoin from user where user_id=" + u));
		assertEquals("6", one("select count(*) from bag where user_id=" + u));
	}
}
