/*
 * Exception type built on SolarException whose constructors either wrap a cause or format a
 * message template with arguments through MessageFormatter.arrayFormat. The cause-plus-arguments
 * form also keeps the raw arguments in the inherited args field. A call with a String and a
 * Throwable as its only arguments binds to the (String, Throwable) constructor, not the varargs
 * one.
 */
package com.talvivex.solar.api;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.utils.string.MessageFormatter;

public class CoreException extends SolarException {
    private static final long serialVersionUID = 1L;
    
    /**
     * 默认的构造函数，请使用带errorMsg为参数的构造函数
     * 
     * @param aCause 异常
     */
    public CoreException(Throwable aCause) {
        super("", aCause);
    }
    
    /**
     * 用指定的错误信息和异常实例初始化
     * 
     * @param aMessage 错误信息标识(错误码)
     * @param aCause 异常
     */
    public CoreException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
    
    /**
     * 用于业务操作可以直接使用错误信息初始化
     * 
     * @param aErrorMsg 错误信息
     * @param aArgs 格式化参数
     */
    public CoreException(String aErrorMsg, Object ... aArgs) {
        super(MessageFormatter.arrayFormat(aErrorMsg, aArgs), new Object[0]);
    }
    
    public CoreException(String aMessage, Throwable aCause, Object ... aArgs) {
        super(MessageFormatter.arrayFormat(aMessage, aArgs), aCause);
        super.args = aArgs;
    }
}
