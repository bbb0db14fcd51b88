package com.calnelor.route.constants;

/**
 * @ClassName: AutoscanStatus
 * @Description: 自动扫描任务状态
 */
public interface AutoscanStatus {

    /**
     * These are boxed Integers; compare them with equals, as batchScan does, not with ==.
     */
    Integer CREATED = 1; // 创建
    Integer DONE = 2; // 完成
    Integer FAILED = 3; // 失败
    Integer INVALID = 4; //无效
}
