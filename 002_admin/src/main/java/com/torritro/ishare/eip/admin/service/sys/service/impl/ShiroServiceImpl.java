/*
 * Supplies the data OAuth2Realm needs: the permission set of a user, the token record behind a
 * request token, and the user row. Permission lookup gathers the perms strings of menus and splits
 * them into single permissions. Token lookup tries the tokens from TokenConfig before the token
 * service.
 */
package com.torritro.ishare.eip.admin.service.sys.service.impl;

import com.torritro.ishare.eip.admin.cache.sys.SysUserTokenCache;
import com.torritro.ishare.eip.admin.service.sys.config.TokenConfig;
import com.torritro.ishare.eip.admin.service.sys.entity.SysMenuEntity;
import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;
import com.torritro.ishare.eip.admin.service.sys.service.ShiroService;
import com.torritro.ishare.eip.admin.service.sys.service.SysMenuService;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserService;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserTokenService;
import com.torritro.ishare.eip.admin.service.sys.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShiroServiceImpl implements ShiroService {
    @Autowired
    private SysMenuService sysMenuService;
    @Autowired
    private SysUserService sysUserService;
    @Autowired
    private SysUserTokenService sysUserTokenService;
    @Autowired
    private TokenConfig tokenConfig;

    /**
     * 系统管理员拥有全部菜单的权限,其他用户为其角色菜单的权限;perms 中多个权限以逗号分隔
     */
    @Override
    public Set<String> getUserPermissions(String userId) {
        List<String> permsList;
        // Admins get the perms of every row that list() returns, with no role lookup; other users
        // get what queryAllPerms returns for their id.
        if (UserUtils.isAdmin(userId)) {
            permsList = new ArrayList<>();
            for (SysMenuEntity menu : sysMenuService.list()) {
                permsList.add(menu.getPerms());
            }
        } else {
            permsList = sysUserService.queryAllPerms(userId);
        }

        // A set removes duplicates, so the strings "user:list,user:create" and "user:list" give
        // two permissions.
        Set<String> permsSet = new HashSet<>();
        for (String perms : permsList) {
            if (StringUtils.isBlank(perms)) {
                continue;
            }
            // Each string is trimmed and split on commas, so " a, ,b " yields "a", " " and "b";
            // the blank part is dropped and the rest are trimmed.
            for (String perm : perms.trim().split(",")) {
                if (StringUtils.isNotBlank(perm)) {
                    permsSet.add(perm.trim());
                }
            }
        }
        return permsSet;
    }

    /**
     * 先查免登录的token列表,再查token缓存
     */
    @Override
    public SysUserTokenCache queryByToken(String token) {
        // A token found in the configuration wins, and the token service is not asked about it.
        SysUserTokenCache tokenCache = tokenConfig.getAnnoByToken(token);
        if (tokenCache != null) {
            return tokenCache;
        }
        return sysUserTokenService.queryByToken(token);
    }

    @Override
    public SysUserEntity queryUser(String userId) {
        // An unknown id returns null, which OAuth2Realm turns into a login failure.
        return sysUserService.getById(userId);
    }
}
