/*
 * Spring Data JPA repository for AutoscanRecord rows, keyed by Long ids.
 */
package com.calnelor.dao;

import com.calnelor.entity.AutoscanRecord;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AutoscanRecordDao extends JpaRepository<AutoscanRecord, Long> {
}
