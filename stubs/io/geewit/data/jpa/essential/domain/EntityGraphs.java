/*
 * stubs/: 代替 io.geewit:gw-data-jpa-essential 的 EntityGraphs (本机可达的仓库不提供该包).
 * 指向实体上 @NamedEntityGraph 的名字.
 */
package io.geewit.data.jpa.essential.domain;

public final class EntityGraphs {

    private final String name;

    private EntityGraphs(String name) {
        this.name = name;
    }

    public static EntityGraphs named(String name) {
        return new EntityGraphs(name);
    }

    public String getName() {
        return name;
    }
}
