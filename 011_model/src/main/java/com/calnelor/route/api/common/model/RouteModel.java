/*
 * Declares the route API's request payloads as nested classes: Query holds lookup criteria and
 * Save holds the properties of a route to store. Lombok generates getters, setters, a builder and
 * both constructors. Hand-written setters replace the generated ones for free-text strings so that
 * these values are trimmed. Each class's Fields holder exposes its property names as string
 * constants, and Swagger annotations describe each property in the generated API documentation.
 */
package com.calnelor.route.api.common.model;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collection;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.apache.commons.lang3.StringUtils;

/**
 * Serves only as a namespace that groups the payload types under one name; it declares no methods.
 */
public interface RouteModel {

	interface Request {

		@Schema(description = "路由查询接口参数")
		@Getter
		@Setter
		@Builder
		@AllArgsConstructor
		@NoArgsConstructor
		class Query {
			@Schema(description = "路由id")
			private Long routeId;

			/**
			 * Nothing in this class splits this comma-separated text into routeIdsSet, and the two
			 * are not kept in sync, so a caller may fill either one, both or neither.
			 */
			@Schema(description = "多个路由id, 用\",\"分割")
			private String routeIds;

			@ArraySchema(schema = @Schema(description = "路由id集合", implementation = Long.class))
			private Set<Long> routeIdsSet;

			@Schema(description = "appId")
			private Long appId;

			@Schema(description = "路由名称")
			private String routeName;

			@Schema(description = "路由path")
			private String path;

			@Schema(description = "路由url")
			private String url;

			@Schema(description = "路由status")
			private Integer status;

			@Schema(description = "路由isStatic")
			private Boolean isStatic;

			@Schema(description = "路由isExactMatch")
			private Boolean isExactMatch;

			@Schema(description = "路由groupType")
			private String groupType;

			@Schema(description = "路由billable")
			private Boolean billable;

			@Schema(description = "路由skipAuthentication")
			private Boolean skipAuthentication;

			@Schema(description = "路由skipAuthorization")
			private Boolean skipAuthorization;

			@Schema(description = "路由contact")
			private String contact;

			@Schema(description = "路由contactTeam")
			private String contactTeam;

			@Schema(description = "路由forceAuthorize")
			private Boolean forceAuthorize;

			@Schema(description = "路由enableScript")
			private Boolean enableScript;

			@Schema(description = "非路由id")
			private Long noneId;

			/**
			 * Declared as a Collection rather than a Set, so duplicate ids are kept as given.
			 */
			@ArraySchema(schema = @Schema(description = "非路由id集合", implementation = Long.class))
			private Collection<Long> noneIds;

			/**
			 * Lombok skips generating a setter when one already exists, so this trimming version
			 * is the one used. StringUtils.trim returns null for null and turns " 1,2 " into "1,2"
			 * and "   " into "". Values passed through the builder or the all-args constructor go
			 * straight into the field, so they are not trimmed.
			 */
			public void setRouteIds(String routeIds) {
				this.routeIds = StringUtils.trim(routeIds);
			}
			public void setRouteName(String routeName) {
				this.routeName = StringUtils.trim(routeName);
			}
			public void setPath(String path) {
				this.path = StringUtils.trim(path);
			}
			public void setUrl(String url) {
				this.url = StringUtils.trim(url);
			}
			public void setGroupType(String groupType) {
				this.groupType = StringUtils.trim(groupType);
			}
			public void setContact(String contact) {
				this.contact = StringUtils.trim(contact);
			}
			public void setContactTeam(String contactTeam) {
				this.contactTeam = StringUtils.trim(contactTeam);
			}

