/*
 * Tests CallJiMu against a local JDK HttpServer that records the path and raw query of each
 * request and answers with the shared reply text. The server, request log, reply and one RSA key
 * pair are static and shared by all tests, created once in start. The tests expect the type to
 * choose the path under /jimu-run/camel/, type 2 to fail without sending, the sign parameter to be
 * URL-escaped, RSAUtils signatures to verify against the public key, and a reply that is not a
 * JSON object to raise an exception.
 */
package com.torritro.ishare.eip;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class CallJiMuTest {

	static HttpServer server;
	static List<String> requests = new ArrayList<>();
	static String reply = "{\"ok\":true}";
	static KeyPair keys;
	static String key;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the OS choose a free port, and call reads the actual port back from
		// getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The raw query keeps percent-escapes, so plusEscapedInUrl can check for %2B exactly
			// as sent.
			requests.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery());
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// No initialize call, so the provider's default RSA key size is used.
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		key = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	String call(String body, String type) throws Exception {
		return new CallJiMu("127.0.0.1", "" + server.getAddress().getPort()).Call("a", key, body, type);
	}

	@Test
	void typeChoosesPath() throws Exception {
		List<String> paths = new ArrayList<>();
		for (String type : "1 3 4 5 6 7 8 9 10".split(" ")) {
			call("{}", type);
			// The last recorded request is the one just sent; the query is dropped and the common
			// prefix cut off, e.g. "/jimu-run/camel/sms/getReport?..." becomes "sms/getReport".
			paths.add(requests.get(requests.size() - 1).split("\\?")[0].substring("/jimu-run/camel/".length()));
		}
		assertEquals(Arrays.asList("sms/sendSingleSMS", "sms/receiveSMS", "sms/confirmReceiveSMS", "sms/getReport",
				"sms/getReportV2", "voice/sendVoiceVerifiCode", "payment/requestPayment", "payment/getOrderStatus",
				"payment/orderRefund"), paths);
		int sent = requests.size();
		assertThrows(Exception.class, () -> call("{}", "2"));
		// The request count stays the same, which shows that type 2 throws before any request is
		// made.
		assertEquals(sent, requests.size());
	}

	@Test
	void signatureVerifies() throws Exception {
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initVerify(keys.getPublic());
		s.update("{\"a\":\"é\"}".getBytes(StandardCharsets.UTF_8));
		assertTrue(s.verify(Base64.getDecoder().decode(RSAUtils.sign("{\"a\":\"é\"}", key))));
	}

	@Test
	void plusEscapedInUrl() throws Exception {
		String body = "0", sign;
		// Signs ever longer strings of zeros until a signature contains '+', so the escaping case
		// really occurs.
		while (!(sign = RSAUtils.sign(body, key)).contains("+")) {
			body += "0";
		}
		call(body, "1");
		// The following '&' shows that sign is not the last query parameter and that the escaped
		// value is complete.
		assertTrue(requests.get(requests.size() - 1).contains("&sign=" + sign.replace("+", "%2B") + "&"));
	}

	@Test
	void nonObjectReplyFails() {
		// reply is static and shared, so finally restores it and later tests still get a JSON
		// object.
		reply = "[1]";
		try {
			assertThrows(Exception.class, () -> call("{}", "1"));
		} finally {
			reply = "{\"ok\":true}";
		}
	}
}
