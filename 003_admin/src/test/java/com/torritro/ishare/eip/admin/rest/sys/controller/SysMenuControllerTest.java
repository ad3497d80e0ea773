/*
 * Exercises the admin menu endpoints over HTTP, using an administrator token fetched before each
 * test. Menus are built as JSON by one helper and saved through the save endpoint. Because the
 * save reply carries only a message, each menu is found again by name through a depth-first search
 * of the list or tree replies. Names get a System.nanoTime suffix so repeated runs do not collide
 * on the per-type duplicate-name rule. Tests that create menus delete them leaf first, because a
 * directory that still has children is refused.
 */
package com.torritro.ishare.eip.admin.rest.sys.controller;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torritro.ishare.eip.admin.AdminApiTestBase;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SysMenuControllerTest extends AdminApiTestBase {
    private String token;

    @BeforeEach
    void setUp() {
        token = adminToken();
    }

    /**
     * Only type 1 is given a URL ("test/" plus the name); types 0 and 2 get null, and orderNum is
     * always 99.
     */
    private JSONObject menu(String parentId, int type, String name) {
        JSONObject m = new JSONObject();
        m.put("parentId", parentId);
        m.put("type", type);
        m.put("name", name);
        m.put("url", type == 1 ? "test/" + name : null);
        m.put("orderNum", 99);
        return m;
    }

    /**
     * Returns only the reply's msg: "success" when the menu is saved, otherwise the refusal text
     * that the tests compare against.
     */
    private String save(JSONObject menu) {
        return call(POST, "/sys/menu/save", token, menu).getString("msg");
    }

    /** Saves the menu and returns its id, found in the list. */
    private String savedId(String parentId, int type, String name) {
        assertEquals("success", save(menu(parentId, type, name)));
        return find(call(GET, "/sys/menu/list", token, null).getJSONArray("data"), name).getString("menuId");
    }

    /**
     * Searches depth first, going through each node's children before its next sibling, and
     * returns the first node whose name matches, or null. A null array, as for a leaf with no
     * children, ends that branch.
     */
    private static JSONObject find(JSONArray menus, String name) {
        for (int i = 0; menus != null && i < menus.size(); i++) {
            JSONObject m = menus.getJSONObject(i);
            JSONObject hit = name.equals(m.getString("name")) ? m : find(m.getJSONArray("children"), name);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    @Test
    void verifyFormKeepsEachTypeUnderItsParentType() {
        // One name serves every refused form, and the last assertion proves that none of them was
        // stored.
        String name = "m" + System.nanoTime();
        // Parent 2 is refused for types 0 and 1, parent 1 is refused for type 2, and root 0 is
        // refused for type 2. Parent 1 passes for type 1, since the blank-URL case below gets past
        // the parent check to the URL message.
        assertEquals("上级菜单只能为目录类型", save(menu("2", 0, name)));
        assertEquals("上级菜单只能为目录类型", save(menu("3", 1, name)));
        assertEquals("上级菜单只能为菜单类型", save(menu("1", 2, name)));
        assertEquals("上级菜单只能为菜单类型", save(menu("0", 2, name)));
        assertEquals("菜单URL不能为空", save(menu("1", 1, name).fluentPut("url", " ")));
        assertEquals("类型不能为空", save(menu("1", 1, name).fluentRemove("type")));
        assertNull(find(call(GET, "/sys/menu/list", token, null).getJSONArray("data"), name));
    }

    @Test
    void newMenusAreGrantedToRole1AndShownInEveryView() {
        String dir = "d" + System.nanoTime(), page = "p" + System.nanoTime();
        String dirId = savedId("0", 0, dir);
        String pageId = savedId(dirId, 1, page);
        // The list reply carries the parent's name in parentName, so the page reports the
        // directory's name.
        assertEquals(dir, find(call(GET, "/sys/menu/list", token, null).getJSONArray("data"), page).getString("parentName"));
        assertEquals(pageId, find(find(call(GET, "/sys/menu/tree", token, null).getJSONArray("data"), dir).getJSONArray("children"), page).getString("menuId"));
        assertNotNull(find(call(GET, "/sys/menu/select", token, null).getJSONArray("data"), page));
        // The catalogue view is expected to include the new directory and to leave out the type-1
        // page.
        JSONArray catalogue = call(GET, "/sys/menu/select/catalogue", token, null).getJSONArray("data");
        assertNotNull(find(catalogue, dir));
        assertNull(find(catalogue, page));
        // Role 1 is granted each new menu, so both new ids appear in its menuIdList.
        assertTrue(call(GET, "/sys/role/info/1", token, null).getJSONObject("data").getJSONArray("menuIdList").containsAll(Arrays.asList(dirId, pageId)));

        JSONObject update = menu(dirId, 1, page + "b").fluentPut("menuId", pageId);
        assertEquals("success", call(POST, "/sys/menu/update", token, update).getString("msg"));
        // The same update with parent 2 is refused. The info read afterwards still shows the first
        // update's name and the unchanged parent.
        assertEquals("上级菜单只能为目录类型", call(POST, "/sys/menu/update", token, update.fluentPut("parentId", "2")).getString("msg"));
        JSONObject info = call(GET, "/sys/menu/info/" + pageId, token, null).getJSONObject("data");
        assertEquals(page + "b", info.getString("name"));
        assertEquals(dirId, info.getString("parentId"));
        // The page is deleted before its directory, since deleting a directory that has children
        // is refused.
        call(POST, "/sys/menu/delete/" + pageId, token, null);
        call(POST, "/sys/menu/delete/" + dirId, token, null);
    }

    @Test
    void duplicateNamesAreRefusedPerTypeAndFreedByRemoval() {
        String dir = "d" + System.nanoTime(), page = "p" + System.nanoTime(), button = "b" + System.nanoTime();
        String dirId = savedId("0", 0, dir);
        String pageId = savedId(dirId, 1, page);
        String buttonId = savedId(pageId, 2, button);
        // Each type answers with its own duplicate-name message when a name is reused for that
        // type.
        assertEquals("目录名称已存在", save(menu("0", 0, dir)));
        assertEquals("菜单名称已存在", save(menu(dirId, 1, page)));
        assertEquals("按钮名称已存在", save(menu(pageId, 2, button)));

        // The refusal leaves the directory in place, so the loop below can still delete all three,
        // child first: button, then page, then directory.
        assertEquals("请先删除子菜单或按钮", call(POST, "/sys/menu/delete/" + dirId, token, null).getString("msg"));
        for (String id : new String[]{buttonId, pageId, dirId}) {
            assertEquals("success", call(POST, "/sys/menu/delete/" + id, token, null).getString("msg"));
        }
        // Deleting a menu also removes it from role 1's grants.
        assertFalse(call(GET, "/sys/role/info/1", token, null).getJSONObject("data").getJSONArray("menuIdList").contains(dirId));
        // Saving the freed name again gives a new id rather than the deleted one.
        assertNotEquals(dirId, savedId("0", 0, dir));
    }
}
