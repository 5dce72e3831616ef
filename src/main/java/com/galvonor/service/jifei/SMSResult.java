/*
 * A plain holder for the eight string fields of a billing result, each with a getter and a setter,
 * all null until set. No logic or validation is applied to any field.
 */
package com.galvonor.service.jifei;

/**
 * 计费平台的充值结果
 */
public class SMSResult {
	private String hRet;
	private String status;
	private String transIDO;
	private String versionId;
	private String userId;
	private String cpParam;
	private String consumeCode;
	private String cpServiceId;

	public String gethRet() {
		return hRet;
	}

	public void sethRet(String hRet) {
		this.hRet = hRet;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTransIDO() {
		return transIDO;
	}

	public void setTransIDO(String transIDO) {
		this.transIDO = transIDO;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCpParam() {
		return cpParam;
	}

	public void setCpParam(String cpParam) {
		this.cpParam = cpParam;
	}

	public String getConsumeCode() {
		return consumeCode;
	}

	public void setConsumeCode(String consumeCode) {
		this.consumeCode = consumeCode;
	}

	public String getCpServiceId() {
		return cpServiceId;
	}

	public void setCpServiceId(String cpServiceId) {
		this.cpServiceId = cpServiceId;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order, printing unset ones as "null", for logging.
		return "SMSResult [hRet=" + hRet + ", status=" + status + ", transIDO=" + transIDO + ", versionId=" + versionId + ", userId=" + userId + ", cpParam=" + cpParam + ", consumeCode=" + consumeCode + ", cpServiceId=" + cpServiceId + "]";
	}
}
