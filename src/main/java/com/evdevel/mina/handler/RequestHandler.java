/*
 * Routes JSON text-line requests to service methods by reflection. The constructor sets the pool
 * into every @Init field of each service and collects its public @Request and @SessionClose
 * methods. sessionCreated stores one HRequset per session. messageReceived looks up the method by
 * its "request" name and builds the arguments from the annotations on its parameters.
 * sessionClosed passes that same HRequset to each close method.
 */
package com.evdevel.mina.handler;

import atg.taglib.json.util.JSONArray;
import atg.taglib.json.util.JSONObject;

import com.evdevel.anotation.HReq;
import com.evdevel.anotation.Init;
import com.evdevel.anotation.Param;
import com.evdevel.anotation.Request;
import com.evdevel.anotation.SessionClose;
import com.evdevel.anotation.SrcParam;
import com.evdevel.dao.ConnectionPool;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * 请求分发: 每行一个 {"request": 名字, "param": 参数}, 按 @Request 的名字调用服务方法
 */
public class RequestHandler extends IoHandlerAdapter {
	private static final String HREQUEST = "hrequest";

	/**
	 * Maps a request name to {service, method}; a later service with the same name replaces the
	 * earlier entry.
	 */
	private final Map<String, Object[]> requests = new HashMap<String, Object[]>();
	/**
	 * {service, method} pairs, called in registration order when a session closes.
	 */
	private final List<Object[]> closes = new ArrayList<Object[]>();

	public RequestHandler(ConnectionPool pool, Object... services) throws IllegalAccessException {
		for (Object service : services) {
			// Walks the class and its superclasses, so inherited private @Init fields are filled
			// too.
			for (Class<?> c = service.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.isAnnotationPresent(Init.class)) {
						f.setAccessible(true);
						f.set(service, pool);
					}
				}
			}
			// getMethods returns only public methods, inherited ones included, so non-public
			// handlers are never registered.
			for (Method m : service.getClass().getMethods()) {
				if (m.isAnnotationPresent(Request.class)) {
					requests.put(m.getAnnotation(Request.class).value(), new Object[] { service, m });
				}
				if (m.isAnnotationPresent(SessionClose.class)) {
					closes.add(new Object[] { service, m });
				}
			}
		}
	}

	@Override
	public void sessionCreated(IoSession session) {
		// The same HRequset instance is later given to @HReq parameters and to close methods, so
		// services can compare it by identity.
		session.setAttribute(HREQUEST, new HRequset(session));
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		// Each close method must take exactly one parameter that accepts an HRequset.
		for (Object[] close : closes) {
			((Method) close[1]).invoke(close[0], session.getAttribute(HREQUEST));
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		JSONObject json = new JSONObject(message.toString());
		Object[] target = requests.get(json.getString("request"));
		// Unknown names are logged and dropped; no reply is sent.
		if (target == null) {
			System.err.println("unknown request: " + message);
			return;
		}
		Object param = json.opt("param");
		Method m = (Method) target[1];
		Class<?>[] types = m.getParameterTypes();
		Annotation[][] annotations = m.getParameterAnnotations();
		// Parameters with none of the three annotations stay null, which invoke rejects for
		// primitive types; if a parameter carries several of them, the last match wins.
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			for (Annotation a : annotations[i]) {
				if (a instanceof HReq) {
					args[i] = session.getAttribute(HREQUEST);
				} else if (a instanceof SrcParam) {
					args[i] = convert(param, types[i]);
				} else if (a instanceof Param) {
					// @Param requires "param" to be a JSON object; opt gives null for an absent
					// key, which convert turns into 0 for int.
					args[i] = convert(((JSONObject) param).opt(((Param) a).value()), types[i]);
				}
			}
		}
		// Exceptions thrown here go back to MINA, which reports them to exceptionCaught.
		m.invoke(target[0], args);
	}

	/**
	 * Converts a JSON value to a parameter type: 42, 42.9 or "42" give 42 for int; null gives 0
	 * for int but null for Integer and every other type; a String parameter gets toString() of any
	 * value; text is parsed for JSONObject or JSONArray.
	 */
	private static Object convert(Object value, Class<?> type) throws Exception {
		if (type == int.class || type == Integer.class) {
			if (value == null)
				return type == int.class ? 0 : null;
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
		}
		if (value == null)
			return null;
		if (type == String.class)
			return value.toString();
		if (type == JSONObject.class && !(value instanceof JSONObject))
			return new JSONObject(value.toString());
		if (type == JSONArray.class && !(value instanceof JSONArray))
			return new JSONArray(value.toString());
		// Any other type gets the value unchanged, so its runtime class must already match the
		// parameter.
		return value;
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		cause.printStackTrace();
	}
}
