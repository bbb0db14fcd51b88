/*
 * JPA pre-persist callback that stamps a route's createTime with the current time on first insert,
 * unless one is already set.
 */
package com.calnelor.route.jpa.listener;

import com.calnelor.entity.Route;

import java.util.Date;

import javax.persistence.PrePersist;

/**
 * 新增路由时写入创建时间
 */
public class PersistenceListener {

    @PrePersist
    public void prePersist(Route route) {
        // A caller-supplied creation time is kept as is.
        if (route.getCreateTime() == null) {
            route.setCreateTime(new Date());
        }
    }
}
