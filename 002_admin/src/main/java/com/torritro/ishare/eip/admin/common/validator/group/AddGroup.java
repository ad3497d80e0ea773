package com.torritro.ishare.eip.admin.common.validator.group;

import javax.validation.groups.Default;

/**
 * 新增数据 Group(包含默认组的校验)
 */
public interface AddGroup extends Default {
}
