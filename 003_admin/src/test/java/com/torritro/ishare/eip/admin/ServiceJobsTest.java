/*
 * Exercises services behind the admin API inside the running application: the operation log
 * written by annotated calls and its paged query, stored logger levels, logo files under the
 * static location, switching to the second data source, user-change notifications and the merged
 * YAML configuration. The as helper runs a call under a hand-built Shiro subject, so services that
 * read the current user see a chosen id. logRow finds the row a test wrote by a unique nanoTime
 * key contained in its logged parameters. Tests that change shared state, such as logger levels,
 * the static location or observers, restore it in finally blocks.
 */
package com.torritro.ishare.eip.admin;

import static org.junit.jupiter.api.Assertions.*;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.torritro.ishare.eip.admin.common.constant.NOTIFY_TYPE;
import com.torritro.ishare.eip.admin.common.constant.SYS_FILE_TYPE;
import com.torritro.ishare.eip.admin.common.exception.EIPException;
import com.torritro.ishare.eip.admin.service.sys.config.AdminConfig;
import com.torritro.ishare.eip.admin.service.sys.datasources.DynamicDataSource;
import com.torritro.ishare.eip.admin.service.sys.entity.SysLogEntity;
import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;
import com.torritro.ishare.eip.admin.service.sys.form.LoggerForm;
import com.torritro.ishare.eip.admin.service.sys.form.SysFileForm;
import com.torritro.ishare.eip.admin.service.sys.form.SysLoginForm;
import com.torritro.ishare.eip.admin.service.sys.observer.SysObserver;
import com.torritro.ishare.eip.admin.service.sys.observer.impl.SysUserSubject;
import com.torritro.ishare.eip.admin.service.sys.service.SysLogService;
import com.torritro.ishare.eip.admin.service.sys.service.SysLoggerService;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserService;
import com.torritro.ishare.eip.admin.service.sys.utils.GlobalConfig;
import com.torritro.ishare.eip.admin.service.sys.utils.StaticResourceUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.support.DelegatingSubject;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

class ServiceJobsTest extends AdminApiTestBase {
    @Autowired
    SysLogService logService;
    @Autowired
    SysLoggerService loggerService;
    @Autowired
    StaticResourceUtils staticResourceUtils;
    @Autowired
    AdminConfig adminConfig;
    @Autowired
    SysUserService userService;
    @Autowired
    SysUserSubject userSubject;
    @Autowired
    ServiceJobsProbe probe;
    @Autowired
    SecurityManager securityManager;

    /** Runs the call with user id/name as the current Shiro user. */
    <T> T as(String userId, Callable<T> call) throws Exception {
        // The principal is the entity itself, and the subject is marked authenticated (true). Code
        // that reads the principal as a SysUserEntity therefore sees this id and the name "u" +
        // id. No session or host is given.
        SysUserEntity user = new SysUserEntity();
        user.setUserId(userId);
        user.setUsername("u" + userId);
        // execute binds the subject to the current thread for the duration of the call only.
        return new DelegatingSubject(new SimplePrincipalCollection(user, "test"), true, null, null, securityManager).execute(call);
    }

    /**
     * Matches by a substring of params. Callers pass keys made unique with nanoTime, so only one
     * row matches.
     */
    SysLogEntity logRow(String paramsPart) {
        return logService.getOne(new QueryWrapper<SysLogEntity>().like("params", paramsPart));
    }

    @Test
    void annotatedCallsAreLogged() {
        String uuid = "log-" + System.nanoTime();
        JSONObject form = new JSONObject();
        form.put("username", "admin");
        form.put("password", ADMIN_PASSWORD);
        form.put("uuid", uuid);
        form.put("captcha", captcha(uuid));
        // Logs in through HTTP directly instead of token(...) so the uuid is known and can be
        // searched for in the logged parameters.
        String token = call(HttpMethod.POST, "/sys/login", null, form).getJSONObject("data").getString("token");
        SysLogEntity login = logRow(uuid);
        assertEquals("系统登录", login.getOperation());
        assertEquals(2, login.getType());
        // Login is recorded before any user is known, so user id and name are stored as empty
        // strings. The login row has type 2, while the dictionary save below has type 1.
        assertEquals("", login.getUserId());
        assertEquals("", login.getUsername());
        assertEquals("/sys/login", login.getRequestUri());

        String key = "K" + System.nanoTime();
        JSONObject dict = new JSONObject();
        dict.put("dictType", "T_LOG_" + key);
        dict.put("paramKey", key);
        dict.put("paramValue", "v");
        assertEquals(0, call(HttpMethod.POST, "/sys/dict/save", token, dict).getIntValue("code"));
        SysLogEntity save = logRow(key);
        assertEquals("保存业务字典", save.getOperation());
        assertEquals(1, save.getType());
        // The method column holds the controller's class name, a dot, the method name and "()".
        assertEquals("com.torritro.ishare.eip.admin.rest.sys.controller.SysDictController.save()", save.getMethod());
        assertEquals("1", save.getUserId());
        assertEquals("admin", save.getUsername());
        // The test client connects over loopback, so the recorded IP is 127.0.0.1.
        assertEquals("127.0.0.1", save.getIp());
        assertEquals("/sys/dict/save", save.getRequestUri());
        assertNotNull(save.getTime());
        assertNotNull(save.getCreateTime());
    }

