/*
 * Boots the whole application on a random port and checks four behaviours: the captcha image and
 * API docs are served, a captcha code validates once and ignores case, the first SQL parser of the
 * pagination interceptor adds a creator condition to ordinary tables but leaves the job log table
 * alone, and a dictionary type name freed by deletion can be added again. The captcha and
 * dictionary checks call the services directly instead of going through HTTP.
 */
package com.torritro.ishare.eip.admin;

import static org.junit.jupiter.api.Assertions.*;

import com.baomidou.mybatisplus.core.parser.ISqlParser;
import com.torritro.ishare.eip.admin.cache.sys.SysCaptchaCache;
import com.torritro.ishare.eip.admin.common.exception.EIPException;
import com.torritro.ishare.eip.admin.service.sys.entity.SysDictTypeEntity;
import com.torritro.ishare.eip.admin.service.sys.service.SysCaptchaService;
import com.torritro.ishare.eip.admin.service.sys.service.SysDictTypeService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

class AdminRestApplicationTest extends AdminApiTestBase {
    @Autowired
    SysCaptchaService captchaService;
    @Autowired
    SysDictTypeService dictTypeService;

    @Test
    void startsAndServesCaptchaAndApiDocs() {
        ResponseEntity<byte[]> captcha = rest.getForEntity("/captcha.jpg?uuid=start-test", byte[].class);
        assertEquals(MediaType.IMAGE_JPEG, captcha.getHeaders().getContentType());
        assertTrue(captcha.getBody().length > 0);
        // The docs for the "basic" group must list the login path, so the login endpoint belongs
        // to that group.
        assertTrue(rest.getForObject("/v2/api-docs?group=basic", String.class).contains("/sys/login"));
    }

    @Test
    void captchaIsCheckedOnceAndOnlyWithItsCode() {
        captchaService.getCaptcha("cap-ok");
        String code = cache.get(SysCaptchaCache.class, "cap-ok").getCode();
        // The real code still passes when upper-cased, so the comparison ignores case.
        assertTrue(captchaService.validate("cap-ok", code.toUpperCase()));
        assertFalse(captchaService.validate("cap-ok", code), "a code is used up by its first check");
        captchaService.getCaptcha("cap-bad");
        assertFalse(captchaService.validate("cap-bad", "wrong"));
        assertFalse(captchaService.validate("no-such-uuid", "x"));
        // A blank uuid makes getCaptcha throw instead of returning an image.
        assertThrows(EIPException.class, () -> captchaService.getCaptcha(" "));
    }

    @Test
    void tenantParserFiltersEveryTableButTheJobLog() {
        // The parser comes from a freshly constructed application object, not the Spring bean.
        // Called outside any request, the condition it appends uses -1 as the creator id.
        ISqlParser parser = new AdminRestApplication().getPaginationInterceptor().getSqlParserList().get(0);
        assertTrue(parser.parser(null, "SELECT * FROM sys_user").getSql().contains("create_user_id = -1"));
        assertEquals("SELECT * FROM schedule_job_log", parser.parser(null, "SELECT * FROM schedule_job_log").getSql());
    }

    @Test
    void deletedNameCanBeAddedAgain() {
        String type = "T_REUSE_" + System.nanoTime();
        SysDictTypeEntity first = new SysDictTypeEntity(type);
        dictTypeService.add(first);
        EIPException e = assertThrows(EIPException.class, () -> dictTypeService.add(new SysDictTypeEntity(type)));
        assertEquals("业务字典类型已存在", e.getMessage());
        // Deleting the first entry frees its name: the second add succeeds, and the query for the
        // type then returns exactly one row.
        dictTypeService.deleteBatch(new String[]{first.getId()});
        dictTypeService.add(new SysDictTypeEntity(type));
        assertEquals(1, dictTypeService.list(new com.baomidou.mybatisplus.core.conditions.query.QueryWrapper<SysDictTypeEntity>().eq("type", type)).size());
    }
}
