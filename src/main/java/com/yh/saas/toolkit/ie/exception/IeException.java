package com.yh.saas.toolkit.ie.exception;

/**
 * @ClassName IeException
 * @Description Ie通用异常，消息为异常枚举的 "[code]text" 形式
 */
public class IeException extends RuntimeException {

    public IeException(IeExceptionEnum exceptionEnum) {
        super(exceptionEnum.toString());
    }
}
