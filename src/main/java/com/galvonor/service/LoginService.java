/*
 * Handles the "login" request by looking up a user by login name and password. It replies with
 * code 0 and the user row as JSON, or with code 1 when nothing matches. On success it records the
 * user on the session and in idHRequestMapping under user_id. The close hook removes the session
 * from that mapping.
 */
package com.galvonor.service;

import atg.taglib.json.util.JSONObject;

import com.evdevel.anotation.HReq;
import com.evdevel.anotation.Param;
import com.evdevel.anotation.Request;
import com.evdevel.anotation.Service;
import com.evdevel.anotation.SessionClose;
import com.evdevel.mina.handler.HRequset;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.evdevel.xzxy.util.JDBCUtil;

@Service
public class LoginService extends BaseService {

	/**
	 * 登录: 成功时设置 curuser 并登记到 idHRequestMapping
	 */
	@Request("login")
	public void login(@HReq HRequset requset, @Param("loginname") String loginname,
			@Param("password") String password) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject result = new JSONObject();
		try {
			conn = pool.getConnection();
			ps = conn.prepareStatement("select * from user where user_loginname=? and user_password=?");
			ps.setString(1, loginname);
			ps.setString(2, password);
			rs = ps.executeQuery();
			if (rs.next()) {
				ResultSetMetaData data = rs.getMetaData();
				JSONObject user = new JSONObject();
				// Every column becomes a string keyed by its label, with SQL NULL stored as "".
				for (int i = 1; i <= data.getColumnCount(); i++) {
					String val = rs.getString(i);
					user.put(data.getColumnLabel(i), val == null ? "" : val);
				}
				requset.setAttribute("curuser", user);
				// user_id is read back as an int from its stored string value.
				idHRequestMapping.put(user.getInt("user_id"), requset);
				result.put("code", 0);
				result.put("user", user);
			} else {
				result.put("code", 1);
			}
			requset.response("login", result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDBCUtil.close(rs);
			JDBCUtil.close(ps);
			// Runs even when getConnection failed, since returnConnection ignores null.
			pool.returnConnection(conn);
		}
	}

	@Override
	@SessionClose
	public void sessionClose(HRequset requset) {
		idHRequestMapping.values().remove(requset);
	}
}
