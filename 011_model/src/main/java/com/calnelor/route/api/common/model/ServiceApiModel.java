/*
 * Defines the request and response shapes used to query, save and return service API records
 * together with the resource codes bound to them. Lombok generates the accessors, builders and
 * constructors, and the Swagger annotations describe each property for the OpenAPI schema.
 * Requests are either a filter object (Query) or a save payload (Save), which can carry a nested
 * instruction for binding resource codes in bulk. Responses pair one service API with a set of
 * resource details. Each type's nested Fields class holds string constants whose values equal its
 * property names.
 */
package com.calnelor.route.api.common.model;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.UtilityClass;
import org.hibernate.validator.constraints.Range;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * <p>
 * 服务api模型
 * </p>
 *
 */
public interface ServiceApiModel {

    /**
     * Types nested in an interface are implicitly public and static, so these classes can be built
     * without an enclosing instance.
     */
    interface Request {
        @Getter
        @Setter
        @Builder
        @NoArgsConstructor
        @AllArgsConstructor
        @Schema(description = "服务Api查询参数")
        class Query {
            @Schema(description = "租户id")
            private Long tenantId;
            @Schema(description = "资源码id")
            private Long resourceId;
            @Schema(description = "资源码code")
            private String resourceCode;
            @Schema(description = "服务Api接口id")
            private Long serviceApiId;
            @Schema(description = "服务Api接口类名路径")
            private String serviceApiPath;
            @Schema(description = "请求url")
            private String serviceApiUrl;
            @Schema(description = "Http请求方法")
            private RequestMethod requestMethod;
            @Schema(description = "appid")
            private Long appId;
            @Schema(description = "路由id")
            private Long routeId;
            /**
             * The wrapper Boolean can be null, which is a different state from false; the same
             * holds for every Boolean and Long property here.
             */
            @Schema(description = "跳过认证  1:跳过, 0:不跳过")
            private Boolean skipAuthentication;
            @Schema(description = "跳过鉴权  1:跳过, 0:不跳过")
            private Boolean skipAuthorization;
            @Schema(description = "服务Api接口名称")
            private String serviceApiName;
            /**
             * The 0 to 1 limit is enforced only when bean validation runs on this object, and a
             * null status passes the check.
             */
            @Schema(description = "启用状态  1:启用, 0:注销")
            @Range(max = 1, min = 0)
            private Integer status;
            @Schema(description = "非id")
            private Long noneId;
            @ArraySchema(schema = @Schema(description = "非id集合", implementation = Long.class))
            private Collection<Long> noneIds;

            @UtilityClass
            public static class Fields {
                public static final String tenantId = "tenantId";
                public static final String resourceId = "resourceId";
                public static final String resourceCode = "resourceCode";
                public static final String serviceApiId = "serviceApiId";
                public static final String serviceApiPath = "serviceApiPath";
                public static final String serviceApiUrl = "serviceApiUrl";
                public static final String requestMethod = "requestMethod";
                public static final String appId = "appId";
                public static final String routeId = "routeId";
                public static final String skipAuthentication = "skipAuthentication";
                public static final String skipAuthorization = "skipAuthorization";
                public static final String serviceApiName = "serviceApiName";
                public static final String status = "status";
                public static final String noneId = "noneId";
                public static final String noneIds = "noneIds";
            }
        }

        /**
         * Unlike Query, the save payload also carries skipTrail, a hash and an optional bulk
         * resource binding, and it has no tenant or resource filter fields.
         */
        @Getter
        @Setter
        @Builder
        @NoArgsConstructor
        @AllArgsConstructor
        @Schema(description = "服务Api保存接口报文")
        class Save {
            @Schema(description = "服务Api接口id")
            private Long serviceApiId;
            @Schema(description = "服务Api接口类名路径")
            private String serviceApiPath;
            @Schema(description = "请求url")
            private String serviceApiUrl;
            @Schema(description = "Http请求方法")
            private RequestMethod requestMethod;
            @Schema(description = "appid")
            private Long appId;
            @Schema(description = "路由id")
            private Long routeId;
            @Schema(description = "跳过鉴权 1:跳过, 0:不跳过")
            private Boolean skipAuthorization;
            @Schema(description = "跳过认证  1:跳过, 0:不跳过")
            private Boolean skipAuthentication;
            @Schema(description = "跳过行为审计  1:跳过, 0:不跳过")
            private Boolean skipTrail;
            @Schema(description = "服务Api接口名称")
            private String serviceApiName;
            @Schema(description = "启用状态  1:启用, 0:注销")
            @Range(max = 1, min = 0)
            private Integer status;
            @Schema(description = "服务Api接口hash")
            private String hash;
            /**
             * Null means no binding instruction was sent with this save.
             */
            @Schema(description = "接口批量绑定资源码")
            private BindResources bindResources;

