package com.yh.saas.toolkit.ie.core.excel.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 标注MODEL字段对应的EXCEL表头，导入时按表头映射字段，导出时写入表头
 * </p>
 *
 **/
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ExcelColName {
    /**
     * 表头名称
     * @return  表头名称
     */
    String value();
}
