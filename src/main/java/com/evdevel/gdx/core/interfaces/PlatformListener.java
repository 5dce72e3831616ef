/*
 * Services the host platform offers the game: starting a billing and reporting back whether it was
 * paid.
 */
package com.evdevel.gdx.core.interfaces;

/**
 * 平台(手机)提供给游戏的服务
 */
public interface PlatformListener {

	/**
	 * 发起计费; 计费完成时回调 callback
	 */
	void doBilling(String billingIndex, BillingCallback callback);

	interface BillingCallback {
		void onBillingResult(String billingIndex, boolean paid);
	}
}
