/*
 * stubs/: 代替厂商租户 SDK 的 AutoScanBody (不在任何可达的仓库中):
 * 批量扫描的请求体, 也是被扫描服务在 /request_mappings 的应答.
 */
package com.calnelor.tenant.security.autoscan.model;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AutoScanBody {

    /**
     * 多个路由id, 用","分割
     */
    private String routeIds;

    private String routePaths;

    private Boolean isServicePackage;

    /**
     * 接口 -> 接口的认证鉴权定义
     */
    private Map<AuthorizationUri, AuthorizationInfo> aaMap;

    private List<ResourceItem> resources;
}
