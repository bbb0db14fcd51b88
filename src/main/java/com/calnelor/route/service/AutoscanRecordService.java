/*
 * Writes autoscan task records: save inserts a new record with status CREATED, and updateStatus
 * saves a record the caller has already changed. Each call runs in its own transaction and rolls
 * back on any exception, checked ones included. Callers are expected to keep the record returned
 * by save and pass it back to updateStatus later.
 */
package com.calnelor.route.service;

import com.calnelor.dao.AutoscanRecordDao;
import com.calnelor.entity.AutoscanRecord;
import com.calnelor.route.constants.AutoscanStatus;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 自动扫描任务记录
 */
@Service
public class AutoscanRecordService {

    private final AutoscanRecordDao autoscanRecordDao;

    public AutoscanRecordService(AutoscanRecordDao autoscanRecordDao) {
        this.autoscanRecordDao = autoscanRecordDao;
    }

    /**
     * 新建任务记录, 状态为创建
     */
    @Transactional(rollbackFor = Exception.class)
    public AutoscanRecord save(String routeIds, String routePaths, Boolean isServicePackage) {
        AutoscanRecord record = new AutoscanRecord();
        record.setRouteIds(routeIds);
        record.setRoutePaths(routePaths);
        record.setIsServicePackage(isServicePackage);
        record.setStatus(AutoscanStatus.CREATED);
        // The returned instance carries the database-generated id; pass this one, not the local
        // object, to updateStatus.
        return autoscanRecordDao.save(record);
    }

    /**
     * 更新任务状态
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateStatus(AutoscanRecord record) {
        // The record is written as given: with an id, the row is merged, and @DynamicUpdate writes
        // only the changed columns. With a null id, a new row is inserted.
        autoscanRecordDao.save(record);
    }
}
