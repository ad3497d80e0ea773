/*
 * Serves the captcha image, checks login credentials and issues a token, and revokes tokens on
 * logout. The captchaCheck flag is shared by two methods: when it is off, the captcha endpoint
 * writes nothing and login skips captcha validation. Login runs in a fixed order: captcha, account
 * lookup, password match, status checks, and only then token creation through SysUserTokenService.
 * Logout finds the token in the admin cache. Admins may revoke any token, while other users may
 * revoke only a token whose cached user id matches their own.
 */
package com.torritro.ishare.eip.admin.rest.sys.controller;

import com.torritro.ishare.eip.admin.cache.common.IAdminCache;
import com.torritro.ishare.eip.admin.cache.sys.SysUserTokenCache;
import com.torritro.ishare.eip.admin.controller.AbstractController;
import com.torritro.ishare.eip.admin.service.sys.annotation.SysLog;
import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;
import com.torritro.ishare.eip.admin.service.sys.form.JsonResult;
import com.torritro.ishare.eip.admin.service.sys.form.SysLoginForm;
import com.torritro.ishare.eip.admin.service.sys.form.TokenForm;
import com.torritro.ishare.eip.admin.service.sys.service.SysCaptchaService;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserService;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserTokenService;
import com.torritro.ishare.eip.admin.service.sys.utils.UserUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.apache.shiro.authc.credential.PasswordService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "登录")
public class SysLoginController extends AbstractController {

    @Autowired
    private SysUserService sysUserService;
    @Autowired
    private SysCaptchaService sysCaptchaService;

    @Autowired
    private SysUserTokenService sysUserTokenService;
    @Autowired
    private IAdminCache adminCache;

    /**
     * Defaults to true when the property is absent; it is unboxed in both captcha and login, so it
     * must resolve to a non-null value.
     */
    @Value("${captcha.check.isOn:true}")
    private Boolean captchaCheck;

    /**
     * The Shiro service compares the submitted plain password with the stored value, so stored
     * passwords must be in the hashed string format this service produces.
     */
    private final PasswordService passwordService = new DefaultPasswordService();

    /**
     * 验证码
     */
    @GetMapping("captcha.jpg")
    @ApiOperation(value = "获取验证码", notes = "获取验证码", produces = MediaType.IMAGE_JPEG_VALUE)
    public void captcha(HttpServletResponse response, String uuid) throws ServletException, IOException {
        // With checking off, the response is returned with no content type and an empty body.
        if (!captchaCheck) {
            return;
        }
        // no-store and no-cache keep a browser or proxy from serving an old captcha image for a
        // new uuid.
        response.setHeader("Cache-Control", "no-store, no-cache");
        response.setContentType("image/jpeg");

        //获取图片验证码
        BufferedImage image = sysCaptchaService.getCaptcha(uuid);

        // The image is written as JPEG straight to the servlet stream, and any error while closing
        // the stream is swallowed.
        ServletOutputStream out = response.getOutputStream();
        ImageIO.write(image, "jpg", out);
        IOUtils.closeQuietly(out);
    }

    /**
     * 登录
     */
    @SysLog(value = "系统登录", type = 2)
    @PostMapping("/sys/login")
    @ApiOperation(value = "登录", notes = "登录", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<TokenForm> login(@ApiParam(name = "登录对象", value = "传入json格式", required = true) @RequestBody SysLoginForm form) throws IOException {
        // Captcha validation comes before the account lookup, so a wrong captcha ends the request
        // without querying the user.
        if (captchaCheck) {
            boolean captcha = sysCaptchaService.validate(form.getUuid(), form.getCaptcha());
            if (!captcha) {
                return JsonResult.error("验证码不正确");
            }
        }
        //用户信息
        SysUserEntity user = sysUserService.queryByAccount(form.getUsername());

        //账号不存在、密码错误
        if (user == null || !passwordService.passwordsMatch(form.getPassword(), user.getPassword())) {
            // An unknown account and a wrong password get the same message, so the response does
            // not reveal which check failed.
            return JsonResult.error("账号或密码不正确");
        }
        // Status is checked for null before equals is called on it; a null status would otherwise
        // throw.
        if (user.getStatus() == null) {
            return JsonResult.error("账号状态异常");
        }
        //账号锁定
        if (user.getStatus().equals(SysUserEntity.LOCKED)) {
            return JsonResult.error("账号已被锁定,请联系管理员");
        }

        //生成token
        return sysUserTokenService.createToken(user.getUserId(), form.getUsername());
    }

    /**
     * 退出
     */
    @DeleteMapping("/sys/logout/{token}")
    @ApiOperation(value = "退出", notes = "退出", produces = MediaType.APPLICATION_JSON_VALUE)
    public JsonResult<Void> logout(@PathVariable("token") String token, HttpServletResponse response, HttpServletRequest request) {
        // A token missing from the cache has nothing to revoke and falls through to a plain ok.
        SysUserTokenCache tokenCache = adminCache.get(SysUserTokenCache.class, token);
        if (tokenCache != null) {
            String userId = this.getUserId();
            // Admins skip the ownership check and can log out any user's token.
            if (UserUtils.isAdmin(userId)) {
                sysUserTokenService.logout(token);
                return JsonResult.ok();
            }
            // For other users the cached owner id must equal the caller's id; otherwise the logout
            // is refused.
            if (!tokenCache.getUserId().equals(userId)) {
                return JsonResult.error("您没有权限下线其他用户");
            }
            sysUserTokenService.logout(token);
        }
        return JsonResult.ok();
    }
}
