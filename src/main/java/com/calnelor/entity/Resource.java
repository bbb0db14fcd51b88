/*
 * Maps the resource DTO onto bss_resource by overriding each getter with its column annotation.
 * Putting @Id on a getter selects property access, so Hibernate reads through these getters and
 * writes through the DTO's Lombok setters. @DynamicInsert leaves null properties out of the INSERT
 * so column defaults apply, and @DynamicUpdate writes only changed columns. Links to service
 * interfaces live in ResourceApiRel, not here.
 */
package com.calnelor.entity;

import com.calnelor.domain.resource.ResourceDto;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "bss_resource")
public class Resource extends ResourceDto {

    /**
     * Identity generation: the id stays null on a new instance until the row is inserted.
     */
    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "resource_id")
    public Long getResourceId() {
        return resourceId;
    }

    @Override
    @Basic
    @Column(name = "app_id")
    public Long getAppId() {
        return appId;
    }

    @Override
    @Basic
    @Column(name = "resource_code")
    public String getResourceCode() {
        return resourceCode;
    }

    @Override
    @Basic
    @Column(name = "resource_name")
    public String getResourceName() {
        return resourceName;
    }

    /**
     * The getter name getIsServicePackage yields the property isServicePackage, matching the
     * inherited field.
     */
    @Override
    @Basic
    @Column(name = "is_service_package")
    public Boolean getIsServicePackage() {
        return isServicePackage;
    }

    @Override
    @Basic
    @Column(name = "resource_platform")
    public Integer getResourcePlatform() {
        return resourcePlatform;
    }

    @Override
    @Basic
    @Column(name = "resource_type")
    public Integer getResourceType() {
        return resourceType;
    }

    @Override
    @Basic
    @Column(name = "status")
    public Integer getStatus() {
        return status;
    }

    /**
     * Mapped as a bare id column with no association, so no parent row is loaded or checked.
     */
    @Override
    @Basic
    @Column(name = "parent_id")
    public Long getParentId() {
        return parentId;
    }

    @Override
    @Basic
    @Column(name = "creater_name")
    public String getCreaterName() {
        return createrName;
    }

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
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
}
