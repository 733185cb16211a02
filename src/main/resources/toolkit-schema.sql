-- 工具包用到的表，MySQL 与 H2 均可执行

-- 导出映射关系表
CREATE TABLE tk_export_mapping (
    table_name   VARCHAR(64)  NOT NULL,
    obj_name     VARCHAR(64)  NOT NULL,
    head_name    VARCHAR(128) NOT NULL,
    order_num    INT          NOT NULL DEFAULT 0,
    default_flag VARCHAR(2)   NOT NULL DEFAULT '1'
);

-- 转义码表
CREATE TABLE tk_escape_code (
    parent_code VARCHAR(64)  NOT NULL,
    code        VARCHAR(64)  NOT NULL,
    code_title  VARCHAR(128) NOT NULL,
    PRIMARY KEY (parent_code, code)
);
