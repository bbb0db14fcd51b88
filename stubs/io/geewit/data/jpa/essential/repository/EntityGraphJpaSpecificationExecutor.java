/*
 * stubs/: 代替 io.geewit:gw-data-jpa-essential 的带实体图查询的仓库接口 (本机可达的仓库不提供该包).
 * 由 EntityGraphJpaRepository 实现.
 */
package io.geewit.data.jpa.essential.repository;

import io.geewit.data.jpa.essential.domain.EntityGraphs;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

public interface EntityGraphJpaSpecificationExecutor<T> {

    Page<T> findAll(Specification<T> specification, Pageable pageable, EntityGraphs entityGraph);

    List<T> findAll(Specification<T> specification, Sort sort, EntityGraphs entityGraph);
}