            @UtilityClass
            public static class Fields {
                public static final String serviceApiId = "serviceApiId";
                public static final String serviceApiPath = "serviceApiPath";
                public static final String serviceApiUrl = "serviceApiUrl";
                public static final String requestMethod = "requestMethod";
                public static final String appId = "appId";
                public static final String routeId = "routeId";
                public static final String skipAuthorization = "skipAuthorization";
                public static final String skipAuthentication = "skipAuthentication";
                public static final String skipTrail = "skipTrail";
                public static final String serviceApiName = "serviceApiName";
                public static final String status = "status";
                public static final String hash = "hash";
                public static final String bindResources = "bindResources";
            }
        }

        /**
         * These fields carry no access modifier, so they are package-private, and Lombok supplies
         * the public getters and setters.
         */
        @Getter
        @Setter
        @Builder
        @NoArgsConstructor
        @AllArgsConstructor
        @Schema(description = "接口批量绑定资源码接口请求报文")
        class BindResources {
            /**
             * Because this is a primitive boolean, it reads as false when it is left out of the
             * builder or the message, which gives add-only behaviour. For example, with existing
             * bindings {1, 2} and resourceIds {2, 3}, overwrite leaves {2, 3}, while add-only
             * leaves {1, 2, 3}. For a boolean field named isOverwrite, Lombok generates the
             * accessors isOverwrite() and setOverwrite().
             */
            @Schema(
                    description =
                            "是否覆盖  是: 表示报文中的资源码id集合中不包含的关系会被删除,包含的会新增, 否: 只新增报文中包含的关系")
            boolean isOverwrite;
            @ArraySchema(
                    schema = @Schema(description = "资源码id集合", implementation = Long.class))
            List<Long> resourceIds;
        }
    }

    /**
     * Response types define equality by id only, so they behave correctly as elements of
     * hash-based sets.
     */
    interface Response {
        @Getter
        @Setter
        @Builder
        @NoArgsConstructor
        @AllArgsConstructor
        @EqualsAndHashCode(of = {"serviceApiId"})
        @Schema(description = "接口资源码接口响应报文")
        class ServiceApiWithResource {
            private Long serviceApiId;
            private String serviceApiUrl;
            private RequestMethod requestMethod;
            private Long routeId;
            @Schema(description = "是否跳过认证")
            private Boolean skipAuthentication;
            @Schema(description = "是否跳过鉴权")
            private Boolean skipAuthorization;
            // The timeout is measured in milliseconds.
            @Schema(description = "响应超时时间(ms)")
            private Integer timeout;
            private String serviceApiName;
            // Because WithResource compares by resourceId alone, this set holds at most one entry
            // per resource id.
            @ArraySchema(schema = @Schema(implementation = WithResource.class))
            private Set<WithResource> resources;
            @Schema(description = "是否强制鉴权")
            private Boolean forceAuthorize;
            @Schema(description = "是否跳过审计")
            private Boolean skipTrail;

            @UtilityClass
            public static class Fields {
                public static final String serviceApiId = "serviceApiId";
                public static final String serviceApiUrl = "serviceApiUrl";
                public static final String requestMethod = "requestMethod";
                public static final String routeId = "routeId";
                public static final String skipAuthentication = "skipAuthentication";
                public static final String skipAuthorization = "skipAuthorization";
                public static final String timeout = "timeout";
                public static final String serviceApiName = "serviceApiName";
                public static final String resources = "resources";
                public static final String forceAuthorize = "forceAuthorize";
                public static final String skipTrail = "skipTrail";
            }

            // The set is created lazily. When resources is still null, a new set is built holding
            // just the given element. Otherwise the element is added to the existing set. Adding
            // resource 5 and then another resource 5 with a different code leaves the first one in
            // place, because Set.add ignores an element that is equal to one already present.
            public void addResource(WithResource resource) {
                if (resources == null) {
                    resources =
                            Stream.of(resource)
                                    .collect(Collectors.toSet());
                } else {
                    resources.add(resource);
                }
            }
        }

        /**
         * Equality and hash code use only resourceId, which deduplicates resource entries inside
         * the owning service API's resources set.
         */
        @Getter
        @Setter
        @Builder
        @NoArgsConstructor
        @AllArgsConstructor
        @EqualsAndHashCode(of = {"resourceId"})
        @Schema(description = "接口资源码详情")
        class WithResource {
            private Long resourceId;
            private String resourceCode;
            private String resourceName;

            @UtilityClass
            public static class Fields {
                public static final String resourceId = "resourceId";
                public static final String resourceCode = "resourceCode";
                public static final String resourceName = "resourceName";
            }
        }
    }
}
