/*
 * Bundles what a menu response holds: one home menu entry, the list of menu entities and the set
 * of permission strings.
 */
package com.torritro.ishare.eip.admin.service.sys.form;

import com.torritro.ishare.eip.admin.service.sys.entity.SysMenuEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ApiModel
public class MenuForm{

    @ApiModelProperty(notes = "Home菜单")
    private HomeMenuForm homeMenu;

    @ApiModelProperty(notes = "菜单集合")
    private List<SysMenuEntity> menuList;

    /**
     * Being a Set, it holds each permission string at most once.
     */
    @ApiModelProperty(notes = "权限集合")
    private Set<String> permissions;
}
