/*
 * Serves game-client requests for one player's coins, bag, heroes, arena ranking and task rewards,
 * reading and writing SQL tables through the base class helpers get, set, getInt, getUniqueResult,
 * insert and update. Each @Request method finds the player through getUser_id (qiangHua uses the
 * "curuser" attribute instead), and most answer with a JSON object sent under their own request
 * key. The methods share state only through the database: buyItem, addfoster, qiangHua,
 * tiaozhanboss, tishenzhanli and the arena results raise counters in the mission table, and
 * lingquPrize pays from those counters and sets them to -1, which stops further increments. jingJi
 * shows an arena prize by jjresult rank, and getPrizeTq pays that same amount.
 */
package com.galvonor.service;

import atg.taglib.json.util.JSONArray;
import atg.taglib.json.util.JSONException;
import atg.taglib.json.util.JSONObject;

import com.evdevel.anotation.HReq;
import com.evdevel.anotation.Param;
import com.evdevel.anotation.Request;
import com.evdevel.anotation.Service;
import com.evdevel.anotation.SrcParam;
import com.evdevel.mina.handler.HRequset;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The value that set returns is treated as success throughout: replies carry 0 for success and 1
 * for failure in "mess", "code" or "info", except where noted.
 */
@Service
public class RoleService extends BaseService{

