/*
 * Message map keys that the remoting proxy uses to carry the method signature, the indexed
 * arguments and the call result.
 */
package com.talvivex.solar.remoting;

public class RemotingConstants {
    /**
     * invoke时method的name
     */
    public static String METHOD_KEY = "_METHOD";

    /**
     * invoke时解析method源
     */
    public static String ARG_TYPE = "_ARG_TYPE";

    /**
     * invoke后结果
     */
    public static String RESULT_KEY = "_RESULT";
    /**
     * invoke参数key
     */
    public static String ARG = "_ARG";

}
