/*
 * Exercises the role endpoints over HTTP as the administrator, checking saved menu grants,
 * duplicate-name refusals and cleanup on delete. Roles are saved through the API and found again
 * by searching the list for their nanoTime-suffixed name. Menu grants are read back through role
 * info as a map from menu id to checked flag. The role-menu service is injected so the delete test
 * can read the grants directly once the role is gone.
 */
package com.torritro.ishare.eip.admin.rest.sys.controller;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;

import com.alibaba.fastjson.JSONObject;
import com.torritro.ishare.eip.admin.AdminApiTestBase;
import com.torritro.ishare.eip.admin.service.sys.service.SysRoleMenuService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SysRoleControllerTest extends AdminApiTestBase {
    @Autowired
    SysRoleMenuService roleMenuService;
    private String token;

    @BeforeEach
    void setUp() {
        token = adminToken();
    }

    /**
     * Menu ids go into menuIdList and half-checked ids into their own list, so one id can appear
     * in both.
     */
    private JSONObject role(String name, String[] menuIds, String... halfChecked) {
        JSONObject r = new JSONObject();
        r.put("roleName", name);
        r.put("remark", "test");
        r.put("menuIdList", menuIds);
        r.put("halfCheckedMenuIdList", halfChecked);
        return r;
    }

    private String savedId(String name, String... menuIds) {
        // Every role saved here marks menu 1 half-checked, which is why menu 1 later maps to
        // checked 0.
        assertEquals(0, call(POST, "/sys/role/save", token, role(name, menuIds, "1")).getIntValue("code"));
        // Takes the first row of a name search; the unique name makes that row the new role.
        return call(GET, "/sys/role/list?page=1&limit=10&searchKey=" + name, token, null)
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("roleId");
    }

    /** menu id to checked flag, as role info shows it */
    private Map<String, Integer> menus(String roleId) {
        JSONObject info = call(GET, "/sys/role/info/" + roleId, token, null).getJSONObject("data");
        Map<String, Integer> checked = new HashMap<>();
        // Builds the map from roleMenuList; the next assertion requires menuIdList to name exactly
        // the same ids.
        info.getJSONArray("roleMenuList").forEach(m -> checked.put(((JSONObject) m).getString("menuId"), ((JSONObject) m).getInteger("checked")));
        assertEquals(checked.keySet(), new HashSet<>(info.getJSONArray("menuIdList").toJavaList(String.class)));
        return checked;
    }

    @Test
    void saveAndUpdateKeepMenusAndHalfCheckedMenusAndRefuseADuplicateName() {
        String name = "role" + System.nanoTime();
        String id = savedId(name, "1", "16", "17");
        // The role was saved with 1, 16 and 17 and half-checked 1. So 1 maps to 0, and the fully
        // checked 16 and 17 map to 1.
        assertEquals(Map.of("1", 0, "16", 1, "17", 1), menus(id));
        assertEquals("该角色名称已存在", call(POST, "/sys/role/save", token, role(name, new String[0])).getString("msg"));
        assertTrue(call(GET, "/sys/role/select", token, null).getJSONArray("data").stream()
                .anyMatch(r -> id.equals(((JSONObject) r).getString("roleId"))));

        JSONObject update = role(name + "b", new String[]{"1", "2", "3"}, "1");
        update.put("roleId", id);
        // The update replaces the grants: afterwards only 1, 2 and 3 are listed, with 1
        // half-checked, and 16 and 17 are gone.
        assertEquals(0, call(POST, "/sys/role/update", token, update).getIntValue("code"));
        assertEquals(name + "b", call(GET, "/sys/role/info/" + id, token, null).getJSONObject("data").getString("roleName"));
        assertEquals(Map.of("1", 0, "2", 1, "3", 1), menus(id));
        // Renaming a role onto the name of an existing role is refused on update, as it is on
        // save.
        update.put("roleName", "普通用户");
        assertEquals("该角色名称已存在", call(POST, "/sys/role/update", token, update).getString("msg"));
    }

    @Test
    void deleteDropsItsMenuAndUserLinksAndFreesTheName() {
        String name = "role" + System.nanoTime();
        String id = savedId(name, "1", "16");
        JSONObject user = new JSONObject();
        user.put("username", name);
        user.put("password", hash("pw"));
        // The user holds both the new role and role 25, so after the delete only role 25's name
        // should remain in its roleName.
        user.put("roleIdList", Arrays.asList(id, "25"));
        assertEquals(0, call(POST, "/sys/user/save", token, user).getIntValue("code"));

        assertEquals(0, call(POST, "/sys/role/delete", token, new String[]{id}).getIntValue("code"));
        assertTrue(roleMenuService.queryMenuIdList(id).isEmpty());
        JSONObject listed = call(GET, "/sys/user/list?page=1&limit=10&searchKey=" + name, token, null)
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // This is role 25's name, the only role left once the deleted role's user link is dropped.
        assertEquals("普通用户", listed.getString("roleName"));
        // Saving the freed name again succeeds and yields a new id.
        assertNotEquals(id, savedId(name, "16"));
    }
}