			/**
			 * Holds one constant per Query property, each spelled exactly like its field. Code can
			 * therefore refer to a property by name without a typo. A renamed or added field needs
			 * its constant updated by hand, because nothing here checks that they match.
			 */
			public static final class Fields {
				public static final String routeId = "routeId";
				public static final String routeIds = "routeIds";
				public static final String routeIdsSet = "routeIdsSet";
				public static final String appId = "appId";
				public static final String routeName = "routeName";
				public static final String path = "path";
				public static final String url = "url";
				public static final String status = "status";
				public static final String isStatic = "isStatic";
				public static final String isExactMatch = "isExactMatch";
				public static final String groupType = "groupType";
				public static final String billable = "billable";
				public static final String skipAuthentication = "skipAuthentication";
				public static final String skipAuthorization = "skipAuthorization";
				public static final String contact = "contact";
				public static final String contactTeam = "contactTeam";
				public static final String forceAuthorize = "forceAuthorize";
				public static final String enableScript = "enableScript";
				public static final String noneId = "noneId";
				public static final String noneIds = "noneIds";
				/**
				 * The private constructor keeps this constants holder from being instantiated.
				 */
				private Fields() {}
			}

		}

		@Schema(description = "路由保存接口报文")
		@Getter
		@Setter
		@Builder
		@AllArgsConstructor
		@NoArgsConstructor
		class Save {
			@Schema(description = "appId")
			private Long appId;

			@Schema(description = "路由名称")
			private String routeName;

			@Schema(description = "路由地址")
			private String path;

			@Schema(description = "服务地址")
			private String url;

			@Schema(description = "是否静态")
			private Boolean isStatic;

			@Schema(description = "是否精确匹配")
			private Boolean isExactMatch;

			@Schema(description = "status")
			private Integer status;

			@Schema(description = "groupType")
			private String groupType;

			@Schema(description = "billable")
			private Boolean billable;

			@Schema(description = "是否跳过认证")
			private Boolean skipAuthentication;

			@Schema(description = "是否跳过鉴权")
			private Boolean skipAuthorization;

			@Schema(description = "hash")
			private String hash;

			/**
			 * Boxed, so the value stays null when the caller sends none; no unit or range is
			 * enforced here.
			 */
			@Schema(description = "timeout")
			private Integer timeout;

			@Schema(description = "是否开启自动扫描")
			private Boolean enableAutoscan;

			@Schema(description = "是否动态脚本")
			private Boolean enableScript;

			@Schema(description = "动态脚本")
			private String script;

			@Schema(description = "负责人")
			private String contact;

			@Schema(description = "负责团队")
			private String contactTeam;

			@Schema(description = "是否强制校验")
			private Boolean forceAuthorize;


			public void setRouteName(String routeName) {
				this.routeName = StringUtils.trim(routeName);
			}
			public void setPath(String path) {
				this.path = StringUtils.trim(path);
			}
			public void setUrl(String url) {
				this.url = StringUtils.trim(url);
			}
			public void setGroupType(String groupType) {
				this.groupType = StringUtils.trim(groupType);
			}
			/**
			 * Trims surrounding whitespace only; the inner text of the hash is kept unchanged.
			 */
			public void setHash(String hash) {
				this.hash = StringUtils.trim(hash);
			}
			/**
			 * Trimming removes leading and trailing whitespace, including blank lines, from the
			 * script text. Whitespace inside the script, such as indentation on later lines, is
			 * kept.
			 */
			public void setScript(String script) {
				this.script = StringUtils.trim(script);
			}
			public void setContact(String contact) {
				this.contact = StringUtils.trim(contact);
			}
			public void setContactTeam(String contactTeam) {
				this.contactTeam = StringUtils.trim(contactTeam);
			}
			/**
			 * Holds one constant per Save property, spelled like its field. It must be edited by
			 * hand together with the fields, in the same way as Query.Fields.
			 */
			public static final class Fields {
				public static final String appId = "appId";
				public static final String routeName = "routeName";
				public static final String path = "path";
				public static final String url = "url";
				public static final String isStatic = "isStatic";
				public static final String isExactMatch = "isExactMatch";
				public static final String status = "status";
				public static final String groupType = "groupType";
				public static final String billable = "billable";
				public static final String skipAuthentication = "skipAuthentication";
				public static final String skipAuthorization = "skipAuthorization";
				public static final String hash = "hash";
				public static final String timeout = "timeout";
				public static final String enableAutoscan = "enableAutoscan";
				public static final String enableScript = "enableScript";
				public static final String script = "script";
				public static final String contact = "contact";
				public static final String contactTeam = "contactTeam";
				public static final String forceAuthorize = "forceAuthorize";
				private Fields() {}
			}

		}

	}
}
