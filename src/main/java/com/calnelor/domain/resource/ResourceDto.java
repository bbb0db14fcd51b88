/*
 * Plain resource fields with Lombok accessors, kept protected so the Resource entity can read them
 * in its mapped getters.
 */
package com.calnelor.domain.resource;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 资源码
 */
@Getter
@Setter
public class ResourceDto {

    /**
     * Null until the entity is inserted and the identity column assigns it.
     */
    protected Long resourceId;

    protected Long appId;

    protected String resourceCode;

    protected String resourceName;

    protected Boolean isServicePackage;

    protected Integer resourcePlatform;

    protected Integer resourceType;

    protected Integer status;

    protected Long parentId;

    protected String createrName;

    protected Date createTime;

    protected String updaterName;
}
