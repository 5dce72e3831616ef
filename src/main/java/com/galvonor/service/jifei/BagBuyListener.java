/*
 * On a paid purchase, adds one unit of the goods at level 1 to the user's bag and reports it; on a
 * failed purchase, echoes the result fields back.
 */
package com.galvonor.service.jifei;

import atg.taglib.json.util.JSONException;
import atg.taglib.json.util.JSONObject;

import com.galvonor.service.BaseService;
import com.galvonor.service.ChongZhiService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.evdevel.xzxy.util.JDBCUtil;

/**
 * 充值结果: 成功时把买到的物品放进背包
 */
public class BagBuyListener implements ChongZhiService.SMSBuyListener {

	@Override
	public JSONObject onBuySuccess(String uid, String goodsId, String CPParam) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = BaseService.pool.getConnection();
			ps = conn.prepareStatement("insert into bag (user_id,goods_id,count,goods_lev) values (?,?,1,1)");
			// uid and goodsId must be integer text; NumberFormatException is not caught here,
			// though the finally block still releases the connection.
			ps.setInt(1, Integer.parseInt(uid));
			ps.setInt(2, Integer.parseInt(goodsId));
			ps.executeUpdate();
			JSONObject given = new JSONObject();
			given.put("goods_id", goodsId);
			given.put("count", 1);
			return given;
		} catch (SQLException | JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			JDBCUtil.close(ps);
			BaseService.pool.returnConnection(conn);
		}
	}

	@Override
	public JSONObject onBuyFaild(String uid, String goodsId, String CPParam, String hRet, int status) {
		JSONObject failed = new JSONObject();
		try {
			failed.put("goods_id", goodsId);
			failed.put("hRet", hRet);
			failed.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return failed;
	}
}
