/*
 * Enumerates import errors raised when an uploaded sheet does not match its system template, each
 * pairing a code with a user-facing message.
 */
package com.yh.saas.toolkit.ie.exception;

/**
 * @ClassName IeExceptionEnum
 * @Description Ie通用异常枚举类
 */
public enum IeExceptionEnum {

    /**
     * 表头与模板不一致
     */
    IE_ERROR_TEMPLATE("ERROR_TEMPLATE","当前导入表格的表头与系统模板表格的表头不一致，请核对后再进行导入！"),

    /***
     ** 表格与模板不一致
     */
    IE_ERROR_OOXML("ERROR_OOXML","当前导入表格与系统模板表格不一致，请核对后再进行导入！"),

    /***
     * 表格与模板不一致或无可用数据
     */
    IE_ERROR_OOXML_NLUU("IE_ERROR_OOXML_NLUU","当前导入表格与系统模板表格不一致或无可用数据，请核对后再进行导入！"),
    ;

    private String value;
    private String desc;

    private IeExceptionEnum(String value, String desc){
        this.value = value;
        this.desc = desc;
    }

    @Override
    public String toString() {
        // Renders as the code in square brackets followed by the message, e.g. "[ERROR_OOXML]"
        // then its text.
        return "[" + this.value + "]" + this.desc;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

}
