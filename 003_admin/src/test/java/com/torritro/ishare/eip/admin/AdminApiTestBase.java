package com.torritro.ishare.eip.admin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torritro.ishare.eip.admin.cache.common.IAdminCache;
import com.torritro.ishare.eip.admin.cache.sys.SysCaptchaCache;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.apache.shiro.crypto.hash.Sha256Hash;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * Tests through the running application's HTTP layer: log in with a real captcha and call the API
 * with the token.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class AdminApiTestBase {
    /** The seeded administrator's password as the client sends it. */
    public static final String ADMIN_PASSWORD = hash("admin");

    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    protected IAdminCache cache;

    /** The password as the client sends it: sha256hex(sha256hex(p) + p). */
    public static String hash(String password) {
        return new Sha256Hash(new Sha256Hash(password).toHex() + password).toHex();
    }

    /** Whether stored is the salted hash kept for the password that the client sends as hash(password). */
    public static boolean stored(String password, String stored) {
        return new DefaultPasswordService().passwordsMatch(hash(password), stored);
    }

    /** Fetches a captcha for uuid and returns its code. */
    protected String captcha(String uuid) {
        rest.getForObject("/captcha.jpg?uuid=" + uuid, byte[].class);
        return cache.get(SysCaptchaCache.class, uuid).getCode();
    }

    protected JSONObject login(String username, String password) {
        String uuid = "login-" + System.nanoTime();
        JSONObject form = new JSONObject();
        form.put("username", username);
        form.put("password", password);
        form.put("uuid", uuid);
        form.put("captcha", captcha(uuid));
        return call(HttpMethod.POST, "/sys/login", null, form);
    }

    protected String token(String username, String password) {
        return login(username, password).getJSONObject("data").getString("token");
    }

    protected String adminToken() {
        return token("admin", ADMIN_PASSWORD);
    }

    /** Calls the API with the token header and an optional JSON body; returns the reply as JSON. */
    protected JSONObject call(HttpMethod method, String path, String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            headers.set("token", token);
        }
        String reply = rest.exchange(path, method, new HttpEntity<>(body == null ? null : JSON.toJSONString(body), headers),
                String.class).getBody();
        return JSON.parseObject(reply);
    }
}
