package com.calnelor.route.entity;

import com.calnelor.route.jpa.listener.PersistenceListener;
import com.calnelor.route.model.RouteDto;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "bss_route")
@EntityListeners(PersistenceListener.class)
public class Route extends RouteDto {

    @Override
    @Id
    @Column(name = "route_id")
    public Long getRouteId() {
        return routeId;
    }

    @Override
    @Basic
    @Column(name = "app_id")
    public Integer getAppId() {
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

    @Override
    @Basic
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

    @Override
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "create_time")
    public Date getCreateTime() {
        return createTime;
    }

}
