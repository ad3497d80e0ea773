-- 管理端表结构;可重复执行。唯一键都包含 del_token:删除后 del_token 为该行主键,名称可再次使用
CREATE TABLE IF NOT EXISTS sys_user (
  user_id varchar(32) NOT NULL,
  username varchar(50) NOT NULL,
  password varchar(100),
  email varchar(100),
  mobile varchar(100),
  status tinyint COMMENT '0:锁定 1:正常',
  create_time datetime,
  del_token varchar(32) NOT NULL DEFAULT '0',
  del_flag tinyint NOT NULL DEFAULT 0,
  PRIMARY KEY (user_id),
  UNIQUE KEY uk_username (username, del_token)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='系统用户';

CREATE TABLE IF NOT EXISTS sys_role (
  role_id varchar(32) NOT NULL,
  role_name varchar(100) NOT NULL,
  remark varchar(100),
  create_time datetime,
  del_token varchar(32) NOT NULL DEFAULT '0',
  del_flag tinyint NOT NULL DEFAULT 0,
  PRIMARY KEY (role_id),
  UNIQUE KEY uk_role_name (role_name, del_token)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='角色';

CREATE TABLE IF NOT EXISTS sys_menu (
  menu_id varchar(32) NOT NULL,
  parent_id varchar(32) NOT NULL COMMENT '一级菜单为0',
  name varchar(50) NOT NULL,
  url varchar(200),
  perms varchar(500) COMMENT '多个用逗号分隔',
  type int COMMENT '0:目录 1:菜单 2:按钮',
  icon varchar(50),
  order_num int,
  status int NOT NULL DEFAULT 0 COMMENT '-1:隐藏 0:正常',
  del_token varchar(32) NOT NULL DEFAULT '0',
  del_flag tinyint NOT NULL DEFAULT 0,
  PRIMARY KEY (menu_id),
  UNIQUE KEY uk_menu_name (parent_id, name, del_token)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='菜单';

CREATE TABLE IF NOT EXISTS sys_role_menu (
  id varchar(32) NOT NULL,
  role_id varchar(32),
  menu_id varchar(32),
  checked tinyint COMMENT '1:选中 0:半选中',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='角色与菜单对应关系';

CREATE TABLE IF NOT EXISTS sys_user_role (
  id varchar(32) NOT NULL,
  user_id varchar(32),
  role_id varchar(32),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='用户与角色对应关系';

CREATE TABLE IF NOT EXISTS sys_dict_type (
  id varchar(32) NOT NULL,
  type varchar(100) NOT NULL,
  remark varchar(200),
  del_token varchar(32) NOT NULL DEFAULT '0',
  del_flag tinyint NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  UNIQUE KEY uk_type (type, del_token)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='字典类型';

CREATE TABLE IF NOT EXISTS sys_dict (
  id varchar(32) NOT NULL,
  dict_type_id varchar(32),
  param_key varchar(100) NOT NULL,
  param_value text,
  remark varchar(200),
  order_num int DEFAULT 0,
  del_token varchar(32) NOT NULL DEFAULT '0',
  del_flag tinyint NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  UNIQUE KEY uk_param_key (dict_type_id, param_key, del_token)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='字典';

CREATE TABLE IF NOT EXISTS sys_log (
  id varchar(32) NOT NULL,
  user_id varchar(32),
  username varchar(50),
  operation varchar(50),
  type int,
  method varchar(200),
  params text,
  time bigint NOT NULL DEFAULT 0 COMMENT '毫秒',
  ip varchar(64),
  request_uri varchar(200),
  create_time datetime,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='操作日志';
