/*
 * Serves client requests for the social side of the game (nearby players, friends, offline
 * messages, search, world chat) and for player progress (missions, currencies, hero experience,
 * stamina). Each handler is bound to a request name by @Request. It takes the caller's id from
 * getUser_id, builds SQL, and runs it through the inherited get, set, getCount or getUniqueResult
 * helpers. It answers through requset.response with a key the client reads. The set helper's
 * boolean result is the only success signal used. reward and moneyandexp chain cutmoney and
 * upgrade, so those calls produce two responses in that order.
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

@Service
/**
 * 好友系统
 * */
public class UserService extends BaseService{

	//经验表
	public int[] exparray = new int[]{200,600,1400,2800,5000,8200,12600,18400,25800,35000,46200,59600,75400,93800,115000,139200,166600,197400,231800,
			270000,312200,358600,409400,464800,525000,590200,660600,736400,817800,905000,998200,1097600,1203400,1315800,1435000,1561200,1694600,1835400,1983800,2140000
			,2304200,2476600,2657400,2846800,3045000,3252200,3468600,3694400,3929800,4175000,4430200,4695600,4971400,5257800,5555000,5863200,6182600,6513400,6855800,7210000};
			
	/**
	 * 获取附近的玩家
	 * */
	@Request(value="getnear")
	public void getnear(@HReq HRequset requset,@SrcParam int id){//user_lev + ['-5,+5']
		int user_id=getUser_id(requset);
		// Candidates are users whose lead hero (isleade=1) is within five levels of the caller's
		// lead hero, excluding the caller. Twenty are picked at random, and the outer query then
		// sorts them by level and experience, both descending. For example, a caller at level 12
		// sees players at levels 7 to 17.
		JSONArray array=get("select c.* from (SELECT `user`.user_id user_id,`user`.user_loginname user_loginname,`user`.user_nickname nickname,`user`.user_shengwang shengwang,`hero`.hero_exp jy,`hero`.hero_lev dj,`hero`.hero_role role,hero.hero_class code,`hero`.hero_foster foster FROM hero INNER JOIN `user` ON `user`.user_id = hero.user_id and isleade=1 WHERE hero.hero_lev BETWEEN (SELECT hero.hero_lev from hero WHERE hero.user_id='"+user_id+"' and hero.isleade='1')-5 AND (SELECT hero.hero_lev lev from hero WHERE hero.user_id='"+user_id+"' and hero.isleade='1')+5 AND hero.user_id <> '"+user_id+"' ORDER BY RAND() LIMIT 20)c ORDER BY c.dj desc,c.jy desc");
		requset.response("near", array);
	}
	
