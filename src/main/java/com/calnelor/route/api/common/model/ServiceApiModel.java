/*
 * Request and response shapes for the service API endpoints, grouped under Request and Response.
 * Query carries optional filter fields, Save carries the fields for creating an API entry plus an
 * optional batch resource binding, and Update reuses all of Save while adding the id of the entry
 * to change. ServiceApiWithResource gathers one API entry together with the resources bound to it,
 * building its resource set one element at a time.
 */
package com.calnelor.route.api.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import org.hibernate.validator.constraints.Range;
import org.springframework.web.bind.annotation.RequestMethod;

public interface ServiceApiModel {

    interface Request {

        /**
         * Every field is a nullable wrapper, so a caller can leave any filter unset.
         */
        @Setter
        @Getter
        @ApiModel("服务Api查询参数")
        class Query {
            @ApiModelProperty("租户id")
            private Long tenantId;

            @ApiModelProperty("资源码id")
            private Long resourceId;

            @ApiModelProperty("资源码code")
            private String resourceCode;

            @ApiModelProperty("服务Api接口id")
            private Long serviceApiId;

            @ApiModelProperty("服务Api接口类名路径")
            private String serviceApiPath;

            @ApiModelProperty("请求url")
            private String serviceApiUrl;

            @ApiModelProperty("Http请求方法")
            private RequestMethod requestMethod;

            @ApiModelProperty("appid")
            private Long appId;

            @ApiModelProperty("路由id")
            private Long routeId;

            @ApiModelProperty(value = "跳过认证", notes = "1:跳过, 0:不跳过")
            private Boolean skipAuthentication;

            @ApiModelProperty(value = "跳过鉴权", notes = "1:跳过, 0:不跳过")
            private Boolean skipAuthorization;

            @ApiModelProperty("服务Api接口名称")
            private String serviceApiName;

            /**
             * The 0 to 1 bound is only checked when the object is validated, and a null status
             * passes the check.
             */
            @Range(min = 0, max = 1)
            @ApiModelProperty(value = "启用状态", notes = "1:启用, 0:注销")
            private Integer status;
        }

        @Setter
        @Getter
        @ApiModel("服务Api创建参数")
        class Save {

            @ApiModelProperty("服务Api接口类名路径")
            private String serviceApiPath;

            @ApiModelProperty("请求url")
            private String serviceApiUrl;

            @ApiModelProperty("Http请求方法")
            private RequestMethod requestMethod;

            @ApiModelProperty("appid")
            private Long appId;

            @ApiModelProperty("路由id")
            private Long routeId;

            @ApiModelProperty(value = "跳过鉴权", notes = "1:跳过, 0:不跳过")
            private Boolean skipAuthorization;

            @ApiModelProperty(value = "跳过认证", notes = "1:跳过, 0:不跳过")
            private Boolean skipAuthentication;

            @ApiModelProperty(value = "跳过行为审计", notes = "1:跳过, 0:不跳过")
            private Boolean skipTrail;

            @ApiModelProperty("服务Api接口名称")
            private String serviceApiName;

            @Range(min = 0, max = 1)
            @ApiModelProperty(value = "启用状态", notes = "1:启用, 0:注销")
            private Integer status;

            /**
             * Hidden from the API documentation, so it is meant to be filled in on the server side
             * rather than sent by clients.
             */
            @ApiModelProperty(value = "服务Api接口hash", hidden = true)
            private String hash;

            /**
             * When present, the listed resources are linked to this API entry in the same save.
             */
            @ApiModelProperty(value = "接口批量绑定资源码")
            private BindResources bindResources;
        }

        /**
         * Inherits every Save field and accessor; Lombok here only generates the accessors for
         * serviceApiId.
         */
        @Setter
        @Getter
        @ApiModel("服务Api保存参数")
        class Update extends Save {

            @ApiModelProperty("服务Api接口id")
            private Long serviceApiId;
        }

        @Setter
        @Getter
        @ApiModel("接口批量绑定资源码")
        class BindResources {
            /**
             * True means links missing from resourceIds are removed and listed ones added; false
             * only adds. Lombok names the accessors isOverwrite() and setOverwrite(boolean)
             * because it drops the is prefix on boolean fields.
             */
            @ApiModelProperty(value = "是否覆盖",
                    notes = "是: 表示报文中的资源码id集合中不包含的关系会被删除,包含的会新增, 否: 只新增报文中包含的关系",
                    example = "false")
            boolean isOverwrite;

            @ApiModelProperty(value = "资源码id集合")
            List<Long> resourceIds;
        }
    }

    interface Response {

        /**
         * Equality uses only serviceApiId, so two instances with the same id count as one in a set
         * even if their other fields differ.
         */
        @Setter
        @Getter
        @EqualsAndHashCode(of = "serviceApiId")
        class ServiceApiWithResource {
            private Long serviceApiId;
            private String serviceApiUrl;
            private RequestMethod requestMethod;
            private Long routeId;
            private Boolean skipAuthentication;
            private Boolean skipAuthorization;
            private Integer timeout;
            private String serviceApiName;
            private Set<WithResource> resources;
            private Boolean forceAuthorize;
            private Boolean skipTrail;

            /**
             * Creates the set on the first call and adds to it afterwards. Because WithResource
             * equality uses only resourceId, adding resource 5 twice leaves a single element.
             */
            public void addResource(WithResource resource) {
                if (resources == null) {
                    resources = Stream.of(resource).collect(Collectors.toSet());
                } else {
                    resources.add(resource);
                }
            }
        }

        /**
         * Two instances with a null resourceId are equal to each other, so at most one of them
         * stays in a set.
         */
        @Setter
        @Getter
        @EqualsAndHashCode(of = "resourceId")
        class WithResource {
            private Long resourceId;
            private String resourceCode;
            private String resourceName;
        }
    }
}
