/*
 * stubs/: 代替 io.geewit:gw-data-jpa-envers 的 EnversRevisionRepositoryFactoryBean (本机可达的仓库不提供该包).
 * 交给 spring-data-envers 做审计查询, 仓库基类换成带实体图查询的 EntityGraphJpaRepository.
 */
package io.geewit.data.jpa.envers.support;

import io.geewit.data.jpa.essential.repository.EntityGraphJpaRepository;

import org.springframework.data.repository.history.RevisionRepository;

public class EnversRevisionRepositoryFactoryBean<T extends RevisionRepository<S, ID, N>, S, ID, N extends Number & Comparable<N>>
        extends org.springframework.data.envers.repository.support.EnversRevisionRepositoryFactoryBean<T, S, ID, N> {

    public EnversRevisionRepositoryFactoryBean(Class<? extends T> repositoryInterface) {
        super(repositoryInterface);
        setRepositoryBaseClass(EntityGraphJpaRepository.class);
    }
}
