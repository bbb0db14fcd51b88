/*
 * stubs/: 代替厂商租户 SDK 的 AuthorizedDefinition (不在任何可达的仓库中): 这里只是标记, 不做鉴权.
 */
package com.calnelor.tenant.security.autoscan.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface AuthorizedDefinition {

    boolean authorization() default true;
}
