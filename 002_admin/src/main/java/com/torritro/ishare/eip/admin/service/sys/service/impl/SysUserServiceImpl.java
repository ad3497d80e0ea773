/*
 * Manages system user accounts on top of the MyBatis-Plus generic service: it creates users singly
 * or from an import, updates them, logically deletes them, locks and unlocks them, changes
 * passwords, and looks them up by username, email, mobile or any of these. Add, import and update
 * first run checkEmailMobile, so an email or mobile already held by another user is rejected
 * before any row is written. Passwords are stored only as output of the Shiro PasswordService.
 * Each write method persists the user row first, then writes role links through SysUserRoleService
 * where it has any, and then reports the change to SysUserSubject as a NOTIFY_TYPE plus user id.
 */
package com.torritro.ishare.eip.admin.service.sys.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torritro.ishare.eip.admin.common.constant.NOTIFY_TYPE;
import com.torritro.ishare.eip.admin.common.exception.EIPException;
import com.torritro.ishare.eip.admin.service.sys.entity.SysUserEntity;
import com.torritro.ishare.eip.admin.service.sys.mapper.SysUserMapper;
import com.torritro.ishare.eip.admin.service.sys.observer.impl.SysUserSubject;
import com.torritro.ishare.eip.admin.service.sys.page.PageUtils;
import com.torritro.ishare.eip.admin.service.sys.page.Query;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserRoleService;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserService;
import com.torritro.ishare.eip.admin.service.sys.utils.QueryWrapperUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.apache.shiro.authc.credential.PasswordService;
import org.apache.shiro.crypto.hash.Sha256Hash;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统用户
 */
@Service
public class SysUserServiceImpl extends ServiceImpl<SysUserMapper, SysUserEntity> implements SysUserService {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private SysUserRoleService sysUserRoleService;

    /**
     * Observer hub that receives a NOTIFY_TYPE and user id after every user change made here.
     */
    @Autowired
    private SysUserSubject sysUserSubject;

    /** 密码加盐多次散列后保存 */
    private final PasswordService passwordService = new DefaultPasswordService();

    /**
     * Runs in two passes inside one transaction. Every user is checked and saved first, so one
     * duplicate username or email aborts the whole import and rolls back the rows already saved.
     * Only after that are role links written and ADD notifications sent, using the ids the saves
     * produced.
     */
    @Override
    @Transactional
    public void importExcel(List<SysUserEntity> userList) {
        // sha256加密
        for(SysUserEntity user :userList){
            checkEmailMobile(user);
            user.setCreateTime(new Date());
            // Imported passwords are pre-hashed before encryption: for a password p, the value
            // stored is encryptPassword(hex(SHA-256(hex(SHA-256(p)) + p))). This differs from add
            // and update, which encrypt the raw password directly.
            String pwd = new Sha256Hash(new Sha256Hash(user.getPassword())
                    .toHex() + user.getPassword()).toHex();
            user.setPassword(passwordService.encryptPassword(pwd));
            try {
                save(user);
            } catch (DuplicateKeyException e) {
                // A unique-key violation on save becomes an EIPException naming the username; the
                // log keeps the original cause.
                logger.error("用户名"+user.getUsername()+"已存在",e);
                throw new EIPException("用户名"+user.getUsername()+"已存在");
            }
        }
        for(SysUserEntity user :userList){
            sysUserRoleService.save(user.getUserId(), user.getRoleIdList());
            sysUserSubject.notifyObserver(NOTIFY_TYPE.ADD, user.getUserId());
        }
    }

