/*
 * Plain route fields with Lombok accessors, protected so subclasses can read them directly when
 * overriding getters.
 */
package com.calnelor.domain.route;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 路由
 */
@Getter
@Setter
public class RouteDto {

    /**
     * RouteQueryHelper matches this id both singly and against its comma-separated routeIds
     * filter.
     */
    protected Long routeId;

    protected Long appId;

    protected String routeName;

    /**
     * 匹配路径
     */
    protected String path;

    /**
     * 服务地址
     */
    protected String url;

    protected Boolean isStatic;

    protected Boolean isOperator;

    /**
     * Unlike the Long ids above, the creator id is held as a String.
     */
    protected String createUserId;

    protected String createUserName;

    protected Integer status;

    protected String groupType;

    protected Boolean billable;

    protected Date createTime;

    /**
     * 是否精确匹配
     */
    protected Boolean isExactMatch;

    protected Boolean skipAuthentication;

    protected Boolean skipAuthorization;

    protected String hash;

    protected Integer timeout;

    /**
     * 是否开启自动扫描
     */
    protected Boolean enableAutoscan;

    protected String contact;

    protected String contactTeam;

    protected Boolean forceAuthorize;

    /**
     * 健康检查路径
     */
    protected String healthPath;
}