	/**
	 * 添加好友
	 * */
	@Request(value="addfriend")
	public void addfriend(@HReq HRequset requset,@SrcParam int you_id){
		JSONObject obj=new JSONObject();
		JSONArray array = new JSONArray();
		int my_id=getUser_id(requset);
		
		try {
			// isFriend checks both directions, so a pair already linked from either side is never
			// inserted again; in that case the reply is an empty array under info.
			if(isFriend(my_id,you_id)){//已经是好友
				requset.response("info", array);
			}else {
				// On a successful insert the new friend's profile is returned under addfriend. Any
				// exception is only printed, and then no response is sent at all.
				if(set("insert into friend values('"+my_id+"','"+you_id+"')")){
					array=get("SELECT `user`.user_id user_id,`user`.user_loginname user_loginname,`user`.user_nickname nickname,`user`.user_shengwang shengwang,hero.hero_class code,hero.hero_exp jy,hero.hero_lev dj,`hero`.hero_role role,`hero`.hero_foster foster  from user,hero where user.user_id='"+you_id+"' and hero.user_id='"+you_id+"'");
					requset.response("addfriend", array);
				}else {
					obj.put("info", "添加失败");
					requset.response("info", obj);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		
	}
	
	/**
	 * 判断是否是好友
	 * */
	public boolean isFriend(int user_uuid_me,int user_uuid_you) throws Exception
	{
		// A friendship is stored as a single row in whichever direction it was added, so both
		// orderings are counted.
		String sql = "select count(*) rowCount from friend where (user_id='"+user_uuid_me+"' and friend_id='"+user_uuid_you+"') or (user_id='"+user_uuid_you+"' and friend_id='"+user_uuid_me+"')";
		int count=getCount(sql);
		if(count>0)
			return true;
		else return false;
	}
	
	/**
	 * 获取好友
	 * */
	@Request(value="getfriend")
	public void getfriend(@HReq HRequset requset,@SrcParam int user_id){
		int user_id1=getUser_id(requset);
		// The IF picks the other party of each row, so friends added by either side are listed.
		// Only lead heroes are joined, and the list is sorted by level, then experience,
		// descending.
		String sql = "SELECT `user`.user_id user_id,`user`.user_loginname user_loginname,`user`.user_nickname nickname,`user`.user_shengwang shengwang,hero.hero_class code,hero.hero_exp jy,hero.hero_lev dj,`hero`.hero_role role,`hero`.hero_foster foster from `user` INNER JOIN (select IF(friend.user_id='"+user_id1+"',friend.friend_id,friend.user_id) f_uuid FROM friend where friend.user_id='"+user_id1+"' or friend.friend_id='"+user_id1+"')a ON a.f_uuid=`user`.user_id inner join hero on hero.user_id=`user`.user_id and hero.isleade=1 order by hero.hero_lev desc ,hero.hero_exp desc ";
		JSONArray array=get(sql);
		requset.response("friend", array);
	}
	
	/**
	 * 删除好友
	 * */
	@Request(value="delfriend")
	public void delfriend(@HReq HRequset requset,@SrcParam int you_id){
		JSONArray array=new JSONArray();
		int me_id=getUser_id(requset);
		//好友关系可能由任意一方添加
		if(set("delete from friend where (user_id="+me_id+" and friend_id="+you_id+") or (user_id="+you_id+" and friend_id="+me_id+")")){
			// After a successful delete the former friend's profile goes back under user; a failed
			// delete answers with a plain string under info.
			array=get("SELECT `user`.user_id user_id,`user`.user_loginname user_loginname,`user`.user_nickname nickname,`hero`.hero_exp jy,`hero`.hero_lev dj,`hero`.hero_role role  from user,hero where user.user_id='"+you_id+"' and hero.user_id='"+you_id+"'");
			requset.response("user", array);
		}else{
			requset.response("info", "删除失败");
		}
	}
	
	/**
	 * 发送私信
	 * */
	@Request(value="sendmsg")
	public void sendmsg(@HReq HRequset requset,@Param("you_id")int you_id,@Param("nickname")String nickname,@Param(value="context")String context){
		JSONObject obj=new JSONObject();
		int me_id=getUser_id(requset);
		// The free-text fields pass through escape before being quoted; the id column is given
		// null and the send time comes from the database's now().
		if(set("insert into message values(null,'"+me_id+"','"+you_id+"','"+escape(context)+"',now(),'"+escape(nickname)+"')")){
			try {
				obj.put("info", "发送成功");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			try {
				obj.put("info", "发送失败");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		requset.response("info", obj);
	}
	
	/**
	 * 获取离线信息
	 * */
	@Request(value="getmessage")
	public void getmessage(@HReq HRequset requset,@SrcParam int user_id){
		// Only messages addressed to the caller are returned, and the inner join drops any whose
		// sender has no user row.
		String sql = "SELECT message.msg_id id, message.user_id_from `from`,message.nick_name,message.msg_context context,message.send_time send_time FROM message INNER JOIN `user` ON `user`.user_id = message.user_id_from WHERE message.user_id_to='"+getUser_id(requset)+"'";
		JSONArray array=get(sql);
		requset.response("msg", array);
	}
	
	/**
	 * 删除离线信息
	 * */
	@Request(value="delmessage")
	public void delmessage(@HReq HRequset requset,@SrcParam int msg_id){
		int uid=getUser_id(requset);
		JSONObject obj=new JSONObject();
		// Matching on user_id_to as well as msg_id limits deletion to the caller's own inbox. The
		// empty delmsg reply is sent whatever set returns.
		String sql = "delete FROM message WHERE message.user_id_to='"+uid+"' and msg_id='"+msg_id+"'";
		set(sql);	
		requset.response("delmsg", obj);
	}
	
	
	/**
	 * 查找玩家
	 * */
	@Request(value="search")
	public void search(@HReq HRequset requset,@SrcParam String name){
		int user_id=getUser_id(requset);
		// escape guards only quotes and backslashes, so % or _ in the name still act as LIKE
		// wildcards. A search for "ab" matches "xaby". The caller is excluded, and at most 20
		// random matches are sent.
		JSONArray array=get("select `user`.user_id user_id,`user`.user_nickname nickname,`user`.user_win user_win,`user`.user_lose user_lose,hero.hero_exp jy,hero.hero_lev dj,hero.hero_role role FROM `user`inner join hero on hero.user_id=`user`.user_id and hero.isleade='1' where user.user_id <> '"+user_id+"' AND `user`.user_nickname LIKE '%"+escape(name)+"%' ORDER BY RAND() LIMIT 20");
		requset.response("search", array);
	}
	
	/**
	 * 转义SQL字符串中的特殊字符
	 * */
	private String escape(String value){
		// A null input stays null, which string concatenation turns into the text null.
		if(value==null)
			return null;
		// Backslashes are doubled and single quotes become two quotes, so it's becomes it''s and
		// a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * 世界聊天
	 * */
	@Request(value="chat")
	public void chat(@HReq HRequset request,@SrcParam JSONObject obj){
		// The received object is forwarded unchanged to every mapped connection, the sender
		// included, skipping null entries.
		for(HRequset r :idHRequestMapping.values()){
			if(r!=null)
				r.response("chat", obj);
		}
	}	
	
	/**
	 * 更新任务进度
	 * */
	@Request(value="UpdateMissionID")
	public void updataMissionID(@HReq HRequset requset,@SrcParam int mID){
		JSONObject js = new JSONObject();
		int user_id = getUser_id(requset);
		set("update user set user_mission_id= "+mID+" where user_id= "+user_id);
		try {
			// Success 1 is reported whatever the update's outcome.
			js.put("Success", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requset.response("UpdateMissionID", js);
	}
	
	/**
	 * 更新任务状态
	 * */
	@Request(value="updateMissionStatus")
	public void updateMStatus(@HReq HRequset requset,@SrcParam int mStatus){
		JSONObject js = new JSONObject();
		int user_id = getUser_id(requset);
		set("update user set user_mission_status= "+mStatus+" where user_id= "+user_id);
		try {
			js.put("Success", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply uses the key UpdateMissionID, the same key as updataMissionID.
		requset.response("UpdateMissionID", js);
	}
	
	/**
	 * 更新经验进度币
	 * */
	@Request(value="reward")
	public void reward(@HReq HRequset requset,@Param("exp")JSONObject exp,@Param("tongqian")JSONObject tongqian,@Param("user_progress")int user_progress){
		// The coin deduction runs first, then the experience gain, and each sends its own
		// response. A user_progress of -1 leaves progress untouched, and the progress write sends
		// no reply.
		cutmoney(requset, tongqian);
		upgrade(requset, exp);
		if(user_progress!=-1){
			set("update user set user_progress="+user_progress+" where user_id="+getUser_id(requset));
		}
	}
	/**
	 * 更新经验币
	 * */
	@Request(value="moneyandexp")
	public void moneyandexp(@HReq HRequset requset,@Param("exp")JSONObject exp,@Param("tongqian")JSONObject tongqian){
		cutmoney(requset, tongqian);
		upgrade(requset, exp);
	}
	
	/**
	 * 金币减扣
	 * */
	@Request(value="cutmoney")
	public void cutmoney(@HReq HRequset requset,@SrcParam JSONObject object){
		try {
			int money=0,tongqian=0,yuanbao=0;
			// Types 0 and 1 read only money; any other type reads tongqian and yuanbao instead,
			// and a missing key throws, which skips every update.
			int type=object.getInt("type");
			if(type==0||type==1)
				money=object.getInt("money");
			else {
				tongqian=object.getInt("tongqian");
				yuanbao=object.getInt("yuanbao");
			}
			JSONArray array=new JSONArray();
			// Concatenating "+" with -money turns money=50 into user_mcoin+-50, so a positive
			// amount deducts and a negative one adds.
			if(type==0){
				set("update user set user_mcoin=user_mcoin+"+-money+" where user_id="+getUser_id(requset));
				array=get("SELECT user_mcoin money FROM `user` where user_id="+getUser_id(requset));
			}else if(type==1){
				set("update user set user_hcoin=user_hcoin+"+-money+" where user_id="+getUser_id(requset));
				array=get("SELECT user_hcoin money FROM `user` where user_id="+getUser_id(requset));
			}else{
				set("update user set user_mcoin=user_mcoin-"+tongqian+" , user_hcoin=user_hcoin+"+-yuanbao+" where user_id="+getUser_id(requset));
				array=get("SELECT user_mcoin tongqian,user_hcoin yuanbao FROM `user` where user_id="+getUser_id(requset));
			}
			requset.response("cutmoney", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 每日领取奖励
	 * */
	@Request(value="daily")
	public void daily(@HReq HRequset requset,@SrcParam int index){
		// Claiming sets the daily flag to 0; any index other than 1 or 2 changes nothing but still
		// gets the done reply.
		if(index==1)
			set("update user set daily1=0 where user_id="+getUser_id(requset));
		else if(index==2)
			set("update user set daily2=0 where user_id="+getUser_id(requset));
		requset.response("daily", "领取完成");
	}
	
	/**
	 * 增加装备到包裹
	 * */
	@Request(value="addEquip")
	public void AddEquipment(@HReq HRequset requset,@SrcParam int rewards) throws JSONException{
		set("insert into bag values (null,"+rewards+",'1','1',null,"+getUser_id(requset)+")");			
	}
	
	/**
	 * 更新分区
	 * */
	@Request(value="updateCity")
	public void updatecity(@HReq HRequset requset,@SrcParam int city){
		JSONObject js = new JSONObject();
		int user_id = getUser_id(requset);
		set("update user set city= "+city+" where user_id= "+user_id);
		try {
			js.put("Success", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requset.response("updateCity", js);
	}
	
	
	/**
	 * 经验注入，并且统计英雄升级
	 * */
	@Request(value = "upgrade")
	public void upgrade(@HReq HRequset requset, @SrcParam JSONObject data ) {
		
		try {
			// The same nowexp amount is added to every hero the user owns, not just the lead hero.
			int exp=data.getInt("nowexp");
			JSONObject object=new JSONObject();
			JSONArray array = get("SELECT * FROM `hero` where user_id='"+getUser_id(requset)+"'");
			for(int i=0;i<array.length();i++){
				JSONObject obj=array.getJSONObject(i);
				if(obj.getInt("hero_lev")<=60){
					int hero_exp=obj.getInt("hero_exp")+exp;
					int hero_lev=obj.getInt("hero_lev");
					// exparray[L-1] is the total experience that level L must reach to advance, so
					// the 60 entries cover levels 1 to 60.
					if(hero_exp>=exparray[obj.getInt("hero_lev")-1]){//达到升级要求
						if(hero_lev<60){
							// getLevel gets the stored experience and the gain separately and
							// counts how many thresholds their sum passes. The new level and total
							// are then written and the hero is flagged 1 in the reply.
							int level=getLevel(obj.getInt("hero_exp"), exp, hero_lev);
							
							set("UPDATE hero set hero_lev='"+(hero_lev+level)+"', hero_exp='"+hero_exp+"' where hero_id="+obj.getInt("hero_id"));
							object.put(obj.getString("hero_id"), 1);
						}
					}else{
						set("UPDATE hero set hero_exp="+hero_exp+" where hero_id="+obj.getInt("hero_id"));
						// Below the threshold only the experience is saved and the hero is flagged
						// 0; the reply maps each hero_id to that flag.
						object.put(obj.getString("hero_id"), 0);
					}
				}
			}
			requset.response("upgrade", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * 等级计算
	 * */
	public int getLevel(int curexp,int exp,int curlevel){
		int level=0;
		// The count starts at the current level's threshold and stops at the first one not
		// reached, so a hero can never pass level 60. For example, curexp 150, exp 500, curlevel 1
		// gives 650 ≥ 200, then 650 ≥ 600, then 650 < 1400, which returns 2, so the hero goes from
		// level 1 to 3.
		for(int i=curlevel;i<60;i++){
			if(curexp+exp>=exparray[i-1]){
				level++;
			}else{
				break;
			}
		}
		
		return level;
	}
	
	/**
	 * 增加声望
	 * */
	@Request(value = "addshengwang")
	public void addshengwang(@HReq HRequset requset, @SrcParam int shengwang) {		
		set("update user set user_shengwang=user_shengwang+'"+shengwang+"' where user_id='"+getUser_id(requset)+"'");
	}
	
	//get主角id
	@Request(value = "getHero_id")	
	public void getHero_id(@HReq HRequset requset){
		JSONObject hero = new JSONObject();
		try {
			int user_id = getUser_id(requset);
			// Only the lead hero's id is selected. If the lookup throws, the empty object built
			// above is sent instead.
			hero = getUniqueResult("select hero_id from hero where user_id="+user_id+" and isleade = 1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		requset.response("getHero_id",hero);
		
	}
	
	/**
	 * 扣除体力 
	 * */
	@Request(value = "cuttili")
	public void cuttili(@HReq HRequset requset, @SrcParam JSONObject obj) {
		int tili=0,tili2=0;
		try {
			// A missing key leaves its amount at 0, so the update below reduces only the stamina
			// fields present in the request.
			if(obj.has("tili"))
				tili=obj.getInt("tili");
			if(obj.has("tili2"))
				tili2=obj.getInt("tili2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		set("update user set user_tili=user_tili-'"+tili+"',user_tili2=user_tili2-'"+tili2+"' where user_id='"+getUser_id(requset)+"'");
	}
	
}
