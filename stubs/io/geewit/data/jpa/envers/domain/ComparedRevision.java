/*
 * stubs/: 代替 io.geewit:gw-data-jpa-envers 的 ComparedRevision (本机可达的仓库不提供该包).
 * 一个版本的实体和它之前的状态; O 是操作人 id 的类型, 本服务没有登录, 不记录操作人.
 */
package io.geewit.data.jpa.envers.domain;

import java.time.Instant;

public class ComparedRevision<T, O> {

    private final T current;

    private final T previous;

    private final Instant updateTime;

    public ComparedRevision(T current, T previous, Instant updateTime) {
        this.current = current;
        this.previous = previous;
        this.updateTime = updateTime;
    }

    public T getCurrent() {
        return current;
    }

    public T getPrevious() {
        return previous;
    }

    public Instant getUpdateTime() {
        return updateTime;
    }
}
