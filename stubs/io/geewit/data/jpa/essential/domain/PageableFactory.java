/*
 * stubs/: 代替 io.geewit:gw-data-jpa-essential 的 PageableFactory (本机可达的仓库不提供该包).
 */
package io.geewit.data.jpa.essential.domain;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public final class PageableFactory {

    private PageableFactory() {
    }

    /**
     * 请求没有排序时用默认排序
     */
    public static Pageable ofDefaultSort(Pageable pageable, Sort defaultSort) {
        if (pageable.getSort().isSorted()) {
            return pageable;
        }
        return PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), defaultSort);
    }
}