    @Test
    void logPageLeavesOutExcludedFieldsAndFiltersByUserAndTime() throws Exception {
        String key = "P" + System.nanoTime();
        SysLoginForm form = new SysLoginForm();
        form.setUsername(key);
        form.setPassword("secret-" + key);
        // probe.logged is called through the Spring bean so its SysLog annotation takes effect,
        // with user 77 as the current user.
        as("77", () -> {
            probe.logged(form);
            return null;
        });
        SysLogEntity row = logRow(key);
        assertEquals("77", row.getUserId());
        assertTrue(row.getParams().contains(key));
        // excludeFields = "password" on the probe drops both the field name and its value from the
        // stored parameters, while the username stays.
        assertFalse(row.getParams().contains("password") || row.getParams().contains("secret"), row.getParams());

        // The page is filtered by the current user. User 77 sees its own row, the administrator
        // (id 1) sees every user's rows, and user 78 sees none.
        assertEquals(1, page("77", key, null, null).size());
        assertEquals(1, page("1", key, null, null).size(), "the administrator sees every user's rows");
        assertEquals(0, page("78", key, null, null).size(), "another user does not see them");
        List<SysLogEntity> own = page("77", null, null, null);
        assertTrue(own.stream().allMatch(e -> "77".equals(e.getUserId())));

        // A window from one minute before now to one minute after contains the row. Starting at
        // the upper bound, or ending at the lower bound, excludes it, which shows both bounds are
        // applied.
        Date now = new Date();
        String before = DateUtil.formatDateTime(DateUtil.offsetMinute(now, -1));
        String after = DateUtil.formatDateTime(DateUtil.offsetMinute(now, 1));
        assertEquals(1, page("1", key, before, after).size());
        assertEquals(0, page("1", key, after, null).size());
        assertEquals(0, page("1", key, null, before).size());

        List<SysLogEntity> all = page("1", null, null, null);
        // No row's creation time is after the one before it, so rows come newest first.
        for (int i = 1; i < all.size(); i++) {
            assertFalse(all.get(i).getCreateTime().after(all.get(i - 1).getCreateTime()), "newest first");
        }
    }

    /**
     * Builds the query map with limit "50" and removes null entries, so absent filters are simply
     * left out. It then runs queryPage as the given user.
     */
    List<SysLogEntity> page(String userId, String searchKey, String startTime, String endTime) throws Exception {
        JSONObject params = new JSONObject();
        params.put("searchKey", searchKey);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("limit", "50");
        params.values().removeIf(v -> v == null);
        return as(userId, () -> logService.queryPage(params).getList());
    }

