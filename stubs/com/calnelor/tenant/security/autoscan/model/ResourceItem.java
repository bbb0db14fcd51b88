/*
 * stubs/: 代替厂商租户 SDK 的 ResourceItem (不在任何可达的仓库中).
 */
package com.calnelor.tenant.security.autoscan.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ResourceItem {

    private String resourceCode;

    private String resourceName;
}
