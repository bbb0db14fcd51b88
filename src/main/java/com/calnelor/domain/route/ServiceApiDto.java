/*
 * Plain service-interface fields with Lombok accessors, protected so ServiceApi can read them in
 * its mapped getters.
 */
package com.calnelor.domain.route;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 服务接口
 */
@Getter
@Setter
public class ServiceApiDto {

    protected Long serviceApiId;

    /**
     * 接口类名路径
     */
    protected String serviceApiPath;

    protected String serviceApiUrl;

    /**
     * Spring's RequestMethod enum; the ServiceApi entity stores its constant name, such as "POST",
     * as text.
     */
    protected RequestMethod requestMethod;

    protected Long appId;

    protected Long routeId;

    protected String serviceApiName;

    protected Boolean skipAuthentication;

    protected Boolean skipAuthorization;

    protected Boolean skipTrail;

    protected Integer status;

    protected String hash;

    /**
     * 是否手动创建
     */
    protected Boolean manual;

    protected String createrName;

    protected Date createTime;

    protected String updaterName;

    protected Date updateTime;
}
