/*
 * stubs/: 代替厂商租户 SDK 的 AuthorizationInfo (不在任何可达的仓库中): 一个接口的认证鉴权定义.
 */
package com.calnelor.tenant.security.autoscan.model;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AuthorizationInfo {

    private String name;

    private String methodName;

    private Boolean skipAuthentication = false;

    private Boolean skipAuthorization = false;

    private Boolean skipTrail;

    private Integer timeout;

    /**
     * 资源码
     */
    private Set<String> resources;
}
