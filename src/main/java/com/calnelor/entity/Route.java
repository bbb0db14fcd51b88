/*
 * Maps RouteDto onto bss_route as an audited JPA entity using property access. Each getter
 * overrides the DTO's getter, returns the inherited field and carries the column mapping. Envers
 * records a revision of the row on each change, and RouteDao reads those revisions through its
 * revision repository. PersistenceListener is attached to receive the entity's lifecycle
 * callbacks. Dynamic insert and update limit the SQL to non-null or changed columns.
 */
package com.calnelor.entity;

import com.calnelor.route.jpa.listener.PersistenceListener;
import com.calnelor.domain.route.RouteDto;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.ColumnDefault;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.envers.Audited;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "bss_route")
@EntityListeners(PersistenceListener.class)
@Audited
public class Route extends RouteDto {

    /**
     * IDENTITY means the database assigns route_id on insert, so the id stays null until the route
     * is persisted.
     */
    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "route_id")
    public Long getRouteId() {
        return routeId;
    }

    @Override
    @Basic
    @Column(name = "app_id")
    public Long getAppId() {
        return appId;
    }

    @Override
    @Basic
    @Column(name = "route_name")
    public String getRouteName() {
        return routeName;
    }

    @Override
    @Basic
    @Column(name = "path")
    public String getPath() {
        return path;
    }

    @Override
    @Basic
    @Column(name = "url")
    public String getUrl() {
        return url;
    }

    @Override
    @Basic
    @Column(name = "is_static")
    public Boolean getIsStatic() {
        return isStatic;
    }

    /**
     * The property is isOperator, but the column it maps to is named operator.
     */
    @Override
    @Basic
    @Column(name = "operator")
    public Boolean getIsOperator() {
        return isOperator;
    }

    @Override
    @Basic
    @Column(name = "create_user_id")
    public String getCreateUserId() {
        return createUserId;
    }

    @Override
    @Basic
    @Column(name = "create_user_name")
    public String getCreateUserName() {
        return createUserName;
    }

    /**
     * ColumnDefault shapes only the generated DDL. Because of dynamic insert, a null status is
     * left out of the INSERT, so the column default of 1 applies.
     */
    @Override
    @Basic
    @ColumnDefault("1")
    @Column(name = "status")
    public Integer getStatus() {
        return status;
    }

    @Override
    @Basic
    @Column(name = "group_type")
    public String getGroupType() {
        return groupType;
    }

    @Override
    @Basic
    @Column(name = "billable")
    public Boolean getBillable() {
        return billable;
    }

    /**
     * Same pattern as status: a null value is omitted on insert, so the DDL default of 0, meaning
     * no exact match, takes effect.
     */
    @Override
    @Basic
    @ColumnDefault("0")
    @Column(name = "is_exact_match")
    public Boolean getIsExactMatch() {
        return isExactMatch;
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

    /**
     * This is the column that RouteDao.countByHash matches against.
     */
    @Override
    @Basic
    @Column(name = "hash")
    public String getHash() {
        return hash;
    }

    @Override
    @Basic
    @Column(name = "timeout")
    public Integer getTimeout() {
        return timeout;
    }

    @Override
    @Basic
    @Column(name = "enable_autoscan")
    public Boolean getEnableAutoscan() {
        return enableAutoscan;
    }

    @Override
    @Basic
    @Column(name = "contact")
    public String getContact() {
        return contact;
    }

    @Override
    @Basic
    @Column(name = "contact_team")
    public String getContactTeam() {
        return contactTeam;
    }

    @Override
    @Basic
    @Column(name = "force_authorize")
    public Boolean getForceAuthorize() {
        return forceAuthorize;
    }

    @Override
    @Basic
    @Column(name = "health_path")
    public String getHealthPath() {
        return healthPath;
    }

    /**
     * TIMESTAMP keeps both the date and the time of day in create_time.
     */
    @Override
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "create_time")
    public Date getCreateTime() {
        return createTime;
    }

}
