/*
 * Provides static and instance JDBC helpers that the services extend. The pool field is filled
 * through @Init. Each helper borrows a connection, runs the SQL, converts rows to JSON with every
 * value as a string and null turned into an empty string, and returns the connection in finally.
 * SQL errors are printed and become a default result rather than reaching the caller. getUser_id
 * reads the logged-in user from the request's curuser attribute.
 */
package com.galvonor.service;

import atg.taglib.json.util.JSONArray;
import atg.taglib.json.util.JSONException;
import atg.taglib.json.util.JSONObject;

import com.evdevel.anotation.Init;
import com.evdevel.anotation.Service;
import com.evdevel.anotation.SessionClose;
import com.evdevel.dao.ConnectionPool;
import com.evdevel.mina.handler.HRequset;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.evdevel.xzxy.util.JDBCUtil;
import org.evdevel.xzxy.util.ManName;
import org.evdevel.xzxy.util.Name;
import org.evdevel.xzxy.util.WomanName;

@Service
public class BaseService {

	/**
	 * Static map from an integer id to a request, shared by every service instance.
	 */
	public static Map<Integer, HRequset> idHRequestMapping = new HashMap<Integer, HRequset>();
	static ManName manName = new ManName();
	static Name name = new Name();
	static WomanName womanName = new WomanName();

	/**
	 * Static, so one injected pool serves every service; set, get and insert return their defaults
	 * while it is null.
	 */
	@Init
	public static ConnectionPool pool;

	@SessionClose
	public void sessionClose(HRequset requset) {
	}

	/**
	 * 返回是否修改成功
	 */
	public static boolean set(String sql) {
		// True means execute finished without SQLException, not that a row changed; a null pool
		// gives false.
		boolean res = false;
		if (pool != null) {
			Connection conn = null;
			Statement st = null;
			try {
				conn = pool.getConnection();
				st = JDBCUtil.getStatement(conn);
				st.execute(sql);
				System.err.println(sql);

				res = true;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				JDBCUtil.close(st);
				pool.returnConnection(conn);
			}
		}
		return res;
	}

	public JSONArray get(String sql) {
		// Stays empty when there are no rows, when the pool is null or on an error; rows read
		// before an error are kept.
		JSONArray arr = new JSONArray();
		if (pool != null) {
			Connection conn = null;
			Statement st = null;
			ResultSet rs = null;
			try {
				conn = pool.getConnection();
				st = JDBCUtil.getStatement(conn);
				rs = JDBCUtil.getResultSet(st, sql);
				ResultSetMetaData data = rs.getMetaData();
				JSONObject o;
				while (rs.next()) {
					o = new JSONObject();
					int count = data.getColumnCount();
					for (int i = 0; i < count; i++) {
						// Keys use the column label, so an alias such as count in "count(*) count"
						// becomes the key.
						String key = data.getColumnLabel(i + 1);
						String val = rs.getString(i + 1);
						if (val == null)
							val = "";
						o.put(key, val);
					}
					arr.add(o);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				JDBCUtil.close(rs);
				JDBCUtil.close(st);
				pool.returnConnection(conn);
			}
		}
		return arr;
	}

	public int insert(String sql) {
		int id = -1;
		if (pool != null) {
			Connection conn = null;
			Statement st = null;
			try {
				conn = pool.getConnection();
				st = JDBCUtil.getStatement(conn);
				st.execute(sql);
				
				// MySQL keeps LAST_INSERT_ID per connection, so it must run on the same connection
				// as the insert; id stays -1 on any failure.
				ResultSet rs = JDBCUtil.getResultSet(st, "select LAST_INSERT_ID()");
				if (rs.next()) {
					id = rs.getInt(1);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				JDBCUtil.close(st);
				pool.returnConnection(conn);
			}
		}
		return id;
	}

	/**
	 * Groups rows into arrays under the value of the key column. Rows {hero_id:1}, {hero_id:1},
	 * {hero_id:2} give {"1":[2 rows],"2":[1 row]}, and with keepKey false that column is removed
	 * from each row after grouping.
	 */
	public JSONObject getWithKeyValue(String sql, String key, boolean keepKey) {
		JSONObject arr = new JSONObject();
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			conn = pool.getConnection();
			st = JDBCUtil.getStatement(conn);
			rs = JDBCUtil.getResultSet(st, sql);
			ResultSetMetaData data = rs.getMetaData();
			JSONObject o;
			while (rs.next()) {
				o = new JSONObject();
				int count = data.getColumnCount();
				for (int i = 0; i < count; i++) {
					String key1 = data.getColumnLabel(i + 1);
					String val = rs.getString(i + 1);
					if (val == null)
						val = "";
					o.put(key1, val);
				}
				JSONArray arrs = null;
				if (arr.has(o.getString(key))) {
					arrs = arr.getJSONArray(o.getString(key));
				} else {
					arrs = new JSONArray();
					arr.put(o.getString(key), arrs);
				}
				if (!keepKey) {
					o.remove(key);
				}
				arrs.add(o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDBCUtil.close(rs);
			JDBCUtil.close(st);
			pool.returnConnection(conn);
		}
		return arr;
	}

	public JSONObject getUniqueResult(String sql) {
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		JSONObject o = new JSONObject();
		try {
			conn = pool.getConnection();
			st = JDBCUtil.getStatement(conn);
			rs = JDBCUtil.getResultSet(st, sql);
			ResultSetMetaData data = rs.getMetaData();
			if (rs.next()) {
				int count = data.getColumnCount();
				for (int i = 0; i < count; i++) {
					// Uses getColumnName, unlike get, so keys may follow the table column rather
					// than an alias. Only the first row is read, and no rows gives an empty
					// object.
					String key = data.getColumnName(i + 1);
					String val = rs.getString(i + 1);
					if (val == null)
						val = "";
					o.put(key, val);
				}
				return o;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JDBCUtil.close(rs);
			JDBCUtil.close(st);
			pool.returnConnection(conn);
		}
		return o;
	}

	public static Integer getCount(String sql) {
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		Integer count = 0;
		try {
			conn = pool.getConnection();
			st = JDBCUtil.getStatement(conn);
			rs = JDBCUtil.getResultSet(st, sql);
			if (rs.next()) {
				// The query must name its count column rowCount; no row gives 0.
				count = rs.getInt("rowCount");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			JDBCUtil.close(rs);
			JDBCUtil.close(st);
			pool.returnConnection(conn);
		}
		return count;
	}

	/**
	 * 带参数的查询,返回第一行第一列,没有结果时为0
	 */
	public int getInt(String sql, Object... params) {
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			conn = pool.getConnection();
			st = conn.prepareStatement(sql);
			// Parameters bind in order from index 1; both no row and an SQLException give 0.
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			rs = st.executeQuery();
			if (rs.next())
				return rs.getInt(1);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			JDBCUtil.close(rs);
			JDBCUtil.close(st);
			pool.returnConnection(conn);
		}
		return 0;
	}

	public int getUser_id(HRequset requset) {
		int user_id = 0;
		try {
			// Expects curuser to hold a JSONObject; a missing user_id prints the error and returns
			// 0.
			user_id = ((JSONObject) requset.getAttribute("curuser"))
					.getInt("user_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user_id;
	}

	public int update(String sql) {
		Connection conn = null;
		Statement st = null;

		try {
			conn = pool.getConnection();
			st = JDBCUtil.getStatement(conn);
			// Returns the count of affected rows, or 0 after an SQLException.
			return st.executeUpdate(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			JDBCUtil.close(st);
			pool.returnConnection(conn);
		}
		return 0;
	}
}
