/*
 * Exercises the user endpoints over HTTP as the administrator: the save and update rules, the
 * delete and lock refusals, and the Excel export, template and import. Users are saved through the
 * API and read back by searching the list for a nanoTime-suffixed name. Passwords are sent through
 * the base class's hash and checked with its stored helper. The export and import tests share a
 * download helper that sends the token header and parses the reply as an .xls workbook. Import
 * fills in the downloaded template and posts it back as a multipart file.
 */
package com.torritro.ishare.eip.admin.rest.sys.controller;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torritro.ishare.eip.admin.AdminApiTestBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

class SysUserControllerTest extends AdminApiTestBase {
    private String token;

    @BeforeEach
    void setUp() {
        token = adminToken();
    }

    /** A user of the given roles, with an email made from its name and a mobile from the clock. */
    private JSONObject user(String name, String... roleIds) {
        JSONObject u = new JSONObject();
        u.put("username", name);
        u.put("password", hash("pw"));
        u.put("email", name + "@mail.example");
        // The mobile is "1" followed by nanoTime mod 10^10. For example, nanoTime 123456789012345
        // gives "16789012345". A smaller remainder gives fewer digits, since no zero padding is
        // added.
        u.put("mobile", "1" + System.nanoTime() % 10000000000L);
        u.put("status", 1);
        u.put("roleIdList", roleIds);
        return u;
    }

    /**
     * Asserts a zero code on save, then returns the user's list row, which carries userId,
     * roleName, password and status.
     */
    private JSONObject saved(String name, String... roleIds) {
        assertEquals(0, call(POST, "/sys/user/save", token, user(name, roleIds)).getIntValue("code"));
        return listed(name);
    }

    private JSONObject listed(String name) {
        JSONObject page = call(GET, "/sys/user/list?page=1&limit=10&searchKey=" + name, token, null).getJSONObject("data");
        // Returns null when the search finds nothing, which is how the delete test sees that the
        // user is gone.
        return page.getJSONArray("list").isEmpty() ? null : page.getJSONArray("list").getJSONObject(0);
    }

    private String msg(String path, Object body) {
        return call(POST, path, token, body).getString("msg");
    }

    @Test
    void saveRefusesUsedEmailOrMobileOrNoRoleAndListShowsRoleNames() {
        String name = "us" + System.nanoTime();
        JSONObject u = saved(name, "25", "1");
        // roleName joins the role names with commas; comparing them as sets ignores their order.
        assertEquals(new HashSet<>(Arrays.asList("普通用户", "超级管理员")), new HashSet<>(Arrays.asList(u.getString("roleName").split(","))));
        JSONObject info = call(GET, "/sys/user/info/" + u.getString("userId"), token, null).getJSONObject("data");
        assertEquals(name, info.getString("username"));
        assertEquals(new HashSet<>(Arrays.asList("25", "1")), new HashSet<>(info.getJSONArray("roleIdList").toJavaList(String.class)));

        JSONObject other = user("ux" + System.nanoTime(), "25");
        other.put("email", name + "@mail.example");
        // A second user reusing the first user's email is refused with a message that names that
        // email.
        assertEquals("邮箱" + name + "@mail.example已被使用", msg("/sys/user/save", other));
        // With the email cleared, the reply names the reused mobile instead.
        other.put("email", "");
        other.put("mobile", u.getString("mobile"));
        assertEquals("手机号" + u.getString("mobile") + "已被使用", msg("/sys/user/save", other));
        // Passing no role ids leaves roleIdList an empty array, which save refuses.
        assertEquals("请至少选择一个角色", msg("/sys/user/save", user("uy" + System.nanoTime())));
    }

    @Test
    void updateWithBlankPasswordKeepsTheOldOne() {
        JSONObject u = saved("uu" + System.nanoTime(), "25");
        // A blank password on update keeps the stored one, which the check against "pw" confirms.
        // The mobile and roles are changed to prove that the update itself took effect.
        u.put("password", "");
        u.put("mobile", "1" + System.nanoTime() % 10000000000L);
        u.put("roleIdList", new String[]{"1"});
        assertEquals(0, call(POST, "/sys/user/update", token, u).getIntValue("code"));
        JSONObject after = listed(u.getString("username"));
        assertTrue(stored("pw", after.getString("password")));
        assertEquals(u.getString("mobile"), after.getString("mobile"));
        // Role 1's name now shows in place of role 25's.
        assertEquals("超级管理员", after.getString("roleName"));
    }

    @Test
    void deleteRefusesAdministratorAndSelfAndFreesTheName() {
        String name = "ud" + System.nanoTime();
        String id = saved(name, "1").getString("userId");
        // User id 1 is refused as the system administrator.
        assertEquals("系统管理员不能删除", msg("/sys/user/delete", new String[]{"1"}));
        // Logs in as the new user and submits its own id under its own token, so the self-delete
        // refusal is what answers.
        String own = token(name, hash("pw"));
        assertEquals("当前用户不能删除", call(POST, "/sys/user/delete", own, new String[]{id}).getString("msg"));

        assertEquals(0, call(POST, "/sys/user/delete", token, new String[]{id}).getIntValue("code"));
        assertNull(listed(name));
        // After deletion the name is free again, and the new user gets another id.
        assertNotEquals(id, saved(name, "25").getString("userId"));
    }