    /**
     * The optional "searchKey" parameter is applied as a LIKE match across username, email and
     * mobile. Results are sorted newest-first by create_time. Page number and size are taken from
     * the same params map through Query.
     */
    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        String searchKey = (String)params.get("searchKey");
        QueryWrapper<SysUserEntity> qw = QueryWrapperUtils.wrapperLike(new QueryWrapper<>(),searchKey,"username","email","mobile");
        qw.orderByDesc("create_time");
        IPage<SysUserEntity> page = page(
                new Query<SysUserEntity>(params).getPage(),
                qw
        );
        return new PageUtils<>(page);
    }

    /**
     * Both permission and menu lookups are passed straight to mapper queries keyed by user id.
     */
    @Override
    public List<String> queryAllPerms(String userId) {
        return baseMapper.queryAllPerms(userId);
    }

    @Override
    public List<String> queryAllMenuId(String userId) {
        return baseMapper.queryAllMenuId(userId);
    }

    /**
     * A null or empty name returns null without touching the database. The same guard is used by
     * queryByEmail and queryByMobile, which lets checkEmailMobile skip users with no email or
     * mobile.
     */
    @Override
    public SysUserEntity queryByUserName(String username) {
        if(StringUtils.isEmpty(username)){
            return null;
        }
        LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysUserEntity::getUsername, username);
        return super.getOne(queryWrapper);
    }

    @Override
    public SysUserEntity queryByEmail(String email) {
        if(StringUtils.isEmpty(email)){
            return null;
        }
        LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysUserEntity::getEmail, email);
        return super.getOne(queryWrapper);
    }

    @Override
    public SysUserEntity queryByMobile(String mobile) {
        if(StringUtils.isEmpty(mobile)){
            return null;
        }
        LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysUserEntity::getMobile, mobile);
        return super.getOne(queryWrapper);
    }

    /**
     * Matches the account string against username OR email OR mobile. MyBatis-Plus getOne throws
     * when more than one row matches. For example, if "abc" is one user's username and another
     * user's email, this call throws instead of returning null.
     */
    @Override
    public SysUserEntity queryByAccount(String account) {
        if(StringUtils.isEmpty(account)){
            return null;
        }
        LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysUserEntity::getUsername, account).or().eq(SysUserEntity::getEmail, account).or().eq(SysUserEntity::getMobile, account);
        return super.getOne(queryWrapper);
    }

    /**
     * The raw password is encrypted once here. The user is saved before the roles so the generated
     * user id is available for the role links and the ADD notification.
     */
    @Override
    @Transactional
    public void add(SysUserEntity user) {
        checkEmailMobile(user);
        user.setCreateTime(new Date());
        user.setPassword(passwordService.encryptPassword(user.getPassword()));
        try {
            save(user);
        } catch (DuplicateKeyException e) {
            logger.error("该用户名已存在",e);
            throw new EIPException("用户名"+user.getUsername()+"已存在");
        }

        //保存用户与角色关系
        sysUserRoleService.save(user.getUserId(), user.getRoleIdList());

        sysUserSubject.notifyObserver(NOTIFY_TYPE.ADD, user.getUserId());
    }

    /**
     * A blank password is set to null so that, under the default MyBatis-Plus field strategy,
     * updateById leaves the stored hash unchanged. Any other value is re-encrypted.
     */
    @Override
    @Transactional
    public void update(SysUserEntity user) {
        checkEmailMobile(user);

        if (StringUtils.isBlank(user.getPassword())) {
            user.setPassword(null);
        } else {
            user.setPassword(passwordService.encryptPassword(user.getPassword()));
        }
        try {
            updateById(user);
        } catch (DuplicateKeyException e) {
            logger.error("该用户名已存在",e);
            throw new EIPException("用户名"+user.getUsername()+"已存在");
        }

        //保存用户与角色关系
        sysUserRoleService.update(user.getUserId(), user.getRoleIdList());
        sysUserSubject.notifyObserver(NOTIFY_TYPE.UPDATE, user.getUserId());
    }

    /**
     * A null or empty array returns immediately without notifying anyone. Otherwise each id is
     * removed through the mapper's delete-token method one at a time. Role links for all ids are
     * then deleted in one call, and a DELETE notification is sent per id.
     */
    @Override
    @Transactional
    public void deleteBatch(String[] userIds) {
        if (ArrayUtils.isEmpty(userIds)) {
            return;
        }
        for (String userId : userIds) {
            SysUserEntity t = new SysUserEntity();
            t.setUserId(userId);
            baseMapper.removeByIdWithFillDelToken(t);
        }
        sysUserRoleService.deleteBatchByUserId(userIds);
        notifyObserver(userIds, NOTIFY_TYPE.DELETE);
    }

    /**
     * Overloads that forward one id, or each id of an array, to SysUserSubject with the given
     * type.
     */
    private void notifyObserver(String userId, NOTIFY_TYPE notifyType) {
        sysUserSubject.notifyObserver(notifyType, userId);
    }

    private void notifyObserver(String[] userIds, NOTIFY_TYPE notifyType) {
        for (String userId : userIds) {
            sysUserSubject.notifyObserver(notifyType, userId);
        }
    }

    /**
     * Returns false if the user does not exist or the old password does not match the stored hash.
     */
    @Override
    @Transactional
    public boolean updatePassword(String userId, String password, String newPassword) {
        SysUserEntity user = getById(userId);
        if (user == null || !passwordService.passwordsMatch(password, user.getPassword())) {
            return false;
        }
        LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
        // The update also matches on the hash just read. If the password was changed in between,
        // no row matches, the result is false, and no UPDATE notification is sent.
        updateWrapper.eq(SysUserEntity::getUserId,userId).eq(SysUserEntity::getPassword, user.getPassword());
        updateWrapper.set(SysUserEntity::getPassword,passwordService.encryptPassword(newPassword));
        boolean result = update(updateWrapper);
        if (result) {
            notifyObserver(userId, NOTIFY_TYPE.UPDATE);
        }
        return result;
    }

    /**
     * A single UPDATE sets every listed id to LOCKED. LOCKED notifications go out only when the
     * update reports success.
     */
    @Override
    @Transactional
    public void locks(String[] userIds) {
        if (ArrayUtils.isEmpty(userIds)) {
            return;
        }
        LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.in(SysUserEntity::getUserId,userIds);
        updateWrapper.set(SysUserEntity::getStatus,SysUserEntity.LOCKED);
        boolean result = update(updateWrapper);
        if (result) {
            notifyObserver(userIds, NOTIFY_TYPE.LOCKED);
        }
    }

    @Override
    @Transactional
    public void unlocks(String[] userIds) {
        // Sets every listed id to NORMAL in one statement. NORMAL notifications go out only when a
        // row was updated.
        LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.in(SysUserEntity::getUserId,userIds);
        updateWrapper.set(SysUserEntity::getStatus,SysUserEntity.NORMAL);
        boolean result = update(updateWrapper);
        if (result) {
            notifyObserver(userIds, NOTIFY_TYPE.NORMAL);
        }
    }

    /**
     * For email and then mobile, the method looks up the current holder. An empty id or "0" is
     * treated as a new user, so any holder counts as a conflict. Otherwise a conflict exists only
     * when the holder's id differs. For example, updating user "7" with an email held by "7"
     * passes, but if the email is held by "9" it throws.
     */
    private void checkEmailMobile(SysUserEntity user){
        //判断邮箱是否存在
        SysUserEntity dbUser = queryByEmail(user.getEmail());
        if (dbUser != null) {
            if (StringUtils.isEmpty(user.getUserId()) || user.getUserId().equals("0")) {
                throw new EIPException("邮箱" + user.getEmail() + "已被使用");
            } else {
                if (!dbUser.getUserId().equals(user.getUserId())) {
                    throw new EIPException("邮箱" + user.getEmail() + "已被使用");
                }
            }
        }


        //判断手机是否存在
        dbUser = queryByMobile(user.getMobile());
        if (dbUser != null) {
            if (StringUtils.isEmpty(user.getUserId()) || user.getUserId().equals("0")) {
                throw new EIPException("手机号" + user.getMobile() + "已被使用");
            } else {
                if (!dbUser.getUserId().equals(user.getUserId())) {
                    throw new EIPException("手机号" + user.getMobile() + "已被使用");
                }
            }
        }
        // The checks run first because the lookups return null on empty input. Afterwards a null
        // or empty email or mobile is stored as "".
        if (StringUtils.isEmpty(user.getEmail())) {
            user.setEmail("");
        }
        if (StringUtils.isEmpty(user.getMobile())) {
            user.setMobile("");
        }
    }
}
