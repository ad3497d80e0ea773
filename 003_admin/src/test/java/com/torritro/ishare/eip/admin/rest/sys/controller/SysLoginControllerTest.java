/*
 * Covers login, registration, tokens and permission checks through the HTTP layer. register
 * creates a user with password "pw" after fetching a real captcha, and returns the reply that
 * carries its token. Names come from nanoTime, so each test gets its own users. Tests that change
 * TokenConfig set it back in finally, because the bean is shared with the other tests in the
 * context.
 */
package com.torritro.ishare.eip.admin.rest.sys.controller;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.torritro.ishare.eip.admin.AdminApiTestBase;
import com.torritro.ishare.eip.admin.cache.sys.SysUserTokenCache;
import com.torritro.ishare.eip.admin.service.sys.config.TokenConfig;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserRoleService;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserService;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Log in, tokens and permissions through the HTTP layer.
 */
class SysLoginControllerTest extends AdminApiTestBase {
    @Autowired
    SysUserService userService;
    @Autowired
    SysUserRoleService userRoleService;
    @Autowired
    TokenConfig tokenConfig;

    /** Registers a new user with password "pw" and returns the registration reply. */
    private JSONObject register(String username) {
        String uuid = "reg-" + System.nanoTime();
        JSONObject form = new JSONObject();
        form.put("username", username);
        // The password goes over the wire as the client-side hash, the same form login expects.
        form.put("password", hash("pw"));
        form.put("uuid", uuid);
        form.put("captcha", captcha(uuid));
        return call(HttpMethod.POST, "/sys/user/reg", null, form);
    }

    private static String newName() {
        return "u" + System.nanoTime();
    }

    @Test
    void loginChecksCaptchaThenPassword() {
        JSONObject form = new JSONObject();
        form.put("username", "admin");
        form.put("password", ADMIN_PASSWORD);
        form.put("uuid", "bad-captcha");
        // A real captcha is created for this uuid so the failure comes from the wrong code, not a
        // missing entry. The captcha message is returned even though the password is right, so the
        // captcha is checked first.
        captcha("bad-captcha");
        form.put("captcha", "wrong");
        assertEquals("验证码不正确", call(HttpMethod.POST, "/sys/login", null, form).getString("msg"));
        assertEquals("账号或密码不正确", login("admin", hash("wrong")).getString("msg"));
        // A successful login returns a 32-character token.
        assertEquals(32, login("admin", ADMIN_PASSWORD).getJSONObject("data").getString("token").length());
    }

    @Test
    void tokenOpensUserInfoMenusAndOnlineList() {
        String token = adminToken();
        assertEquals("admin", call(HttpMethod.GET, "/sys/user/info", token, null).getJSONObject("data").getString("username"));
        JSONObject nav = call(HttpMethod.GET, "/sys/menu/nav", token, null).getJSONObject("data");
        assertTrue(nav.getJSONArray("permissions").contains("sys:user:list"));
        // The admin's home menu is sys/user, both inside nav and from /sys/menu/home.
        assertEquals("sys/user", nav.getJSONObject("homeMenu").getString("url"));
        assertFalse(nav.getJSONArray("menuList").isEmpty());
        assertEquals("sys/user", call(HttpMethod.GET, "/sys/menu/home", token, null).getJSONObject("data").getString("url"));
        // The online list contains the token just issued.
        assertTrue(call(HttpMethod.GET, "/sys/user/online/list", token, null).getJSONArray("data").toJSONString().contains(token));
    }

    @Test
    void passwordChangeNeedsTheOldPassword() {
        String name = newName();
        String token = register(name).getJSONObject("data").getString("token");
        JSONObject form = new JSONObject();
        form.put("password", hash("bad"));
        form.put("newPassword", hash("pw2"));
        // The change is refused unless the old password's hash matches. After it succeeds, login
        // works with the new password and the stored salted hash matches pw2.
        assertEquals("原密码不正确", call(HttpMethod.POST, "/sys/user/password", token, form).getString("msg"));
        form.put("password", hash("pw"));
        assertEquals(0, call(HttpMethod.POST, "/sys/user/password", token, form).getIntValue("code"));
        assertEquals(0, login(name, hash("pw2")).getIntValue("code"));
        assertTrue(stored("pw2", userService.queryByUserName(name).getPassword()));
    }