    @Test
    void lockedUserCannotLogInUntilUnlocked() {
        String name = "ul" + System.nanoTime();
        String[] ids = {saved(name, "25").getString("userId")};
        // User 1 cannot be locked either.
        assertEquals("系统管理员不能禁用", msg("/sys/user/lock", new String[]{"1"}));
        assertEquals(0, call(POST, "/sys/user/lock", token, ids).getIntValue("code"));
        // Locking sets status 0, and login then returns no data. Unlocking restores status 1, and
        // login yields a token again.
        assertEquals(0, listed(name).getIntValue("status"));
        assertNull(login(name, hash("pw")).get("data"));
        assertEquals(0, call(POST, "/sys/user/unlock", token, ids).getIntValue("code"));
        assertEquals(1, listed(name).getIntValue("status"));
        assertNotNull(token(name, hash("pw")));
    }

    /**
     * rest.exchange is called directly, so the token header is set by hand. The helper also
     * asserts that the attachment name ends in .xls.
     */
    private Workbook download(String path) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        ResponseEntity<byte[]> reply = rest.exchange(path, GET, new HttpEntity<>(headers), byte[].class);
        assertTrue(reply.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION).endsWith(".xls"));
        // WorkbookFactory picks the format from the bytes, so the instanceof check confirms the
        // body really is the binary .xls format rather than .xlsx.
        Workbook book = WorkbookFactory.create(new ByteArrayInputStream(reply.getBody()));
        assertTrue(book instanceof HSSFWorkbook, "an .xls download holds an .xls workbook");
        return book;
    }

    @Test
    void exportListsEveryUserWithRoleNames() throws Exception {
        String name = "ue" + System.nanoTime();
        saved(name, "25", "1");
        Sheet sheet = download("/sys/user/export").getSheetAt(0);
        // Column 5 of header row 0 holds the role heading. The loop below also visits the header
        // row, but its first cell never equals the generated name.
        assertEquals("角色", sheet.getRow(0).getCell(5).getStringCellValue());
        boolean found = false;
        for (Row row : sheet) {
            if (name.equals(row.getCell(0).getStringCellValue())) {
                found = true;
                assertEquals(new HashSet<>(Arrays.asList("普通用户", "超级管理员")),
                        new HashSet<>(Arrays.asList(row.getCell(5).getStringCellValue().split(","))));
            }
        }
        assertTrue(found);
    }

    private JSONObject importRows(String[]... rows) throws Exception {
        Workbook book = download("/sys/user/export/template");
        Sheet sheet = book.getSheetAt(0);
        for (int r = 0; r < rows.length; r++) {
            // Data starts at row 1, below the template's header. An existing row is reused and a
            // missing one is created.
            Row row = sheet.getRow(r + 1) == null ? sheet.createRow(r + 1) : sheet.getRow(r + 1);
            for (int c = 0; c < rows[r].length; c++) {
                // Cells are written as strings in the template's column order. The import test
                // relies on column 1 for the password, column 4 for the status and column 5 for
                // comma-separated role names.
                row.createCell(c).setCellValue(rows[r][c]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // The resource overrides getFilename because Spring's form converter sends a part as a
        // file, with a filename in its Content-Disposition, only when the resource has one.
        form.add("file", new ByteArrayResource(out.toByteArray()) {
            @Override
            public String getFilename() {
                return "users.xls";
            }
        });
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        return JSON.parseObject(rest.postForObject("/sys/user/import", new HttpEntity<>(form, headers), String.class));
    }

    @Test
    void importSavesTemplateUsersWithTheirRolesAndRefusesAnUnknownRole() throws Exception {
        String a = "ui" + System.nanoTime(), b = "ui" + System.nanoTime();
        String[] first = {a, "", a + "@mail.example", "", "正常", "普通用户"};
        String[] second = {b, "secret", b + "@mail.example", "", "锁定", "普通用户,没有的角色"};
        // One unknown role name fails the whole import: the message names that role, and even the
        // valid first row is not saved.
        assertEquals("不存在没有的角色角色", importRows(first, second).getString("msg"));
        assertNull(listed(a));

        second[5] = "普通用户,超级管理员";
        assertEquals(0, importRows(first, second).getIntValue("code"));
        JSONObject ua = listed(a), ub = listed(b);
        assertEquals("普通用户", ua.getString("roleName"));
        // The first row's blank password becomes "000000" and its normal status becomes 1. The
        // second row keeps "secret", and its locked status becomes 0.
        assertTrue(stored("000000", ua.getString("password")));
        assertEquals(1, ua.getIntValue("status"));
        assertEquals(new HashSet<>(Arrays.asList("普通用户", "超级管理员")), new HashSet<>(Arrays.asList(ub.getString("roleName").split(","))));
        assertTrue(stored("secret", ub.getString("password")));
        assertEquals(0, ub.getIntValue("status"));
    }
}
