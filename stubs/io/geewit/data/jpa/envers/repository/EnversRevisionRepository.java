/*
 * stubs/: 代替 io.geewit:gw-data-jpa-envers 的版本仓库接口 (本机可达的仓库不提供该包).
 * findRevisions 由 spring-data-envers 实现.
 */
package io.geewit.data.jpa.envers.repository;

import io.geewit.data.jpa.envers.domain.ComparedRevision;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.history.Revision;
import org.springframework.data.history.RevisionSort;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.history.RevisionRepository;

@NoRepositoryBean
public interface EnversRevisionRepository<T, ID, N extends Number & Comparable<N>> extends RevisionRepository<T, ID, N> {

    /**
     * 分页查询版本, 每个版本带上它之前的状态
     */
    default <O> Page<ComparedRevision<T, O>> findComparedRevisions(ID id, Pageable pageable) {
        List<Revision<N, T>> ascending = findRevisions(id).getContent();
        // spring-data-envers 只认 RevisionSort 的版本号排序
        Sort sort = RevisionSort.getRevisionDirection(pageable.getSort()).isDescending() ? RevisionSort.desc() : RevisionSort.asc();
        return findRevisions(id, PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), sort)).map(revision -> {
            N number = revision.getRequiredRevisionNumber();
            T previous = ascending.stream()
                    .filter(r -> r.getRequiredRevisionNumber().compareTo(number) < 0)
                    .reduce((first, second) -> second)
                    .map(Revision::getEntity)
                    .orElse(null);
            return new ComparedRevision<>(revision.getEntity(), previous, revision.getRevisionInstant().orElse(null));
        });
    }
}
