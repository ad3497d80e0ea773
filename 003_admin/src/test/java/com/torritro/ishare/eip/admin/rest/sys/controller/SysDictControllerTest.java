/*
 * Drives the dictionary endpoints over HTTP as the administrator: values saved under a type, the
 * types themselves, and the system information and theme, each of which lives as a single entry of
 * a fixed type. setUp logs in before each test, and msg posts a body and returns the reply
 * message. typeId looks a type up by name in the select list, and values pages a type's entries
 * with a search key. Names carry nanoTime so repeated runs do not clash.
 */
package com.torritro.ishare.eip.admin.rest.sys.controller;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torritro.ishare.eip.admin.AdminApiTestBase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Dictionaries, dictionary types, and the system information and theme kept as dictionary entries. */
class SysDictControllerTest extends AdminApiTestBase {
    private String token;

    @BeforeEach
    void setUp() {
        token = adminToken();
    }

    private String msg(String path, JSONObject body) {
        return call(POST, path, token, body).getString("msg");
    }

    /**
     * typeIdKey chooses between "dictType", a type name that save creates if it is new, and
     * "dictTypeId", the id of an existing type.
     */
    private static JSONObject dict(String typeIdKey, String typeId, String key, String value) {
        return new JSONObject().fluentPut(typeIdKey, typeId).fluentPut("paramKey", key).fluentPut("paramValue", value);
    }

    /**
     * Returns null when no type has the name, which the type-delete test relies on.
     */
    private String typeId(String type) {
        for (Object t : call(GET, "/sys/dict/type/select", token, null).getJSONArray("data")) {
            if (type.equals(((JSONObject) t).getString("type"))) {
                return ((JSONObject) t).getString("id");
            }
        }
        return null;
    }

    private JSONArray values(String typeId, String searchKey) {
        return call(GET, "/sys/dict/list?page=1&limit=10&dictTypeId=" + typeId + "&searchKey=" + searchKey, token, null)
                .getJSONObject("data").getJSONArray("list");
    }

    @Test
    void dictSaveCreatesANewTypeAndRefusesADuplicateKeyOrNoType() {
        String type = "T" + System.nanoTime();
        // Saving under a type name not yet known creates the type as well as the value.
        assertEquals("success", msg("/sys/dict/save", dict("dictType", type, "red", "#f00")));
        String typeId = typeId(type);
        assertEquals("success", msg("/sys/dict/save", dict("dictTypeId", typeId, "green", "#0f0")));
        // The same key inside the same type is refused whatever its value, and a blank type id is
        // refused with the empty-type message.
        assertEquals("该参数名已存在", msg("/sys/dict/save", dict("dictTypeId", typeId, "green", "#0f1")));
        assertEquals("字典类型不能为空", msg("/sys/dict/save", dict("dictTypeId", " ", "blue", "#00f")));
        assertEquals(2, values(typeId, "").size());

        // The search key "gre" matches only green, so the search works on part of the key.
        JSONObject green = values(typeId, "gre").getJSONObject(0);
        assertEquals(1, values(typeId, "gre").size());
        assertEquals("success", msg("/sys/dict/update", green.fluentPut("paramValue", "#00ff00")));
        assertEquals("#00ff00", call(GET, "/sys/dict/info/" + green.getString("id"), token, null).getJSONObject("data").getString("paramValue"));
        // fluentPut changes green in place, so each later update sends the object as changed by
        // the line before. Renaming the key to an existing one is refused, and so is clearing the
        // type id.
        assertEquals("该参数名已存在", msg("/sys/dict/update", green.fluentPut("paramKey", "red")));
        assertEquals("字典类型不能为空", msg("/sys/dict/update", green.fluentPut("paramKey", "green").fluentPut("dictTypeId", null)));

        // After the delete, the key is free again inside its type.
        call(POST, "/sys/dict/delete", token, new String[]{green.getString("id")});
        assertEquals(1, values(typeId, "").size());
        assertEquals("success", msg("/sys/dict/save", dict("dictTypeId", typeId, "green", "#0f0")));
    }

    @Test
    void dictTypeSaveUpdateAndDeleteWithItsValues() {
        String type = "T" + System.nanoTime();
        assertEquals("success", msg("/sys/dict/type/save", new JSONObject().fluentPut("type", type)));
        assertEquals("业务字典类型已存在", msg("/sys/dict/type/save", new JSONObject().fluentPut("type", type)));
        String id = typeId(type);
        JSONObject info = call(GET, "/sys/dict/type/info/" + id, token, null).getJSONObject("data");
        assertEquals(type, info.getString("type"));
        // Renaming the type keeps its id.
        assertEquals("success", msg("/sys/dict/type/update", info.fluentPut("type", type + "b").fluentPut("remark", "r")));
        assertEquals(id, typeId(type + "b"));
        assertEquals("success", msg("/sys/dict/save", dict("dictTypeId", id, "k", "v")));

        // Deleting a type also removes its values, so listing by its old id returns nothing.
        call(POST, "/sys/dict/type/delete", token, new String[]{id});
        assertNull(typeId(type + "b"));
        assertEquals(0, values(id, "").size());
    }

    /** The one entry of a singleton dictionary type (SYS_INFO, THEME_INFO). */
    private JSONObject entry(String type) {
        // Fails unless exactly one entry exists, which shows that repeated saves update the entry
        // instead of adding another.
        JSONArray list = values(typeId(type), "");
        assertEquals(1, list.size());
        return list.getJSONObject(0);
    }

    @Test
    void sysInfoIsStoredAsOneEntryThatASecondSaveUpdates() {
        JSONObject info = new JSONObject().fluentPut("tabOpen", true).fluentPut("sysName", "EIP <admin>");
        assertEquals("success", msg("/sys/info/save", info));
        // The second save replaces the first. The stored paramValue is the whole form as JSON
        // under key SYS_INFO, and markup in sysName is stored exactly as sent.
        assertEquals("success", msg("/sys/info/save", info.fluentPut("sysName", "EIP " + System.nanoTime())));
        JSONObject entry = entry("SYS_INFO");
        assertEquals("SYS_INFO", entry.getString("paramKey"));
        assertEquals(info, JSONObject.parseObject(entry.getString("paramValue")));
    }

    @Test
    void themeRefusesABlankColourAndKeepsOneEntry() {
        JSONObject theme = new JSONObject();
        for (String f : new String[]{"navBgColor", "navTextColor", "navHoverBgColor", "sideBgColor", "sideTextColor",
                "sideActiveTextColor", "sideHoverBgColor", "contentColor"}) {
            theme.put(f, "#123456");
        }
        // A blank contentColor is refused with its own message. The valid save uses a value that
        // changes every run, so the stored entry has to change too.
        assertEquals("内容主题色不能为空", msg("/theme/update", theme.fluentPut("contentColor", " ")));
        assertEquals("success", msg("/theme/update", theme.fluentPut("contentColor", "#" + System.nanoTime() % 1000000)));
        // The stored value equals the full form of eight colours.
        assertEquals(theme, JSONObject.parseObject(entry("THEME_INFO").getString("paramValue")));
    }
}
