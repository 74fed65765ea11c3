/*
 * Holds UniquenessException, an unchecked exception that carries an error code beside its message;
 * the template tests tell rejections apart by getCode.
 */
package com.yh.saas.common.support.util.uniqueness;

/**
 * @ClassName UniquenessChecker
 */
public class UniquenessChecker {

    /**
     * 校验异常，带错误编码
     */
    public static class UniquenessException extends RuntimeException {

        private final String code;

        public UniquenessException(String code, String message) {
            super(message);
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
