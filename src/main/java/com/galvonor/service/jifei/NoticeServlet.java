/*
 * Accepts billing notifications by POST at /notice and passes them to ChongZhiService's shared
 * instance, together with a listener that fills the bag.
 */
package com.galvonor.service.jifei;

import com.galvonor.service.ChongZhiService;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 计费平台的充值通知
 */
public class NoticeServlet extends HttpServlet {
	/**
	 * One listener per servlet instance, shared by every request it serves.
	 */
	private final ChongZhiService.SMSBuyListener listener = new BagBuyListener();

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
		ChongZhiService.getInstance().notice(req, resp, listener);
	}
}
