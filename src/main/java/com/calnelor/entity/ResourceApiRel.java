/*
 * Link row binding one resource to one service interface by raw ids. ServiceApi reads these rows
 * through a read-only collection joined on service_api_id. Binding or unbinding is therefore done
 * by saving or deleting ResourceApiRel rows, for example through ResourceApiRelDao.
 */
package com.calnelor.entity;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Setter;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 资源码和服务接口的关系
 */
@Setter
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "bss_resource_api_rel")
public class ResourceApiRel {

    /**
     * Generated by the database identity column on insert.
     */
    private Long id;

    private Long resourceId;

    private Long serviceApiId;

    private String createUserName;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    public Long getId() {
        return id;
    }

    @Basic
    @Column(name = "resource_id")
    public Long getResourceId() {
        return resourceId;
    }

    /**
     * This column is also the join column of ServiceApi.getResourceApiRels, which never writes it,
     * so this field is the only place it is set.
     */
    @Basic
    @Column(name = "service_api_id")
    public Long getServiceApiId() {
        return serviceApiId;
    }

    @Basic
    @Column(name = "create_user_name")
    public String getCreateUserName() {
        return createUserName;
    }
}
