/*
 * Handles bag and charge requests. Each method is bound to a request name by @Request, takes the
 * user id from the session or a parameter, builds SQL text and runs it through BaseService's get
 * and set. Results go back through request.response under a key, usually the request name.
 * setuserbag stores low item ids as separate rows and stacks higher ids by count, and docharge
 * maps a numbered option to a currency, stamina or item grant.
 */
package com.galvonor.service;

import atg.taglib.json.util.JSONArray;
import atg.taglib.json.util.JSONException;
import atg.taglib.json.util.JSONObject;

import com.evdevel.anotation.HReq;
import com.evdevel.anotation.Request;
import com.evdevel.anotation.Service;
import com.evdevel.anotation.SrcParam;
import com.evdevel.mina.handler.HRequset;

@Service
public class BagService extends BaseService {
	/**
	 * Amounts added to user_hcoin for options 1, 2 and 4, read at index-1: option 2 adds 30 and
	 * option 4 adds 100; slot 2 is never read.
	 */
	private int[] chargeData = {1,30,0,100};

	// 获取用户授权装备
	@Request("getequip")
	public void getequip(@HReq HRequset request,@SrcParam int user_id){
		// Takes the user id from the request parameter rather than the session, and keeps only
		// rows with a non-empty hero_id.
		String sql="SELECT * from bag where user_id='"+user_id+"' and hero_id<>''";
		JSONArray data = get(sql);
		request.response("getequip", data);
	}
	
	//获取玩家背包装备
	@Request("getequips")
	public void getequips(@HReq HRequset request){
		System.out.println("sssssss");
		int user_id = getUser_id(request);
		// The left join keeps bag rows that have no hero, and their hero_class comes back as an
		// empty string. Only goods ids up to 1032 are listed, ordered by hero_id descending.
		String sql="select bag.id,bag.goods_id,bag.goods_lev,bag.count,bag.hero_id,bag.user_id,ifnull(hero.hero_class,\"\") hero_class from bag left join hero on hero.hero_id=bag.hero_id where bag.user_id="+user_id+" and bag.goods_id<=1032 order by bag.hero_id desc";
		JSONArray data = get(sql);
		request.response("getequips", data);
	}
	
	//捡东西
	@Request("setuserbag")
	public void setuserbag(@HReq HRequset requset, @SrcParam JSONObject data){
		boolean res = false;
		JSONObject result = new JSONObject();
		try {
			// Ids below 1039 always get a new row with count 1, so each pickup becomes its own
			// row.
			if(data.getInt("id")<1039){
				String sql = "insert into bag (user_id,goods_id,count,goods_lev) values ("+getUser_id(requset)+","+data.getInt("id")+",1,"+data.getInt("goods_lev")+")";
				res=set(sql);
			}else {
				// Ids 1039 and up stack into one row per user, goods id and level. Picking up id
				// 1040 at level 2 twice inserts the row and then updates it to count 2.
				int count=get("select count(*) count from bag where user_id="+getUser_id(requset)+" and goods_id="+data.getInt("id")+" and goods_lev = "+data.getInt("goods_lev")).getJSONObject(0).getInt("count");
				if(count==0){
					String sql = "insert into bag (user_id,goods_id,count,goods_lev) values ("+getUser_id(requset)+","+data.getInt("id")+",1,"+data.getInt("goods_lev")+")";
					res=set(sql);
				}else {
					String sql = "update bag set count=count+1 where user_id="+getUser_id(requset)+" and goods_id="+data.getInt("id")+" and goods_lev = "+data.getInt("goods_lev");
					res=set(sql);
				}
			}
			
			// info is 1 only if the chosen statement ran without an SQL error; a JSONException
			// skips the reply entirely.
			if(res){
				result.put("info", 1);
			}else {
				result.put("info", 0);
			}
			requset.response("setuserbag", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Request("docharge")
	public void docharge(@HReq HRequset request, @SrcParam String index) {
		System.out.println(index);
		String user_id = getUser_id(request) + "";
		onBuySuccess(request, user_id, index);
	}

	/**
	 * 购买成功
	 */
	private void onBuySuccess(HRequset requset, String user_id, String index) {
		JSONObject result = new JSONObject();
		JSONObject val = new JSONObject();
		try {
			// A non-numeric index throws here, and the catch below prints the error and sends no
			// reply.
			int billingIndex = Integer.parseInt(index);

			switch (billingIndex) {
			case 1:
			case 2:
			case 4:
				set("update user set user_hcoin=user_hcoin+"+chargeData[billingIndex-1]+" where user_id="+user_id);
				val.put("type", "hcoin");
				val.put("val", chargeData[billingIndex-1]);
				result.put("code", 0);
				result.put("data", val);
				break;
			case 3:
				set("update user set user_tili2=user_tili2+40 where user_id="+user_id);
				val.put("type", "tili2");
				val.put("val", 40);
				result.put("code", 0);
				result.put("data", val);
				break;
			case 5:
				set("update user set user_tili2=user_tili2+100 where user_id="+user_id);
				val.put("type", "tili2");
				val.put("val", 100);
				result.put("code", 0);
				result.put("data", val);
				break;
			case 6:
				set("update user set user_mcoin=user_mcoin+60000 where user_id="+user_id);
				val.put("type", "mcoin");
				val.put("val", 60000);
				result.put("code", 0);
				result.put("data", val);
				break;

			// Grants six fixed goods ids, each as a new level 1 row with count 1; the reply
			// carries a type but no val.
			case 7:
				set("insert into bag (user_id,goods_id,count,goods_lev) values ("+user_id+",1004,1,1)");
				set("insert into bag (user_id,goods_id,count,goods_lev) values ("+user_id+",1016,1,1)");
				set("insert into bag (user_id,goods_id,count,goods_lev) values ("+user_id+",1020,1,1)");
				set("insert into bag (user_id,goods_id,count,goods_lev) values ("+user_id+",1024,1,1)");
				set("insert into bag (user_id,goods_id,count,goods_lev) values ("+user_id+",1028,1,1)");
				set("insert into bag (user_id,goods_id,count,goods_lev) values ("+user_id+",1032,1,1)");
				val.put("type", "beibao");
				result.put("code", 0);
				result.put("data", val);
				break;
			// An unknown index still replies, but with an empty result object.
			default:
				break;
			}

			// The reply goes out under the key chongzhi, not under the request name docharge.
			requset.response("chongzhi", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
