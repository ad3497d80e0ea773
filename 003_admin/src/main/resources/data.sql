-- 初始数据;可重复执行
-- 管理员 admin,密码 admin(客户端发来 sha256(sha256(密码) + 密码),存的是它加盐多次散列的结果)
INSERT IGNORE INTO sys_user (user_id, username, password, email, mobile, status, create_time) VALUES
  ('1', 'admin', '$shiro1$SHA-256$500000$4bLv+4vYSEzdlsUc5KWZ1Q==$0pOQgvFd/5Pg0BM/iyr476zjv2nGF85mLTqK9u8yd8U=', 'admin@mail.example', '13800000000', 1, NOW());
-- 早先的库里管理员的默认密码存的是客户端发来的值
UPDATE sys_user SET password = '$shiro1$SHA-256$500000$4bLv+4vYSEzdlsUc5KWZ1Q==$0pOQgvFd/5Pg0BM/iyr476zjv2nGF85mLTqK9u8yd8U=' WHERE user_id = '1' AND password = 'e2b3678e8af69ade303325a17c7f9059bfcdf054c20cf899279df60afcd783c3';

INSERT IGNORE INTO sys_role (role_id, role_name, remark, create_time) VALUES
  ('1', '超级管理员', '新菜单默认授权给该角色', NOW()),
  ('25', '普通用户', '注册的用户默认为该角色', NOW());

INSERT IGNORE INTO sys_user_role (id, user_id, role_id) VALUES ('1', '1', '1');

INSERT IGNORE INTO sys_menu (menu_id, parent_id, name, url, perms, type, icon, order_num) VALUES
  ('1', '0', '系统管理', NULL, NULL, 0, 'system', 0),
  ('2', '1', '管理员列表', 'sys/user', 'sys:user:list,sys:user:info', 1, 'admin', 1),
  ('3', '2', '新增', NULL, 'sys:user:save,sys:role:select', 2, NULL, 0),
  ('4', '2', '修改', NULL, 'sys:user:update,sys:role:select', 2, NULL, 0),
  ('5', '2', '删除', NULL, 'sys:user:delete', 2, NULL, 0),
  ('6', '2', '锁定', NULL, 'sys:user:lock', 2, NULL, 0),
  ('7', '2', '解锁', NULL, 'sys:user:unlock', 2, NULL, 0),
  ('8', '1', '角色管理', 'sys/role', 'sys:role:list,sys:role:info', 1, 'role', 2),
  ('9', '8', '新增', NULL, 'sys:role:save,sys:menu:list', 2, NULL, 0),
  ('10', '8', '修改', NULL, 'sys:role:update,sys:menu:list', 2, NULL, 0),
  ('11', '8', '删除', NULL, 'sys:role:delete', 2, NULL, 0),
  ('12', '1', '菜单管理', 'sys/menu', 'sys:menu:list,sys:menu:info', 1, 'menu', 3),
  ('13', '12', '新增', NULL, 'sys:menu:save,sys:menu:select', 2, NULL, 0),
  ('14', '12', '修改', NULL, 'sys:menu:update,sys:menu:select', 2, NULL, 0),
  ('15', '12', '删除', NULL, 'sys:menu:delete', 2, NULL, 0),
  ('16', '1', '字典管理', 'sys/dict', 'sys:dict:list,sys:dict:info,sys:dict_type:select,sys:dict_type:info', 1, 'dict', 4),
  ('17', '16', '新增', NULL, 'sys:dict:save,sys:dict_type:save', 2, NULL, 0),
  ('18', '16', '修改', NULL, 'sys:dict:update,sys:dict_type:update', 2, NULL, 0),
  ('19', '16', '删除', NULL, 'sys:dict:delete,sys:dict_type:delete', 2, NULL, 0),
  ('20', '1', '系统信息', 'sys/info', 'sys:info:edit', 1, 'config', 5);

-- 角色1拥有全部菜单;角色25可查看字典
INSERT IGNORE INTO sys_role_menu (id, role_id, menu_id, checked)
  SELECT CONCAT('1-', menu_id), '1', menu_id, 1 FROM sys_menu WHERE menu_id IN
  ('1','2','3','4','5','6','7','8','9','10','11','12','13','14','15','16','17','18','19','20');
INSERT IGNORE INTO sys_role_menu (id, role_id, menu_id, checked) VALUES
  ('25-1', '25', '1', 0),
  ('25-16', '25', '16', 1);
