/*
 * Handles SMS-billed purchases in two phases. createCpp answers a client "createCpp" request: it
 * looks up the goods id's consume code in jifeiMap and inserts a cpparam row to get a fresh id. It
 * zero-pads that id to 16 digits as CPParam, stores a pending smsbuy row, and returns CPParam and
 * a billing index. Later, notice reads a billing notification as XML, parses it through
 * getSmsResultByXml and finds the smsbuy row by cpparam. It settles that row, hands the outcome to
 * an optional SMSBuyListener, stores the listener's JSON as an unread message, and replies with
 * XML.
 */
package com.galvonor.service;

import atg.taglib.json.util.JSONArray;
import atg.taglib.json.util.JSONObject;

import com.evdevel.anotation.HReq;
import com.evdevel.anotation.Request;
import com.evdevel.anotation.Service;
import com.evdevel.anotation.SrcParam;
import com.evdevel.mina.handler.HRequset;
import com.galvonor.service.jifei.SMSResult;

import java.io.BufferedReader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

@Service
public class ChongZhiService extends BaseService {
	/**
	 * Set by the constructor and returned by getInstance; it stays null until a ChongZhiService
	 * has been constructed.
	 */
	private static ChongZhiService instance;

	private String FeeType = "12";
	private String CPID = "YOUR_CPID";
	/**
	 * Written into both the cpparam and smsbuy rows by createCpp.
	 */
	private String cpSeviceid = "YOUR_CP_SERVICE_ID";
	private String FID = "1000";
	private String PackageID = "000000000000";
	private String CPSign = "000000";

	/**
	 * Maps a goods id to a two-element array whose element 0 is the consume code that createCpp
	 * uses.
	 */
	public static Map<Integer, String[]> jifeiMap;

	public ChongZhiService() {
		// Each construction builds a new map and replaces the static reference, so the last
		// instance built decides its contents.
		jifeiMap = new HashMap<Integer, String[]>();
		jifeiMap.put(1059, new String[] { "006029433001", "100" });
		jifeiMap.put(1060, new String[] { "006029433002", "200" });
		jifeiMap.put(1061, new String[] { "006029433003", "300" });
		jifeiMap.put(1062, new String[] { "006029433004", "400" });
		jifeiMap.put(1063, new String[] { "006029433005", "500" });
		jifeiMap.put(1064, new String[] { "006029433006", "600" });
		jifeiMap.put(1065, new String[] { "006029433007", "700" });
		jifeiMap.put(1066, new String[] { "006029433008", "800" });
		jifeiMap.put(1067, new String[] { "006029433009", "900" });
		jifeiMap.put(1068, new String[] { "006029433010", "1000" });
		jifeiMap.put(1033, new String[] { "006029433011", "1000" });
		jifeiMap.put(1069, new String[] { "006029433012", "1500" });
		jifeiMap.put(1038, new String[] { "006029433013", "2000" });
		jifeiMap.put(1070, new String[] { "006029433014", "500" });
		jifeiMap.put(1071, new String[] { "006029433015", "1000" });
		jifeiMap.put(1037, new String[] { "006029433016", "1500" });
		jifeiMap.put(1042, new String[] { "006029433017", "2000" });
		jifeiMap.put(1034, new String[] { "006029433018", "1200" });
		jifeiMap.put(1035, new String[] { "006029433019", "1200" });
		jifeiMap.put(1036, new String[] { "006029433020", "1200" });
		instance = this;
	}