    @Test
    void loggerLevelsAreStoredAppliedAndFallBackWhenLeftOut() {
        // The stored list is kept so finally can restore it; that way the unique package added
        // here is not left configured for other tests.
        List<LoggerForm> previous = loggerService.queryList();
        String pkg = "wt5.probe.p" + System.nanoTime();
        Logger logger = (Logger) LoggerFactory.getLogger(pkg);
        try {
            List<LoggerForm> list = new ArrayList<>(previous);
            list.add(new LoggerForm(pkg, "DEBUG"));
            // update takes the complete list, and entries left out are removed, as the later
            // update(previous) shows.
            loggerService.update(list);
            assertEquals(Level.DEBUG, logger.getLevel());
            assertTrue(loggerService.queryList().stream().anyMatch(f -> pkg.equals(f.getPackagePreffix()) && "DEBUG".equals(f.getLevel())));

            LoggerForm info = new LoggerForm(pkg, "INFO");
            // A list that names the same package twice is refused. Neither the logger's level nor
            // the stored list changes.
            assertThrows(EIPException.class, () -> loggerService.update(Arrays.asList(info, info)));
            assertEquals(Level.DEBUG, logger.getLevel(), "a failed update keeps the stored levels");
            assertEquals(list.size(), loggerService.queryList().size());

            logger.setLevel(Level.ERROR);
            // init reapplies the stored levels to logback, which overrides the ERROR level set
            // directly on the line above.
            loggerService.init();
            assertEquals(Level.DEBUG, logger.getLevel(), "init re-applies the stored levels");

            loggerService.update(previous);
            // Once the package is dropped from the list, its own level is cleared to null, so its
            // effective level is inherited from the root logger.
            assertNull(logger.getLevel(), "left out, it inherits again");
            assertEquals(((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).getEffectiveLevel(), logger.getEffectiveLevel());
            assertFalse(loggerService.queryList().stream().anyMatch(f -> pkg.equals(f.getPackagePreffix())));
        } finally {
            loggerService.update(previous);
        }
    }

    @Test
    void logoFilesAreUploadedListedToggledAndDeleted() throws Exception {
        // The configured location is replaced by a temp directory with a "file:" prefix and
        // restored in finally. Logo uploads land in its "logo" subfolder.
        String location = adminConfig.getResourcesStaticLocations();
        File dir = Files.createTempDirectory("wt5-static").toFile();
        adminConfig.setResourcesStaticLocations("file:" + dir.getPath());
        File logo = new File(dir, "logo");
        try {
            staticResourceUtils.uploadFile(SYS_FILE_TYPE.SYS_LOGO, new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "a.png");
            // Only the last path part of "x/b.png" is kept, so the file is listed as b.png.
            staticResourceUtils.uploadFile(SYS_FILE_TYPE.SYS_LOGO, new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "x/b.png");
            assertEquals(Arrays.asList("a.png", "b.png"), staticResourceUtils.fileNameList(SYS_FILE_TYPE.SYS_LOGO));

            // Toggling a file renames it to active.png. No active file exists yet, so a.png is
            // simply renamed.
            staticResourceUtils.toggleFile(SYS_FILE_TYPE.SYS_LOGO, file("a.png"));
            assertEquals(Arrays.asList("active.png", "b.png"), staticResourceUtils.fileNameList(SYS_FILE_TYPE.SYS_LOGO));
            staticResourceUtils.toggleFile(SYS_FILE_TYPE.SYS_LOGO, file("b.png"));
            List<String> names = staticResourceUtils.fileNameList(SYS_FILE_TYPE.SYS_LOGO);
            assertEquals(2, names.size());
            assertTrue(names.contains("active.png"));
            assertEquals(2, ImageIO.read(new File(logo, "active.png")).getWidth());
            // The first listed name is the previous active file, kept under a new name instead of
            // deleted; its 1-pixel width confirms which image it is.
            String kept = names.get(0);
            assertEquals(1, ImageIO.read(new File(logo, kept)).getWidth(), "the old active file is kept");

            // Toggling active.png itself leaves both the listing and the image unchanged.
            staticResourceUtils.toggleFile(SYS_FILE_TYPE.SYS_LOGO, file("active.png"));
            assertEquals(names, staticResourceUtils.fileNameList(SYS_FILE_TYPE.SYS_LOGO));
            assertEquals(2, ImageIO.read(new File(logo, "active.png")).getWidth(), "toggling to the active file changes nothing");

            // deleteFile identifies files by name; only the kept file is removed.
            staticResourceUtils.deleteFile(SYS_FILE_TYPE.SYS_LOGO, new SysFileForm[]{file(kept)});
            assertEquals(Arrays.asList("active.png"), staticResourceUtils.fileNameList(SYS_FILE_TYPE.SYS_LOGO));
        } finally {
            adminConfig.setResourcesStaticLocations(location);
            FileUtils.deleteQuietly(dir);
        }
    }

    static SysFileForm file(String name) {
        SysFileForm form = new SysFileForm();
        form.setName(name);
        return form;
    }

    @Test
    void dataSourceAnnotationRunsOnTheSecondAndRestoresTheFirst() {
        // Plain calls use the default database. The annotated method runs on the second database,
        // and afterwards the selection is cleared (null), so later calls go back to the default.
        assertEquals("eip_admin", probe.database());
        assertEquals("eip_admin_second", probe.secondDatabase());
        assertNull(DynamicDataSource.getDataSource());
        assertEquals("eip_admin", probe.database());
    }

    @Test
    void userObserversAreToldOfEachChange() {
        List<String> seen = new ArrayList<>();
        // Records each notification as "TYPE:id" in the order received.
        SysObserver<String> observer = new SysObserver<String>() {
            @Override
            public void update(NOTIFY_TYPE notifyType, String id) {
                seen.add(notifyType + ":" + id);
            }
        };
        // The subject bean is shared, so the observer is detached in finally to stop it from
        // recording other tests' changes.
        userSubject.attach(observer);
        try {
            SysUserEntity user = new SysUserEntity();
            user.setUsername("wt5obs" + System.nanoTime());
            // The password is stored as the client-side hash, the same form the API receives.
            user.setPassword(hash("p"));
            user.setStatus(SysUserEntity.NORMAL);
            userService.add(user);
            String id = user.getUserId();
            userService.update(user);
            userService.locks(new String[]{id});
            userService.unlocks(new String[]{id});
            userService.deleteBatch(new String[]{id});
            // Each of the five service calls notifies once, in call order: add, update, lock
            // (LOCKED), unlock (NORMAL) and delete.
            assertEquals(Arrays.asList("ADD:" + id, "UPDATE:" + id, "LOCKED:" + id, "NORMAL:" + id, "DELETE:" + id), seen);
        } finally {
            userSubject.detach(observer);
        }
    }

    @Test
    void globalConfigFlattensApplicationAndProfileYml() {
        // Keys are read as dotted paths flattened from application.yml together with the active
        // profile's file; the second data source's settings sit under spring.datasource.second.
        assertEquals("dev", GlobalConfig.get("spring.profiles.active", String.class));
        assertEquals(8080, GlobalConfig.get("server.port", Integer.class));
        assertEquals("root", GlobalConfig.get("spring.datasource.second.username", String.class));
    }
}
