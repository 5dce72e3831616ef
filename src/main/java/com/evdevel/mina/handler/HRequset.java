/*
 * Wraps one MINA session: attributes are stored on the session itself, and replies are written to
 * it as JSON text.
 */
package com.evdevel.mina.handler;

import atg.taglib.json.util.JSONException;
import atg.taglib.json.util.JSONObject;

import org.apache.mina.core.session.IoSession;

/**
 * 一个连接的请求上下文: 会话属性与向客户端的应答
 */
public class HRequset {
	private final IoSession session;

	public HRequset(IoSession session) {
		this.session = session;
	}

	public Object getAttribute(String key) {
		return session.getAttribute(key);
	}

	public void setAttribute(String key, Object value) {
		session.setAttribute(key, value);
	}

	/**
	 * 写一行 {"response": name, "data": data}
	 */
	public void response(String name, Object data) {
		// Example output: {"response":"login","data":{"code":1}}; if a put fails, the partly
		// filled object is still written.
		JSONObject o = new JSONObject();
		try {
			o.put("response", name);
			o.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		session.write(o.toString());
	}
}
