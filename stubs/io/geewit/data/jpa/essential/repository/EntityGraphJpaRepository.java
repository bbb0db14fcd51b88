/*
 * stubs/: 代替 io.geewit:gw-data-jpa-essential 的仓库基类 (本机可达的仓库不提供该包).
 * 在 Spring Data 的 SimpleJpaRepository 查询上加 fetch graph 提示.
 */
package io.geewit.data.jpa.essential.repository;

import io.geewit.data.jpa.essential.domain.EntityGraphs;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

public class EntityGraphJpaRepository<T, ID> extends SimpleJpaRepository<T, ID> implements EntityGraphJpaSpecificationExecutor<T> {

    private final EntityManager entityManager;

    public EntityGraphJpaRepository(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
        super(entityInformation, entityManager);
        this.entityManager = entityManager;
    }

    @Override
    public Page<T> findAll(Specification<T> specification, Pageable pageable, EntityGraphs entityGraph) {
        TypedQuery<T> query = withGraph(getQuery(specification, pageable), entityGraph);
        return readPage(query, getDomainClass(), pageable, specification);
    }

    @Override
    public List<T> findAll(Specification<T> specification, Sort sort, EntityGraphs entityGraph) {
        return withGraph(getQuery(specification, sort), entityGraph).getResultList();
    }

    private TypedQuery<T> withGraph(TypedQuery<T> query, EntityGraphs entityGraph) {
        return query.setHint("javax.persistence.fetchgraph", entityManager.getEntityGraph(entityGraph.getName()));
    }
}
