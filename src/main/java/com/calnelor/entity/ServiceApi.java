/*
 * Maps the service-interface DTO onto bss_service_api, with column annotations on overridden
 * getters; the getter-placed @Id selects property access. Its resource links are a lazy
 * one-to-many over ResourceApiRel rows joined on service_api_id. The named graph ServiceApi.graph
 * lets callers fetch those links in the same query instead of on first access. The app property is
 * transient and never stored. Only null-free columns go into inserts and only changed columns into
 * updates, because of @DynamicInsert and @DynamicUpdate.
 */
package com.calnelor.entity;

import com.calnelor.domain.route.ServiceApiDto;

import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedAttributeNode;
import javax.persistence.NamedEntityGraph;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.springframework.web.bind.annotation.RequestMethod;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "bss_service_api")
@NamedEntityGraph(name = "ServiceApi.graph", attributeNodes = @NamedAttributeNode("resourceApiRels"))
public class ServiceApi extends ServiceApiDto {

    /**
     * 所属应用, 本版本没有应用实体, 不映射
     */
    private Object app;

    /**
     * 接口和资源码的关系, 只读
     */
    private List<ResourceApiRel> resourceApiRels;

    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "service_api_id")
    public Long getServiceApiId() {
        return serviceApiId;
    }

    @Override
    @Basic
    @Column(name = "service_api_path")
    public String getServiceApiPath() {
        return serviceApiPath;
    }

    @Override
    @Basic
    @Column(name = "service_api_url")
    public String getServiceApiUrl() {
        return serviceApiUrl;
    }

    /**
     * EnumType.STRING stores the constant name, for example "GET", so the stored value does not
     * depend on enum ordinal order.
     */
    @Override
    @Basic
    @Enumerated(EnumType.STRING)
    @Column(name = "request_method")
    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    @Basic
    @Column(name = "app_id")
    public Long getAppId() {
        return appId;
    }

    @Override
    @Basic
    @Column(name = "route_id")
    public Long getRouteId() {
        return routeId;
    }

    @Override
    @Basic
    @Column(name = "service_api_name")
    public String getServiceApiName() {
        return serviceApiName;
    }

    @Override
    @Basic
    @Column(name = "skip_authentication")
    public Boolean getSkipAuthentication() {
        return skipAuthentication;
    }

    @Override
    @Basic
    @Column(name = "skip_authorization")
    public Boolean getSkipAuthorization() {
        return skipAuthorization;
    }

    @Override
    @Basic
    @Column(name = "skip_trail")
    public Boolean getSkipTrail() {
        return skipTrail;
    }

    @Override
    @Basic
    @Column(name = "status")
    public Integer getStatus() {
        return status;
    }

    /**
     * ServiceApiDao finds and counts rows by this value.
     */
    @Override
    @Basic
    @Column(name = "hash")
    public String getHash() {
        return hash;
    }

    @Override
    @Basic
    @Column(name = "manual")
    public Boolean getManual() {
        return manual;
    }

    @Override
    @Basic
    @Column(name = "creater_name")
    public String getCreaterName() {
        return createrName;
    }

    @Override
    @Basic
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "create_time")
    public Date getCreateTime() {
        return createTime;
    }

    @Override
    @Basic
    @Column(name = "updater_name")
    public String getUpdaterName() {
        return updaterName;
    }

    /**
     * Like create_time, stored with TIMESTAMP precision so the time of day is kept.
     */
    @Override
    @Basic
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "update_time")
    public Date getUpdateTime() {
        return updateTime;
    }

    @Transient
    public Object getApp() {
        return app;
    }

    public void setApp(Object app) {
        this.app = app;
    }

    /**
     * Unidirectional one-to-many with the foreign key on bss_resource_api_rel. Because it is
     * insertable = false and updatable = false, Hibernate never writes service_api_id from this
     * side. Being LAZY, first access needs an open persistence context unless ServiceApi.graph was
     * used.
     */
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(name = "service_api_id", insertable = false, updatable = false)
    public List<ResourceApiRel> getResourceApiRels() {
        return resourceApiRels;
    }

    /**
     * Replacing the list changes only the in-memory value; the stored links stay as they are.
     */
    public void setResourceApiRels(List<ResourceApiRel> resourceApiRels) {
        this.resourceApiRels = resourceApiRels;
    }
}
