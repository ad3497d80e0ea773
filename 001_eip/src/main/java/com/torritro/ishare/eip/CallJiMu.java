/*
 * Sends signed HTTP POST requests to a set of SMS, voice and payment endpoints on one host. Call
 * picks the endpoint path from a numeric type code, then adds app_id, an RSA signature of the body
 * and a request timestamp as query parameters. It posts the body as JSON with 10-second timeouts
 * and returns the reply re-serialized as a JSON object. Host and port come from the constructor or
 * setters, or from properties when left empty.
 */
package com.torritro.ishare.eip;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 *                  java调用jimuplatform接口
 */
public class CallJiMu {

	private static Logger logger = LoggerFactory.getLogger(CallJiMu.class);
	/**
	 * Empty by default, so the first Call falls back to the "ip" property.
	 */
	private String ip = "";
	private String port = "";

	public CallJiMu() {
	}

	/**
	 * constuctor
	 * @param ip
	 * @param port
	 */
	public CallJiMu(String ip, String port) {
		this();
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
	
	/**
	 * 执行取数
	 * @return
	 */
	public String Call(String app_id,String signKey,String bodyData,String type) throws Exception {
		String url = "";// 空的
		String sign = "";
		String resultCode = "";
		// The looked-up value is written back into the field, so later calls on this instance
		// reuse it instead of reading properties again.
		if (ip == null || ip.isEmpty()) {
			ip = PropertiesUtils.getProperties("ip");
		}
		if (port == null || port.isEmpty()) {
			port = PropertiesUtils.getProperties("port");
		}
		// 地址挨个取，取对应路径
		if (type.trim().equals("1")) {
			// 发送单条短信接口
			url = "http://" + ip + ":" + port
					+ "/jimu-run/camel/sms/sendSingleSMS?";
			logger.info("发送单条短信url " + url);
		} else if (type.trim().equals("3")) {
			// 上行短信收取接口
			url = "http://" + ip + ":" + port
					+ "/jimu-run/camel/sms/receiveSMS?";
			logger.info("上行短信收取url " + url);
		} else if (type.trim().equals("4")) {
			// 上行短信收取确认接口
			url = "http://" + ip + ":" + port
					+ "/jimu-run/camel/sms/confirmReceiveSMS?";
			logger.info("上行短信收取确认url " + url);
		} else if (type.trim().equals("5")) {
			// 状态报告查询接口
			url = "http://" + ip + ":" + port + "/jimu-run/camel/sms/getReport?";
			logger.info("状态报告查询 " + url);
		} else if (type.trim().equals("6")) {
			// 状态报告查询使用说明-批量
			url = "http://" + ip + ":" + port + "/jimu-run/camel/sms/getReportV2?";
			logger.info("状态报告查询-批量 " + url);
		} else if (type.trim().equals("7")) {
			// 语音验证码发送接口
			url = "http://" + ip + ":" + port + "/jimu-run/camel/voice/sendVoiceVerifiCode?";
			logger.info("语音验证码发送url " + url);
		} else if (type.trim().equals("8")) {
			// 小额支付接口
			url = "http://" + ip + ":" + port + "/jimu-run/camel/payment/requestPayment?";
			logger.info("小额支付接口url " + url);
		} else if (type.trim().equals("9")) {
			// 订单状态查询接口
			url = "http://" + ip + ":" + port + "/jimu-run/camel/payment/getOrderStatus?";
			logger.info("订单状态查询接口url " + url);
		} else if (type.trim().equals("10")) {
			// 退费接口
			url = "http://" + ip + ":" + port + "/jimu-run/camel/payment/orderRefund?";
			logger.info("退费接口url " + url);
		} else {
			// Any other code, such as "2" or an empty string, ends here; a null type fails earlier
			// at trim.
			logger.error("参数type 不正确");
			throw new IllegalArgumentException("参数type 不正确:" + type);
		}
		
		//向url中app_id赋值	
		app_id = (app_id != null)? app_id : "";
		url = url + "app_id=" + app_id;
		
		signKey = (signKey != null)? signKey : "";
		bodyData = (bodyData != null)? bodyData : "";
		// Only the body is signed. A null body becomes "", so the signed text and the posted text
		// are the same.
		sign = RSAUtils.sign(bodyData, signKey);
		//过滤掉+号，防止出现问题
		sign = sign.replace("+","%2B");
		
		//向url中sign赋值
		url = url + "&sign=" + sign;
		//向url中req_time赋值
		url = url + "&req_time=" + DateTimeUtils.getFormatDate("yyyyMMddHHmmss");
		//发送请求
		resultCode = HttpClientUtils.post(url,bodyData,"application/json", "UTF-8", 10 * 1000, 10 * 1000);
		System.out.println(url);
		//解析结果
		JSONObject js = JSONObject.fromObject(resultCode);
		// The reply must be JSON object text, or fromObject throws. The returned string is
		// json-lib's serialization, not the server's raw text.
		logger.info(js.toString());
		
		return js.toString();
	}
}
