/*
 * Persists one autoscan task as a row in bss_autoscan_record. Lombok generates the setters, and
 * the explicit getters carry the mapping. Because @Id sits on a getter, JPA reads and writes
 * through these accessors rather than the fields. AutoscanRecordService creates rows with status
 * CREATED and later saves status changes.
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
 * 自动扫描任务记录
 */
@Setter
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "bss_autoscan_record")
public class AutoscanRecord {

    private Long id;

    /**
     * The route ids and paths are each held as one string column; their format is whatever the
     * caller passes to AutoscanRecordService.save.
     */
    private String routeIds;

    private String routePaths;

    private Boolean isServicePackage;

    /**
     * 状态, 见 AutoscanStatus
     */
    private Integer status;

    /**
     * Null until the insert, when the database identity column assigns it; save returns the record
     * with the id filled.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    public Long getId() {
        return id;
    }

    @Basic
    @Column(name = "route_ids")
    public String getRouteIds() {
        return routeIds;
    }

    @Basic
    @Column(name = "route_paths")
    public String getRoutePaths() {
        return routePaths;
    }

    @Basic
    @Column(name = "is_service_package")
    public Boolean getIsServicePackage() {
        return isServicePackage;
    }

    @Basic
    @Column(name = "status")
    public Integer getStatus() {
        return status;
    }
}
