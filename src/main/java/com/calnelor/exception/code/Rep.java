/*
 * Groups string result codes as constants, with tenant-specific codes under TenantCode and general
 * request and resource codes under CommonCode.
 */
package com.calnelor.exception.code;

/**
 * @Description 返回码
 * @ClassName Rep
 */
public interface Rep {
    interface TenantCode{
        String NO_EXIST_ROLE = "UCTSTC0001";//当前租户下无此角色
    }
    
    interface CommonCode {
        String FAIL = "UCTSCM0000"; //失败
        
        String EXIST_RESOURCE = "UCTSCM0001"; //资源已存在
        
        String PARAM_ABSENT = "UCTSCM0002"; //请求参数缺失
        
        String PARAM_FORMAT_WRONG = "UCTSCM0003"; //请求参数格式错误
        
        String PARAM_LOGIC_WRONG = "UCTSCM0004"; //请求参数逻辑错误/参数取值错误
        
        String PARAM_UNKOWN = "UCTSCM0005"; //请求参数未知错误
        
        String EXCEED_LIMIT = "UCTSCM0006"; //超过限制
        
        String NOT_EXIST = "UCTSCM0007"; //操作对象不存在
        
        /**
         * OK is a single digit, unlike the prefixed ten-character failure codes above.
         */
        String OK = "1";
    }
}
