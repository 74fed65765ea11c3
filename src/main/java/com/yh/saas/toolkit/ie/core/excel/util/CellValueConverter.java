package com.yh.saas.toolkit.ie.core.excel.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 实现该注解，在导入数据过程中，对字段的值进行转换
 * </p>
 *
 **/
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CellValueConverter {
    /**
     * 转换器类
     * @return  转换器类
     */
    Class<?> value();
}
