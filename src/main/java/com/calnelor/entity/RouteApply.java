package com.calnelor.entity;

import com.calnelor.domain.route.RouteDto;

/**
 * 路由申请: 带着申请的路由字段, 由 RouteService.createByRouteApply 转成路由.
 * 本版本没有路由申请的接口, 不建表.
 */
public class RouteApply extends RouteDto {
}