	/**
	 * Produces the CPParam that later identifies this purchase in notice, and sends it to the
	 * client together with the billing index.
	 */
	@Request("createCpp")
	public void createCpp(@HReq HRequset requset, @SrcParam JSONObject obj) {
		try {
			// The request must carry a "curuser" JSONObject with user_id; otherwise the exception
			// is caught and no response is sent.
			int currentUserId = ((JSONObject) requset.getAttribute("curuser")).getInt("user_id");
			// 从客户端获取参数
			Integer goods_id = obj.getInt("goods_id");

			// A goods id absent from jifeiMap throws here, and it is caught below, so the client
			// gets no reply.
			String consumecode = jifeiMap.get(goods_id)[0];

			String id = insertWithReturnId("insert into cpparam(cpserviceid) values('" + cpSeviceid + "')");
			if (id != null) {
				// For example, id "42" becomes "0000000000000042".
				String CPParam = formatTo16Byte(id);
				String rs = insertWithReturnId("insert into smsbuy(user_id,goods_id,cpserviceid,consumecode,cpparam,createtime) values('"
						+ currentUserId
						+ "','"
						+ goods_id
						+ "','"
						+ cpSeviceid
						+ "','"
						+ consumecode
						+ "','"
						+ CPParam
						+ "','"
						+ formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")
						+ "')");
				// The client gets a response only when both inserts returned an id.
				if (rs != null) {
					JSONObject jsObject = new JSONObject();
					jsObject.put("CPParam", CPParam);
					// Takes the last three characters, so "006029433012" gives "012".
					jsObject.put("billingIndex", consumecode.substring(consumecode.length() - 3, consumecode.length()));
					requset.response("createCpp", jsObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 计费通知接口
	 */
	public void notice(HttpServletRequest request, HttpServletResponse response,
			ChongZhiService.SMSBuyListener listener) {
		try {
			// The whole body is read line by line, with each line followed by a newline.
			BufferedReader reader = request.getReader();
			System.out.println("收到充值通知");
			if (null != reader) {
				StringBuffer sb = new StringBuffer();
				String line = null;

				while ((line = reader.readLine()) != null) {
					System.out.println(line + "------------");
					sb.append(line + "\n");
				}
				System.out.println("收到xml: " + sb.toString());

				// An empty body means nothing is parsed and no reply is written.
				if (!sb.toString().equals("")) {
					SMSResult result = getSmsResultByXml(sb.toString());

					if (result == null) {
						System.out.println("xml数据错误");
						return;
					}
					System.out.println("smsResult:" + result.toString());
					// 充值结果
					int hret = Integer.parseInt(result.gethRet());
					// A missing or non-numeric hRet or status throws, and the outer catch swallows
					// it, so no reply is sent.
					int status = Integer.parseInt(result.getStatus());
					// 流水ID
					String transido = result.getTransIDO();
					String vesion = result.getVersionId();
					String message;
					// Maps hret 0 to "successful", 1 to "failure" and any other value to "unknow
					// error!" for the reply message.
					if (hret == 0) {
						message = "successful";
					} else if (hret == 1) {
						message = "failure";
					} else {
						message = "unknow error!";
					}
					System.out.println("充值状态 " + hret);

					// 充值参数
					String cpparam = result.getCpParam();

					// 通过充值参数查找充值记录
					JSONArray array = get("select * from smsbuy where cpparam='" + escapeSql(cpparam) + "'");

					if (array.length() > 0) {
						// Only the first row with this cpparam is used.
						JSONObject obj = array.getJSONObject(0);

						String uid = obj.getString("user_id");
						String goods_id = obj.getString("goods_id");
						System.out.println("充值用户id： " + uid);
						System.out.println("物品编号： " + goods_id);

						// The row is updated and the listener called only while its stored hret is
						// -2; a row that holds any other hret is left alone.
						if (obj.getInt("hret") == -2) {
							// 修改本地的充值信息
							set("update smsbuy set hret=" + hret + ",status=" + status + ",transido='"
									+ escapeSql(transido) + "',versionid='" + escapeSql(vesion) + "' where buyid="
									+ obj.getString("buyid"));
							// The listener is optional, and a null listener or a null return
							// stores no unread message.
							if (hret == 0) {
								JSONObject object = null;
								if (listener != null) {
									object = listener.onBuySuccess(uid, goods_id, cpparam);
								}
								if (object != null) {
									// 添加未读信息
									addUnreadMsg(uid, cpparam, object.toString());
								}
							} else {
								JSONObject object = null;
								if (listener != null) {
									// The failure callback receives hret as text and the gateway
									// status as an int.
									object = listener.onBuyFaild(uid, goods_id, cpparam, hret + "", status);
								}
								if (object != null) {
									// 添加未读信息
									addUnreadMsg(uid, cpparam, object.toString());
								}
								System.out.println("充值未成功，hret=" + hret + ",status=" + status);
							}
						}

					} else {
						System.out.println("没有找到充值记录 ");
					}

					// The reply is built whether or not a matching row was found or updated, and
					// it echoes the raw transIDO and hRet text.
					String xmltoyidong = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + "<transIDO>"
							+ result.getTransIDO() + "</transIDO>" + "<hRet>" + result.gethRet() + "</hRet>"
							+ "<message>" + message + "</message>" + "</response>";
					response.setContentType("text/html;charset=UTF-8");
					// A write failure is logged here, so the reply is still printed to the console
					// afterwards.
					try {
						response.getWriter().print(xmltoyidong);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					System.out.println("回应:" + xmltoyidong);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将一组数字(String型)格式化为16位，位数不够的左边补零
	 * 
	 * @param v
	 * @throws Exception
	 */
	public String formatTo16Byte(String v) throws Exception {

		// Input longer than 16 characters is rejected; createCpp catches this and sends nothing.
		if (v.length() > 16) {
			throw new Exception("the format value's length>16");
		}
		// Pads on the left, so "123" gains thirteen zeros.
		int len = 16 - v.length();
		for (int i = 0; i < len; i++) {
			v = "0" + v;
		}
		System.out.println(v.length());
		return v;
	}

	/**
	 * 充值回调接口
	 */
	public interface SMSBuyListener {
		/**
		 * 充值成功时回调
		 * 
		 * @param uid
		 * @param CPParam
		 * @return 返回一个json对象,该对象将作为未读信息保存
		 */
		public JSONObject onBuySuccess(String uid, String goodsId, String CPParam);

		/**
		 * 充值失败时调用
		 * 
		 * @param uid
		 * @param CPParam
		 * @param hRet
		 *            充值结果
		 * @param status
		 *            网关状态
		 * @return 返回一个json对象,该对象将作为未读信息保存
		 */
		public JSONObject onBuyFaild(String uid, String goodsId, String CPParam, String hRet, int status);
	}

	/**
	 * 插入sql语句并返回新实体id
	 * 
	 * @param sql
	 */
	public String insertWithReturnId(String sql) {
		// Returns the first generated key as text, or null if the insert, the key fetch or the
		// connection fails.
		ResultSet rs = null;
		PreparedStatement ps = null;
		String id = null;
		System.out.println(sql);
		try {
			ps = pool.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);// 该实体主键id自动增长
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			// If no key was generated, getString throws, and id stays null.
			rs.next();
			id = rs.getString(1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try, so a failure closing one resource still lets the other
			// close.
			try {
				rs.close();
			} catch (Exception e) {

			}

			try {
				ps.close();
			} catch (Exception e) {

			}
		}
		return id;
	}

	/**
	 * 格式化时间
	 * 
	 * @param date
	 * @param format
	 */
	public String formatDate(Date date, String format) {
		// A new SimpleDateFormat is built on every call because instances of that class are not
		// thread-safe.
		SimpleDateFormat f = new SimpleDateFormat(format);
		return f.format(date);
	}

	/**
	 * 添加未读信息
	 * 
	 * @param uid
	 * @param CPParam
	 * @param msg
	 */
	public String addUnreadMsg(String uid, String CPParam, String msg) {
		// Returns the new unread row's id, or null on failure.
		return insertWithReturnId("insert into unread(user_id,cpparam,msg) values('" + escapeSql(uid) + "','"
				+ escapeSql(CPParam) + "','" + escapeSql(msg) + "')");
	}

	/**
	 * 转义sql字符串字面量中的反斜杠和单引号
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Doubles backslashes and single quotes, so O'B\ becomes O''B\\.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Returns null only for an empty string; a parse error returns the SMSResult with no fields
	 * set.
	 */
	public SMSResult getSmsResultByXml(String xml) {
		SMSResult sr;
		if (xml.equals("")) {
			sr = null;
		} else {
			sr = new SMSResult();
			try {
				SAXReader saxReader = new SAXReader();
				// 禁止DOCTYPE,防止外部实体注入
				saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document doc = saxReader.read(new StringReader(xml));
				Element rootElt = doc.getRootElement();
				// elementText gives null for a missing child, and the names are case-sensitive,
				// with "cpparam" written in lower case unlike the others.
				String hRet = rootElt.elementText("hRet");
				String status = rootElt.elementText("status");
				String transIDO = rootElt.elementText("transIDO");
				String versionId = rootElt.elementText("versionId");
				String userId = rootElt.elementText("userId");
				String cpServiceId = rootElt.elementText("cpServiceId");
				String consumeCode = rootElt.elementText("consumeCode");
				String cpParam = rootElt.elementText("cpparam");

				sr.sethRet(hRet);
				sr.setStatus(status);
				sr.setTransIDO(transIDO);
				sr.setVersionId(versionId);
				sr.setUserId(userId);
				sr.setCpParam(cpParam);
				sr.setConsumeCode(consumeCode);
				sr.setCpServiceId(cpServiceId);

			} catch (DocumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sr;
	}

	/**
	 * Returns the most recently constructed instance, or null if none has been built yet.
	 */
	public static ChongZhiService getInstance() {
		return instance;
	}
}
