/*
 * Request shapes for resource-code endpoints, described for the Swagger API docs through
 * annotations. Query carries optional filters for a resource-code lookup, and BindApis carries the
 * API ids to link to a resource code along with an overwrite flag. Each class is a plain holder
 * whose setters and getters store and return fields as given, with no checks or derived values.
 * Response is declared but has no members.
 */
package com.calnelor.route.api.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.List;

public interface ResourceModel {

    /**
     * Groups the inbound payload types so callers refer to them as ResourceModel.Request.Query and
     * ResourceModel.Request.BindApis.
     */
    interface Request {


        /**
         * Every filter except isFlat is a boxed type, so a filter the caller never sets stays null
         * instead of taking a zero or false default.
         */
        @ApiModel(value = "资源码查询参数")
        class Query {
            @ApiModelProperty("接口id")
            private Long serviceApiId;
            @ApiModelProperty("接口名称")
            private String serviceApiName;
            @ApiModelProperty("资源码id")
            private Long resourceId;
            @ApiModelProperty("appid")
            private Long appId;
            @ApiModelProperty("资源码")
            private String resourceCode;
            /**
             * Kept apart from resourceCode so one query can carry an exact code and a partial code
             * at the same time.
             */
            @ApiModelProperty("资源码模糊")
            private String resourceCodeLike;
            @ApiModelProperty("资源码名称")
            private String resourceName;

            @ApiModelProperty("上级资源码id")
            private Long parentId;

            /**
             * The notes list only 1 and 0, but the Integer accepts any value or null, and nothing
             * in this class limits it.
             */
            @ApiModelProperty(value = "启用状态", notes = "1:启用, 0:注销")
            private Integer status;
            /**
             * As a Boolean this field has three states (true, false and null), so an unset value
             * differs from an explicit false.
             */
            @ApiModelProperty(value = "是否属于公司服务包", notes = "1:是, 0:否")
            private Boolean isServicePackage;
            /**
             * The only primitive filter here, initialised to true, so a new Query asks for flat
             * results until setFlat(false) is called and it can never be null.
             */
            @ApiModelProperty("是否需要拉平的结果")
            private boolean isFlat = true;
            @ApiModelProperty("资源码ID数组")
            private Collection<Long> resourceIds;

            public void setServiceApiId(Long serviceApiId) {
                this.serviceApiId = serviceApiId;
            }

            public void setServiceApiName(String serviceApiName) {
                this.serviceApiName = serviceApiName;
            }

            public void setResourceId(Long resourceId) {
                this.resourceId = resourceId;
            }

            public void setAppId(Long appId) {
                this.appId = appId;
            }

            public void setResourceCode(String resourceCode) {
                this.resourceCode = resourceCode;
            }

            public void setResourceCodeLike(String resourceCodeLike) {
                this.resourceCodeLike = resourceCodeLike;
            }

            public void setResourceName(String resourceName) {
                this.resourceName = resourceName;
            }

            public void setParentId(Long parentId) {
                this.parentId = parentId;
            }

            public void setStatus(Integer status) {
                this.status = status;
            }

            public void setIsServicePackage(Boolean servicePackage) {
                isServicePackage = servicePackage;
            }

            /**
             * Under JavaBeans naming, setFlat and isFlat expose this field as a property called
             * "flat", not "isFlat".
             */
            public void setFlat(boolean flat) {
                isFlat = flat;
            }

            /**
             * Stores the caller's collection reference as is, and getResourceIds returns that same
             * reference, so later changes to the collection show through this object.
             */
            public void setResourceIds(Collection<Long> resourceIds) {
                this.resourceIds = resourceIds;
            }

            public Long getServiceApiId() {
                return serviceApiId;
            }

            public String getServiceApiName() {
                return serviceApiName;
            }

            public Long getResourceId() {
                return resourceId;
            }

            public Long getAppId() {
                return appId;
            }

            public String getResourceCode() {
                return resourceCode;
            }

            public String getResourceCodeLike() {
                return resourceCodeLike;
            }

            public String getResourceName() {
                return resourceName;
            }

            public Long getParentId() {
                return parentId;
            }

            public Integer getStatus() {
                return status;
            }

            public Boolean getIsServicePackage() {
                return isServicePackage;
            }

            public boolean isFlat() {
                return isFlat;
            }

            public Collection<Long> getResourceIds() {
                return resourceIds;
            }
        }

        /**
         * The overwrite flag decides whether apiIds is the full set of links, with missing links
         * removed, or only links to add.
         */
        @ApiModel(value = "资源码批量绑定接口")
        class BindApis {

            @ApiModelProperty(value = "是否覆盖", notes = "是: 表示报文中的接口id集合中不包含的关系会被删除,包含的会新增, 否: 只新增报文中包含的关系", example = "false")
            boolean isOverwrite;

            @ApiModelProperty("接口id集合")
            private List<Long> apiIds;

            /**
             * Through setOverwrite and isOverwrite the bean property is named "overwrite", while
             * the field and its Swagger entry use "isOverwrite".
             */
            public void setOverwrite(boolean overwrite) {
                isOverwrite = overwrite;
            }

            /**
             * The list is stored without copying or checks, so null, empty or duplicate ids reach
             * callers exactly as supplied.
             */
            public void setApiIds(List<Long> apiIds) {
                this.apiIds = apiIds;
            }

            public boolean isOverwrite() {
                return isOverwrite;
            }

            public List<Long> getApiIds() {
                return apiIds;
            }
        }

    }


    /**
     * Declared with no members.
     */
    interface Response {

    }

}
