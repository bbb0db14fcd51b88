/*
 * stubs/: 代替 io.geewit:gw-data-jpa-essential 的 SortFactory (本机可达的仓库不提供该包).
 */
package io.geewit.data.jpa.essential.domain;

import org.springframework.data.domain.Sort;

public final class SortFactory {

    private SortFactory() {
    }

    /**
     * 请求没有排序时用默认排序
     */
    public static Sort ofDefaultSort(Sort sort, Sort defaultSort) {
        return sort != null && sort.isSorted() ? sort : defaultSort;
    }
}