    @Test
    void userLogsOutOnlyHimselfAdministratorAnyone() {
        String admin = adminToken();
        String first = register(newName()).getJSONObject("data").getString("token");
        String second = register(newName()).getJSONObject("data").getString("token");
        // An ordinary user cannot log out the admin's token but can log out its own; afterwards
        // that token gets code 401.
        assertEquals("您没有权限下线其他用户", call(HttpMethod.DELETE, "/sys/logout/" + admin, first, null).getString("msg"));
        assertEquals(0, call(HttpMethod.DELETE, "/sys/logout/" + first, first, null).getIntValue("code"));
        assertEquals(401, call(HttpMethod.GET, "/sys/user/info", first, null).getIntValue("code"));
        // The administrator can log out another user's token.
        assertEquals(0, call(HttpMethod.DELETE, "/sys/logout/" + second, admin, null).getIntValue("code"));
        assertEquals(401, call(HttpMethod.GET, "/sys/user/info", second, null).getIntValue("code"));
    }

    @Test
    void registeredUserHasRole25AndNoMoreThanItsPermissions() {
        String name = newName();
        assertNotNull(register(name).getJSONObject("data").getString("token"));
        // Registration assigns exactly role 25.
        assertEquals(Collections.singletonList("25"), userRoleService.queryRoleIdList(userService.queryByUserName(name).getUserId()));
        String token = login(name, hash("pw")).getJSONObject("data").getString("token");
        // Role 25 allows the dictionary list but not the online or user lists. Without a token the
        // reply code is 401, and registration with an empty form fails on the captcha check.
        assertEquals(0, call(HttpMethod.GET, "/sys/dict/list", token, null).getIntValue("code"));
        assertEquals("没有权限,请联系管理员授权", call(HttpMethod.GET, "/sys/user/online/list", token, null).getString("msg"));
        assertEquals("没有权限,请联系管理员授权", call(HttpMethod.GET, "/sys/user/list", token, null).getString("msg"));
        assertEquals(401, call(HttpMethod.GET, "/sys/user/list", null, null).getIntValue("code"));
        assertEquals("验证码不正确", call(HttpMethod.POST, "/sys/user/reg", null, new JSONObject()).getString("msg"));
    }

    @Test
    void realmRefusesExpiredLockedOtherIpAndAcceptsConfiguredToken() throws InterruptedException {
        // A token put straight into the cache with a 1-second lifetime works at once and is
        // refused as expired after 1100 ms.
        SysUserTokenCache shortLived = new SysUserTokenCache();
        shortLived.setUserId("1");
        shortLived.setToken("short-" + System.nanoTime());
        shortLived.setUpdateTime(new Date());
        shortLived.setLoginIp("127.0.0.1");
        cache.put(shortLived, 1, TimeUnit.SECONDS);
        assertEquals(0, call(HttpMethod.GET, "/sys/user/info", shortLived.getToken(), null).getIntValue("code"));
        Thread.sleep(1100);
        assertEquals("token失效,请重新登录", call(HttpMethod.GET, "/sys/user/info", shortLived.getToken(), null).getString("msg"));

        String name = newName();
        String token = register(name).getJSONObject("data").getString("token");
        // Locking an existing user blocks both its current token and a fresh login, with the same
        // lock message.
        userService.locks(new String[]{userService.queryByUserName(name).getUserId()});
        assertEquals("账号已被锁定,请联系管理员", call(HttpMethod.GET, "/sys/user/info", token, null).getString("msg"));
        assertEquals("账号已被锁定,请联系管理员", login(name, hash("pw")).getString("msg"));

        String admin = adminToken();
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", admin);
        // With IP checking on, the admin's token sent with a forwarded address different from its
        // login address is refused. The same token from the test client's own address still works.
        // rest.exchange is used here because call sets only the token header.
        headers.set("x-forwarded-for", "10.9.8.7");
        tokenConfig.setIpValidate(true);
        try {
            String reply = rest.exchange("/sys/user/info", HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
            assertTrue(reply.contains("token与登录IP不符"));
            assertEquals(0, call(HttpMethod.GET, "/sys/user/info", admin, null).getIntValue("code"));
        } finally {
            tokenConfig.setIpValidate(false);
        }

        SysUserTokenCache configured = new SysUserTokenCache();
        configured.setUserId("1");
        configured.setToken("configured-token");
        // A token listed in the configuration is accepted even though it was never put in the
        // cache, and it resolves to user 1, the admin.
        tokenConfig.setAnnoTokenList(Collections.singletonList(configured));
        try {
            assertEquals("admin", call(HttpMethod.GET, "/sys/user/info", "configured-token", null).getJSONObject("data").getString("username"));
        } finally {
            tokenConfig.setAnnoTokenList(null);
        }
    }
}