	/**
	 * 购买
	 * @param requset
	 * @param staticroleJson
	 */
	@Request("buyItem")
	public void buyItem(@HReq final HRequset requset,@SrcParam JSONObject staticroleJson){
		
			try {
				
				// equip is the goods id and type picks the currency: 0 charges user_mcoin, and any
				// other value charges user_hcoin.
				int equip = staticroleJson.getInt("equip");
				int money = staticroleJson.getInt("money");
				int type = staticroleJson.getInt("type");
				// 价格须为正且余额足够
				String coin = type==0 ? "user_mcoin" : "user_hcoin";
				// Nothing is written before this check passes. With a balance of 300 and money
				// 500, the reply is mess 1 and the bag and coins stay unchanged; money 0 or below
				// is refused the same way.
				if(money<=0 || getInt("select "+coin+" from user where user_id=?", getUser_id(requset))<money){
					requset.response("buyItem", new JSONObject().put("mess", 1));//失败
					return;
				}
				boolean isbag = false,isqian = false;
				// Goods below 1039 always get a new bag row each. Goods from 1039 up stack: a new
				// level-1 row is inserted only if none exists, and otherwise the existing count is
				// raised by one.
				if(equip<1039){
					isbag = set("insert into bag (user_id,goods_id,count,goods_lev) values ("+getUser_id(requset)+","+equip+",1,1)");
				}else{
					int count = get("select count(*) count from bag where user_id="+getUser_id(requset)+" and goods_id="+equip+" and goods_lev = 1").getJSONObject(0).getInt("count");
					if(count==0){
						isbag = set("insert into bag (user_id,goods_id,count,goods_lev) values ("+getUser_id(requset)+","+equip+",1,1)");
					}else{
						isbag = set("update bag set count=count+1 where user_id="+getUser_id(requset)+" and goods_id="+equip);
					}
				}
				//0铜元 金币
				if(type==0){
					isqian = set("update user set user_mcoin=user_mcoin-"+money+" where user_id="+getUser_id(requset));
				}
				//元宝
				else{
					isqian = set("update user set user_hcoin=user_hcoin-"+money+" where user_id="+getUser_id(requset));
				}
				JSONObject obj = new JSONObject();
				// The bag write and the coin write are separate statements; mess is 0 only when
				// both set calls report success.
				if(!isbag || !isqian){
					obj.put("mess", 1);//失败
				}else{
					obj.put("mess", 0);//成功
					// Goods 1039–1042 are the ones useEquip consumes. Buying one raises
					// mission.buy_tili unless it is -1, the value lingquPrize writes after paying
					// reward 0.
					if(equip>=1039 && equip<=1042){
						JSONObject totup = getUniqueResult("select buy_tili from mission where user_id="+getUser_id(requset));
						int buy_tili = totup.getInt("buy_tili");
						if(buy_tili != -1){
							set("update mission set buy_tili=buy_tili+1 where user_id="+getUser_id(requset));
						}
					}
				}
				requset.response("buyItem", obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * 取得排行
	 * @param requset
	 * @param staticroleJson
	 */
	@Request("setRank")
	public void setRank(@HReq final HRequset requset,@SrcParam JSONObject staticroleJson){
		try {
			// Returns every row of v_runk as "rank"; code is always 0.
			JSONArray array = get("select * from v_runk");
			JSONObject obj = new JSONObject();
			obj.put("rank", array);
			obj.put("code", 0);
			requset.response("setRank", obj);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 取得背包
	 * @param requset
	 */
	@Request("getBag")
	public void getBag(@HReq final HRequset requset){
			// Splits the player's bag into rows with no hero (arrayNonE) and rows attached to a
			// hero through zhuangbei (arrayE). The row id is renamed server_id, which is the id
			// clients send back to useEquip, updateBag, zhuangbei and qiangHua.
			JSONArray arrayNonE = get("select id server_id,hero_id,goods_id,goods_lev,count,user_id from bag where user_id="+getUser_id(requset)+" and hero_id is null");
			JSONArray arrayE = get("select id server_id,hero_id,goods_id,goods_lev,count,user_id from bag where user_id="+getUser_id(requset)+" and hero_id is not null");
			JSONObject equipJsonObject = new JSONObject();
			try {
				equipJsonObject.put("arrayNonE", arrayNonE);
				equipJsonObject.put("arrayE", arrayE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requset.response("getBag", equipJsonObject);	
	}
	/**使用装备（消耗品）
	 * @param request
	 * @param equip
	 */
	@Request("useEquip")
	public void useEquip(@HReq final HRequset request,@Param("goods_id") final JSONObject equip){
		final int user_id = getUser_id(request);
		JSONObject user =  getUniqueResult("select user_tili,user_tili2 from user where user_id="+user_id);
		try {
			int oldtili = user.getInt("user_tili");
			int oldtili2 = user.getInt("user_tili2");
			int addtili = 0 ;
			switch (equip.getInt("goods_id")) {
			case 1039:
				addtili = oldtili+5;
				break;
			case 1040:
				addtili = oldtili+10;
				break;
			case 1041:
				addtili = oldtili+20;
				break;
			case 1042:
				addtili = oldtili+50;
				break;
			default:
				break;
			}
			// 体力上限200，超出部分转入user_tili2
			int addtili2 = oldtili2;
			// Example: user_tili 180 with goods 1042 gives 230, so user_tili becomes 200 and
			// user_tili2 grows by 30.
			if (addtili >200) {
				addtili2 = oldtili2+(addtili-200);
				addtili = 200;
			}
			JSONObject object = new JSONObject();
			// Only bag rows not attached to a hero can be consumed. count stays 0 if the column is
			// missing.
			JSONArray array = get("select count from bag where user_id="+user_id+" and id ="+equip.getInt("server_id")+" and hero_id is null");
			int count=0;
			if (array.getJSONObject(0).has("count")) {
				count = array.getJSONObject(0).getInt("count");
			}
			boolean isupdate = false;
			// A stack of 1 deletes the row; any other count is lowered by one.
			if (count==1) {
				isupdate = set("delete from bag where user_id="+user_id+" and id ="+equip.getInt("server_id"));
			} else {
				isupdate = set("update bag set count=count-1 where user_id="+user_id+" and id ="+equip.getInt("server_id"));
			}
			// The new user_tili values are written only after the bag change succeeded. The reply
			// echoes goods_id so the client knows which item took effect.
			if(isupdate){
				isupdate = set("update user set user_tili="+addtili+",user_tili2 = "+addtili2+" where user_id="+user_id);
			}
			if(isupdate){
				object.put("mess", 0);
				object.put("equip", equip.getInt("goods_id"));
			}else {
				object.put("mess", 1);
			}
			request.response("useEquip", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**出售物品
	 * @param requset
	 * @param equip
	 */
	@Request("updateBag")
	public void updateBag(@HReq final HRequset requset, @Param("goods_id") final JSONObject equip){
		try{
			int count=0; 
			// Follows the same delete-or-decrement rule as useEquip, keyed by server_id, but it
			// has no hero filter and gives the user nothing. mess only reports whether the bag
			// write succeeded.
			JSONArray array = get("select count from bag where user_id="+getUser_id(requset)+" and id ="+equip.getInt("server_id"));
			if (array.getJSONObject(0).has("count")) {
				count = array.getJSONObject(0).getInt("count");
			}
			boolean isSuccess=false;
			if (count==1) {
				isSuccess = set("delete from bag where user_id="+getUser_id(requset)+" and id ="+equip.getInt("server_id"));
			} else {
				isSuccess = set("update bag set count=count-1 where user_id="+getUser_id(requset)+" and id ="+equip.getInt("server_id"));
			}
			JSONObject obj = new JSONObject();
			if (isSuccess) {
				obj.put("mess", 0);
			}else {
				obj.put("mess", 1);
			}
			requset.response("updateBag", obj);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Sends no reply; it only raises tiaozhanfuben while it is not -1, the counter behind
	 * lingquPrize reward 3.
	 */
	@Request("tiaozhanboss")
	public void tiaozhanboss(@HReq final HRequset request,@SrcParam final int equip){
 		set("update mission set tiaozhanfuben = tiaozhanfuben+1 where user_id='"+getUser_id(request)+"' and tiaozhanfuben<>-1");
	}
	/**
	 * The caller is always the winner. The mission update runs only while kezhan_count is not 0,
	 * so at 0 the fight uses no count and does not raise battle_count.
	 */
	@Request("jingjiwin")
	public void jingjiwin(@HReq final HRequset request,@Param("user_id") final int user_id,@Param("enemy_id") final int to_user_id){
		// 胜者是本连接的用户
		final int uid = getUser_id(request);
 		set("update mission set kezhan_count = kezhan_count-1,battle_count = battle_count+1 where user_id='"+getUser_id(request)+"' and kezhan_count<>0");
        // 胜者与对手交换排名
        String sql = "update jjrank set user_id=(if(user_id='"+uid+"','"+to_user_id+"','"+uid+"')) WHERE user_id='"+uid+"' or user_id='"+to_user_id+"';";
        // A single UPDATE with IF swaps the two user_ids between their jjrank rows, so each player
        // takes the other's rank. Example: caller 7 at rank 3 and enemy 9 at rank 2 become 7 at
        // rank 2 and 9 at rank 3. This happens whichever of the two was ranked higher.
        update(sql);
        // The rank is read after the swap, so the jingji log row (result 1) records the winner's
        // new rank.
        JSONObject object = getUniqueResult("select * from jjrank where user_id = "+uid);
        try {
	        sql ="insert into jingji (user_id,time,enemy_id,result,rank) values("+uid+",now(),"+to_user_id+",1,"+object.getInt("rank")+")";
	        set(sql);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A win adds one to lscount; jingjilose resets it to 1.
		sql ="update user set lscount = lscount+1,user_win=user_win+1 where user_id = "+uid;
		set(sql);
				
	}
	/**
	 * The same mission bookkeeping as jingjiwin, but ranks are not touched; the log row has result
	 * 0 and the caller's current rank.
	 */
	@Request("jingjilose")
	public void jingjilose(@HReq final HRequset request,@Param("user_id") final int user_id,@Param("enemy_id") final int to_user_id){
		final int uid = getUser_id(request);
 		set("update mission set kezhan_count = kezhan_count-1,battle_count = battle_count+1 where user_id='"+getUser_id(request)+"' and kezhan_count<>0");
        JSONObject object = getUniqueResult("select * from jjrank where user_id = "+uid);
        String sql;
        try {
			sql = "insert into jingji (user_id,time,enemy_id,result,rank) values("+uid+",now(),"+to_user_id+",0,"+object.getInt("rank")+")";
			set(sql);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sql ="update user set lscount = 1,user_lose=user_lose+1 where user_id = "+uid;
		set(sql);
	}
	
	@Request("jingJi")
	public void jingJi(@HReq final HRequset request){
		try {
			
			JSONObject object = new JSONObject();
			int user_id = getUser_id(request);
			// The inner query takes up to five players whose rank number is lower than the
			// caller's, meaning ranked above, nearest first. Example: a caller at rank 20 gets
			// ranks 19 to 15. The outer query keeps that descending order.
			String sql = "SELECT * from (SELECT user_id,rank from jjrank where user_id<>'"+user_id+"' and rank < "+
							"(select rank from jjrank where user_id = "+user_id+")"
											+" order by rank desc limit 5)"+" as c ORDER BY c.rank desc";
			
			JSONArray array = get(sql);
			
			JSONArray resultArray = new JSONArray();
			sql = "select kezhan_count,prize from mission where user_id = "+user_id;
			JSONObject mission = getUniqueResult(sql);
			sql = "select rank from jjresult where user_id = "+user_id;
			JSONObject jjresult = getUniqueResult(sql);
			
			int prize = mission.getInt("prize");
			int oldrank=0;
			if(jjresult.has("rank"))
				oldrank = jjresult.getInt("rank");
			JSONObject prizeJObject = new JSONObject();
			if (prize==0) {
				if (oldrank ==1) {
					prizeJObject.put("title", "排名第一的奖励:");
					prizeJObject.put("value", 100000);
					prizeJObject.put("timetitle", "领取时间:");
					prizeJObject.put("time", "今天");
					prizeJObject.put("isprize", true);
				} else if (oldrank >1 && oldrank<=10) {
					prizeJObject.put("title", "排名10的奖励:");
					prizeJObject.put("value", 50000);
					prizeJObject.put("timetitle", "领取时间:");
					prizeJObject.put("time", "今天");
					prizeJObject.put("isprize", true);
				}  else if (oldrank >10 && oldrank<=100) {
					prizeJObject.put("title", "排名100的奖励:");
					prizeJObject.put("value", 10000);
					prizeJObject.put("timetitle", "领取时间:");
					prizeJObject.put("time", "今天");
					prizeJObject.put("isprize", true);
				} 
				else if (oldrank >100 && oldrank<=500) {
					prizeJObject.put("title", "排名500的奖励:");
					prizeJObject.put("value", 5000);
					prizeJObject.put("timetitle", "领取时间:");
					prizeJObject.put("time", "今天");
					prizeJObject.put("isprize", true);
				} 
				else if (oldrank >500 && oldrank<=1000) {
					prizeJObject.put("title", "排名1000的奖励:");
					prizeJObject.put("value", 2000);
					prizeJObject.put("timetitle", "领取时间:");
					prizeJObject.put("time", "今天");
					prizeJObject.put("isprize", true);
				} 
				else {
					prizeJObject.put("title", "排名奖励:");
					prizeJObject.put("value2", "未达到名次");
					prizeJObject.put("timetitle", "新的奖励领取时间:");
					prizeJObject.put("time", "明天");
					prizeJObject.put("isprize", false);
				}
			} else {
				// Any nonzero prize, such as the -1 written by getPrizeTq, shows the claimed
				// state.
				prizeJObject.put("title", "排名奖励:");
				prizeJObject.put("value2", "已领取");
				prizeJObject.put("timetitle", "新的奖励领取时间:");
				prizeJObject.put("time", "明天");
				prizeJObject.put("isprize", false);
			}
			
			
			
			// For each opponent, the nickname comes from user and the level and class come from
			// their hero with isleade = 1. Missing fields default to an empty string or 0.
			for (int i = 0; i < array.size(); i++) {
				JSONObject enemy = new JSONObject();
				int enemy_id = array.getJSONObject(i).getInt("user_id");
				int rank = array.getJSONObject(i).getInt("rank");
				String enemy_name = "";
				String enemy_class="";
				int enemy_lev=0;
				sql = "select user_nickname from user where user_id = "+enemy_id;
				JSONObject enemyUser = getUniqueResult(sql);
				sql = "select hero_lev,hero_class from hero where user_id = "+enemy_id+" and isleade = 1";
				JSONObject enemyLeader = getUniqueResult(sql);
				if(enemyUser.has("user_nickname"))
					enemy_name = enemyUser.getString("user_nickname");	
				if(enemyLeader.has("hero_lev"))
					enemy_lev = enemyLeader.getInt("hero_lev");
				if(enemyLeader.has("hero_class"))
					enemy_class = enemyLeader.getString("hero_class");
				enemy.put("enemy_id", enemy_id);
				enemy.put("rank", rank);
				enemy.put("enemy_name", enemy_name);
				enemy.put("enemy_lev", enemy_lev);
				enemy.put("enemy_class", enemy_class);
				resultArray.add(enemy);
			}
			sql = "select lscount from user where user_id = "+user_id;
			JSONObject user = getUniqueResult(sql);
			sql = "select rank from jjrank where user_id = "+user_id;
			JSONObject jjrank = getUniqueResult(sql);
			// On success the reply carries the opponents, the remaining kezhan_count, the prize
			// block, the caller's current rank and lscount.
			if (resultArray != null) {
				object.put("code", 0);
				object.put("info", "竞技场信息获取成功");
				object.put("result", resultArray);
				object.put("kezhancount", mission.getInt("kezhan_count"));
				object.put("prize", prizeJObject);
				object.put("rank", jjrank.getInt("rank"));
				object.put("lscount", user.getInt("lscount"));
			} else {
				object.put("code", 1);
				object.put("info", "竞技场信息获取不成功,请重试");
			}
			
			
			request.response("jingJi", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Request("zhuangbei")
	public void zhuangbei(@HReq final HRequset request,@SrcParam final JSONObject object){
 		try {
			int old_goodsid = object.getInt("oldgoodsid");
			int new_goodsid = object.getInt("newgoodsid");
			int hero_id = object.getInt("heroid");
			boolean isupdateNew=false,isupdateOld=true;
			// oldgoodsid 0 means nothing is unequipped, and isupdateOld stays true. Otherwise that
			// bag row's hero_id is cleared before the new row is attached to heroid.
			if (old_goodsid!=0) {
				isupdateOld = set("update bag set hero_id = null where user_id="+getUser_id(request)+" and id ="+old_goodsid);
			}
			isupdateNew = set("update bag set hero_id = "+hero_id+" where user_id="+getUser_id(request)+" and id ="+new_goodsid);
			
			JSONObject obj = new JSONObject();
			// code 0 needs both writes to succeed; a failed write does not undo the other one.
			if (isupdateNew&&isupdateOld) {
				obj.put("code", 0);
			} else {
				obj.put("code", 1);
			}
			request.response("zhuangbei", obj);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Request("addfoster")
	public void addfoster(@HReq final HRequset request,@SrcParam final JSONObject object){
		try {
			String str = "SELECT hero_foster FROM `hero` where hero_id="+object.getInt("hero_id");
			JSONArray array = get(str);
			// hero_foster holds four comma-separated integers in the order tizhi, gongji, shenfa,
			// xianshu. getfoster reads the same order, and addzhaomuhero starts it at "0,0,0,0".
			String[] fos = array.getJSONObject(0).getString("hero_foster").split(",");
			
			JSONObject obj = new JSONObject();
			//体质  攻击 身法 仙术
			boolean	isupdate=false;
			// info 0 means all four stats would exceed their base after adding the delta, and
			// nothing is written. info 2 means all four would stay below half their base, using
			// integer division, and nothing is written either.
			if ((Integer.parseInt(object.getString("basetizhi")) < Integer.parseInt(object.getString("curtizhi"))+Integer.parseInt(object.getString("tizhi")))&&
					(Integer.parseInt(object.getString("basegongji"))< Integer.parseInt(object.getString("curgongji"))+Integer.parseInt(object.getString("gongji")))&&
					(Integer.parseInt(object.getString("baseshenfa"))< Integer.parseInt(object.getString("curshenfa"))+Integer.parseInt(object.getString("shenfa")))&&
					(Integer.parseInt(object.getString("basexianshu"))< Integer.parseInt(object.getString("curxianshu"))+Integer.parseInt(object.getString("xianshu")))) {
				obj.put("info", 0);
			}else if (Integer.parseInt(object.getString("basetizhi")) /2 > Integer.parseInt(object.getString("curtizhi"))+Integer.parseInt(object.getString("tizhi"))&&
					(Integer.parseInt(object.getString("basegongji"))/2 > Integer.parseInt(object.getString("curgongji"))+Integer.parseInt(object.getString("gongji")))&&
					(Integer.parseInt(object.getString("baseshenfa"))/2 > Integer.parseInt(object.getString("curshenfa"))+Integer.parseInt(object.getString("shenfa")))&&
					(Integer.parseInt(object.getString("basexianshu"))/2 > Integer.parseInt(object.getString("curxianshu"))+Integer.parseInt(object.getString("xianshu")))) {
						obj.put("info", 2);
			} else {
				if (Integer.parseInt(object.getString("basetizhi")) < Integer.parseInt(object.getString("curtizhi"))+Integer.parseInt(object.getString("tizhi")))
					fos[0] = String.valueOf(Integer.parseInt(fos[0])- Integer.parseInt(object.getString("tizhi")));
				if (Integer.parseInt(object.getString("basegongji"))< Integer.parseInt(object.getString("curgongji"))+Integer.parseInt(object.getString("gongji")))
					fos[1] = String.valueOf(Integer.parseInt(fos[1])- Integer.parseInt(object.getString("gongji")));
				if (Integer.parseInt(object.getString("baseshenfa"))< Integer.parseInt(object.getString("curshenfa"))+Integer.parseInt(object.getString("shenfa")))
					fos[2] = String.valueOf(Integer.parseInt(fos[2])- Integer.parseInt(object.getString("shenfa")));
				if (Integer.parseInt(object.getString("basexianshu"))< Integer.parseInt(object.getString("curxianshu"))+Integer.parseInt(object.getString("xianshu")))
					fos[3] = String.valueOf(Integer.parseInt(fos[3])- Integer.parseInt(object.getString("xianshu")));
				String fosterString = ((Integer.parseInt(fos[0]) + Integer.parseInt(object.getString("tizhi"))) + "," + (Integer
						.parseInt(fos[1]) + Integer.parseInt(object
						.getString("gongji"))) + "," + (Integer.parseInt(fos[2]) + Integer
						.parseInt(object.getString("shenfa"))) + "," + (Integer
						.parseInt(fos[3]) + Integer.parseInt(object
						.getString("xianshu"))));
				isupdate = set("update `hero` set hero_foster = '"+fosterString+"' where user_id='"+getUser_id(request)+"' and hero_id='"+object.getInt("hero_id")+"'");
				// info 1 and a tizhanli increment (skipped when -1) happen only on a successful
				// write; if the write fails, the reply has no info field.
				if (isupdate) {
					obj.put("info", 1);
					set("update `mission` set tizhanli = tizhanli+1 where user_id='"+getUser_id(request)+"' and tizhanli<>-1");
				}
			
			}
			request.response("addfoster", obj);
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Request("getfoster")
	public void getfoster(@HReq final HRequset request,@SrcParam final int hero_id){
		String str = "SELECT hero_foster FROM `hero` where hero_id="+hero_id;
		JSONArray array = get(str);
		try {
			// Returns the four foster values as the strings stored in hero_foster.
			String[] fos = array.getJSONObject(0).getString("hero_foster").split(",");
			JSONObject object = new JSONObject();
			object.put("tizhi", fos[0]);
			object.put("gongji", fos[1]); 
			object.put("shenfa", fos[2]); 
			object.put("xianshu", fos[3]); 
			request.response("getfoster", object);
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Request("qiangHua")
	public void qiangHua(@HReq final HRequset request,@Param("id") final int id,@Param("server_id") final int server_id,@Param("cost") final int cost){
		

			JSONObject obj = new JSONObject();
			try {
				// The caller comes from the "curuser" request attribute rather than getUser_id.
				int currentUserId = ((JSONObject)request.getAttribute("curuser")).getInt("user_id");
				int mcoin = getUniqueResult("select user_mcoin from user where user_id = "+currentUserId).getInt("user_mcoin");
				// cost must be positive and no more than user_mcoin; otherwise the reply is code 1
				// and nothing is charged.
				if (cost <= 0 || mcoin < cost) {
					obj.put("code", 1);
					obj.put("info", "铜钱不足");
				} else {
					set("update user set user_mcoin = user_mcoin-"+cost+" where user_id = "+currentUserId);
					// id小于1043为装备，否则为技能
					if (id<1043) {
						set("update bag set goods_lev= goods_lev + 1 where user_id = "+currentUserId+" and id = "+server_id+" ");
						set("update mission set qianghua_count= qianghua_count + 1 where qianghua_count <> -1 and user_id = "+currentUserId);
						obj.put("info", "强化成功");
					} else {
						set("update skill set skill_lev= skill_lev + 1 where user_id = "+currentUserId+" and id = "+server_id+" ");
						set("update mission set shengji_count= shengji_count + 1 where shengji_count <> -1 and user_id = "+currentUserId);
						obj.put("info", "升级成功");
					}
					// code 0 does not depend on the results of the set calls above.
					obj.put("code", 0);

				}
				request.response("qiangHua", obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	/**
	 * Sends no reply; it raises tizhanli while it is not -1, the counter behind lingquPrize reward
	 * 2.
	 */
	@Request("tishenzhanli")
	public void tishenzhanli(@HReq final HRequset request){
		set("update mission set tizhanli= tizhanli + 1 where tizhanli <> -1 and user_id = "+getUser_id(request));
	}
	
	@Request("zhaomuhero")
	public void zhaomuhero(@HReq final HRequset request,@SrcParam final JSONObject obj){
		try{
			JSONObject object = new JSONObject();
			int hero_id = obj.getInt("hero_id");
			int money = obj.getInt("money");
			// The && chain short-circuits: the balance is checked, then charged, and the hero
			// update at 500 runs only if the charge succeeded.
			if(money>0 && getInt("select user_mcoin from user where user_id=?", getUser_id(request))>=money
					&& set("update user set user_mcoin=user_mcoin-"+money+" where user_id="+getUser_id(request))){
				// isteam 0 marks the hero as recruited; addzhaomuhero inserts heroes with isteam
				// -1. The reply uses the strings "1" and "0".
				if(set("update `hero` set isteam = 0 where user_id='"+getUser_id(request)+"' and hero_id='"+hero_id+"'")){
					object.put("info", "1");
				}else{
					object.put("info", "0");
				}
			}else{
				object.put("info", "0");
			}
			request.response("zhaomuhero", object);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	@Request("addzhaomuhero")
	public void addzhaomuhero(@HReq final HRequset request,@SrcParam final int zhaoid){
		int user_id = getUser_id(request);
		String hero_foster = "0,0,0,0";
		int hero_role = 0;
		// zhaoid 1 and 4 give role 2, 2 and 6 give role 1, and 3 and 5 give role 3; any other
		// zhaoid leaves role 0.
		switch (zhaoid) {
		case 1:
			hero_role = 2;
			break;
		case 2:
			hero_role = 1;
			break;
		case 3:
			hero_role = 3;
			break;
		case 4:
			hero_role = 2;
			break;
		case 5:
			hero_role = 3;
			break;
		case 6:
			hero_role = 1;
			break;
		default:
			break;
		}
		int hero_lev = 1;
		int hero_exp = 0;
		int isteam = -1;
		int islead = 0;
		int pos = 4;
		// hero_class is "H02" followed by zhaoid, so zhaoid 3 gives "H023". The new hero starts at
		// level 1 with foster "0,0,0,0" and pos 4.
		String sql = "insert into hero (user_id,hero_role,hero_class,hero_foster,hero_lev,hero_exp ,isteam,isleade,pos) values ( "+user_id+",'"+hero_role+"','H02"+zhaoid+"','"+hero_foster+"',"+hero_lev+","+hero_exp+","+isteam+","+islead+","+pos+")";
		// insert returns the new hero id, which every skill row below is linked to. No reply is
		// sent.
		int hero_id = insert(sql);
		int skill = 0;
		int jueji = 0;
		String skill_class = "";
		String jueji_class = "";
		// The role picks one skill row and one jueji row, each with its own id and class. Role 0
		// leaves both ids at 0 and the classes empty, and they are inserted like that.
		switch (hero_role) {
		case 1:
			skill = 1045;
			skill_class = "DTX010";
			jueji = 1046;
			jueji_class = "DTX001";
			break;
		case 2:
			skill = 1044;
			skill_class = "DTX012";
			jueji = 1052;
			jueji_class = "DTX007";
			break;
		case 3:
			skill = 1043;
			skill_class = "DTX011";
			jueji = 1049;
			jueji_class = "DTX004";
			break;


		default:
			break;
		}
		sql = "insert into skill values(null,"+skill+",-1,"+hero_id+","+user_id+",1,'"+skill_class+"')";
		set(sql);
		sql = "insert into skill values(null,"+jueji+",-1,"+hero_id+","+user_id+",1,'"+jueji_class+"')";
		set(sql);
		set("insert into skill values(null,1055,1,"+hero_id+","+user_id+",1,null)");
		set("insert into skill values(null,1056,1,"+hero_id+","+user_id+",1,null)");
		set("insert into skill values(null,1057,1,"+hero_id+","+user_id+",1,null)");
		set("insert into skill values(null,1058,1,"+hero_id+","+user_id+",1,null)");
	}
	@Request("getPrize")
	public void getPrize(@HReq final HRequset request,@SrcParam final JSONObject obj){
		try {
			JSONObject object = new JSONObject();
			int user_id = getUser_id(request);
			// Returns the caller's whole mission row so the client can show every task counter.
			JSONObject resultJson = getUniqueResult("select * from mission where user_id="+user_id);
			if(resultJson !=null){
				object.put("code", 0);
				object.put("result", resultJson);
			}
			else{
				object.put("code", 1);
			}
			
			request.response("getPrize", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Request("lingquPrize")
	public void lingquPrize(@HReq final HRequset request,@SrcParam final JSONObject obj){
		try {
			
			JSONObject object = new JSONObject();
			int user_id = getUser_id(request);
			int pos = obj.getInt("pos");
			// pos indexes both arrays and must be 0–5. For example, pos 1 checks battle_count
			// against 15 and pays 5000 to user_mcoin.
			String[] colnameString = {"buy_tili","battle_count","tizhanli","tiaozhanfuben","qianghua_count","shengji_count"};
			Integer[] mcoin = {2000,5000,1000,2000,5000,5000};
			JSONObject resultJson = getUniqueResult("select "+colnameString[pos]+" from mission where user_id="+user_id);
			int result = resultJson.getInt(colnameString[pos]);
			if(resultJson !=null){
				// After a payout the column is set to -1. -1 fails every threshold in
				// isPrizeReached, and the increment statements skip -1, so each reward can be paid
				// once.
				if(isPrizeReached(pos, result)){
					object.put("code", 0);
					object.put("info", "奖励领取成功");
					object.put("jiaqian", mcoin[pos]);
					set("update mission set "+colnameString[pos]+" =-1 where user_id="+user_id);
					set("update user set user_mcoin = user_mcoin+"+mcoin[pos]+" where user_id="+user_id);
				}else{
					object.put("code", 1);
					object.put("info", "奖励领取不成功,请重试");
				}
			}
			else{
				object.put("code", 1);
				object.put("info", "奖励领取不成功,请重试");
			}
			
			request.response("lingquPrize", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 判断任务进度是否达到领取奖励的条件
	private boolean isPrizeReached(int pos,int item){
		boolean result = false;
		switch (pos) {
		case 0:
			if(item>=1){
				result = true;
			}
			break;
		case 1:
			if(item>=15){
				result = true;
			}
			break;
		case 2:
			if(item>=1){
				result = true;
			}
			break;
		case 3:
			if(item>=10){
				result = true;
			}
			break;
		case 4:
			if(item>=20){
				result = true;
			}
			break;
		case 5:
			if(item>=10){
				result = true;
			}
			break;
		default:
			break;
		}
		return result;
	}
	
	@Request("getJingji")
	public void getJingji(@HReq final HRequset request,@SrcParam final JSONObject obj){
		try {
			JSONObject object = new JSONObject();
			int user_id = getUser_id(request);
			// Takes the caller's three newest arena log rows, newest first, and adds each
			// opponent's nickname and leader hero level.
			String sql = "select * from jingji where user_id= "+user_id+" order by time desc limit 3";
			JSONArray resultJson = get(sql);
			JSONArray resultArray = new JSONArray();
			for (int i = 0; i < resultJson.size(); i++) {
				int enemy_id = resultJson.getJSONObject(i).getInt("enemy_id");
				sql = "select user_nickname from user where user_id = "+enemy_id;
				JSONObject enemyUser = getUniqueResult(sql);
				String enemy_name = enemyUser.getString("user_nickname");	
				sql = "select hero_lev from hero where user_id = "+enemy_id+" and isleade = 1";
				JSONObject enemyLeader = getUniqueResult(sql);
				System.out.println("地方信息"+enemyLeader.toString());
				int enemy_lev = enemyLeader.getInt("hero_lev");
				int iswin = resultJson.getJSONObject(i).getInt("result");
				JSONObject result = new JSONObject();
				result.put("enemy_id", enemy_id);
				result.put("enemy_name", enemy_name);
				result.put("enemy_lev", enemy_lev);
				result.put("iswin", iswin);
				int rank = resultJson.getJSONObject(i).getInt("rank");
				result.put("rank", rank);
				SimpleDateFormat  format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					// The stored time is parsed as yyyy-MM-dd HH:mm:ss in the default time zone.
					// If parsing fails, the row is still added, only without "time".
					Date date=format.parse(resultJson.getJSONObject(i).getString("time"));
					Calendar c = Calendar.getInstance();
					long newtime = c.getTimeInMillis();
					c.setTime(date);
					long oldtime = c.getTimeInMillis();
					// 距今的小时数
					int hours = (int) ((newtime-oldtime)/3600000);
					System.out.println("现在时间是:"+hours);
					result.put("time", hours);

				} catch (ParseException e) {
					e.printStackTrace();
				} 
				
				resultArray.add(result);
			}
			if (resultArray != null) {
				object.put("code", 0);
				object.put("info", "竞技场信息获取成功");
				object.put("result", resultArray);
			} else {
				object.put("code", 1);
				object.put("info", "竞技场信息获取不成功,请重试");
			}
			
			
			request.response("getJingji", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Request("getPrizeTq")
	public void getPrizeTq(@HReq final HRequset request,@SrcParam final JSONObject obj){
		try {
			int prizetq = obj.getInt("prizetq");
			int user_id = getUser_id(request);
			// 未领取时按jjresult的排名发奖, 与jingJi所示相同
			int oldrank = getInt("select jjresult.rank from jjresult inner join mission on mission.user_id=jjresult.user_id where jjresult.user_id=? and mission.prize=0", user_id);
			// Gives the same tiers as jingJi. Example: rank 42 gives 10000, and any rank below 1
			// or above 1000 gives 0.
			int due = oldrank<1 ? 0 : oldrank==1 ? 100000 : oldrank<=10 ? 50000 : oldrank<=100 ? 10000 : oldrank<=500 ? 5000 : oldrank<=1000 ? 2000 : 0;
			JSONObject object = new JSONObject();
			boolean isupdate = false;
			// A payout needs a positive amount due and a client prizetq exactly equal to it;
			// otherwise the reply is code 1 and nothing is written.
			isupdate = due>0 && prizetq==due && set("update user set user_mcoin = user_mcoin +"+prizetq+" where user_id="+user_id);
			// After the credit, prize -1 makes jingJi show the claimed branch and empties the join
			// at 741.
			if (isupdate) {
				object.put("code", 0);
				object.put("info", "领取奖励成功");
				set("update mission set prize =-1 where user_id="+user_id);
				set("update jjresult set status = 1 where user_id="+user_id);
			}
			else {
				object.put("code", 1);
				object.put("info", "领取奖励不成功,请重试");
			}
			request.response("getPrizeTq", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
