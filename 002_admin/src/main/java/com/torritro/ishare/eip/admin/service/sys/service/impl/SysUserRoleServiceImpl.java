/*
 * Keeps the rows that link users to roles. update replaces a user's roles: it deletes every row
 * for the user, then calls save. save inserts one row per role id in a single batch. The delete
 * methods remove rows either by role ids, through a mapper method, or by one or several user ids,
 * through a wrapper. Every save and delete returns early on empty input.
 */
package com.torritro.ishare.eip.admin.service.sys.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torritro.ishare.eip.admin.service.sys.entity.SysUserRoleEntity;
import com.torritro.ishare.eip.admin.service.sys.mapper.SysUserRoleMapper;
import com.torritro.ishare.eip.admin.service.sys.service.SysUserRoleService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 用户与角色对应关系
 */
@Service
public class SysUserRoleServiceImpl extends ServiceImpl<SysUserRoleMapper, SysUserRoleEntity>
        implements SysUserRoleService {

    @Override
    public void update(String userId, List<String> roleIdList) {
        // 先删除用户与角色关系
        deleteByUserId(userId);

        // Because the delete has already run, an empty or null roleIdList leaves the user with no
        // roles.
        save(userId, roleIdList);
    }

    @Override
    public void save(String userId, List<String> roleIdList) {
        // Null or empty input inserts nothing.
        if (CollectionUtils.isEmpty(roleIdList)) {
            return;
        }

        // 保存用户与角色关系
        List<SysUserRoleEntity> list = new ArrayList<>(roleIdList.size());
        for (String roleId : roleIdList) {
            SysUserRoleEntity sysUserRoleEntity = new SysUserRoleEntity();
            sysUserRoleEntity.setUserId(userId);
            sysUserRoleEntity.setRoleId(roleId);
            list.add(sysUserRoleEntity);
        }
        // Role ids are inserted as given, one row each, in a single saveBatch call.
        this.saveBatch(list);
    }

    @Override
    public List<String> queryRoleIdList(String userId) {
        return baseMapper.queryRoleIdList(userId);
    }

    @Override
    public void deleteBatch(String[] roleIds) {
        // A null or empty array returns before the mapper is called.
        if (ArrayUtils.isEmpty(roleIds)) {
            return;
        }

        // 按角色id删除
        baseMapper.deleteBatch(roleIds);
    }

    @Override
    public void deleteByUserId(String userId) {

        // The early return means remove is never called for an empty user id.
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        LambdaQueryWrapper<SysUserRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysUserRoleEntity::getUserId, userId);
        this.remove(queryWrapper);
    }

    @Override
    public void deleteBatchByUserId(String[] userIds) {
        if (ArrayUtils.isEmpty(userIds)) {
            return;
        }
        LambdaQueryWrapper<SysUserRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(SysUserRoleEntity::getUserId, userIds);
        // Removes the rows of all the given users with one IN condition.
        this.remove(queryWrapper);
    }

}
