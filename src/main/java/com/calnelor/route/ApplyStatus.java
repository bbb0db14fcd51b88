package com.calnelor.route;

/**
 * @ClassName: ApplyStatus
 * @Description: 申请状态
 */
public interface ApplyStatus {

    /**
     * Plain int codes, so any stored value outside 1 to 3 is not caught here.
     */
    int APPLY = 1; // 已申请
    int APPROVED = 2; // 通过
    int REJECTED = 3; // 拒绝
}
