/*
 * Declares the HTTP contract for route records: list, create, update by id and delete by id. Each
 * result is written straight to the response body. The generic return types let an implementation
 * hand back its own RouteDto subtype.
 */
package com.calnelor.route.api;

import com.calnelor.route.model.RouteDto;

import java.util.List;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The "/route" prefix joins each method's value, so "" maps to /route itself and "/{id}" to, for
 * example, /route/42 with id 42.
 */
@RequestMapping("/route")
public interface RouteApi {
	/**
	 * 路由列表
	 * @return List&lt;RouteDto&gt;
	 */
	@ResponseBody
	@RequestMapping(name="路由列表", value={""}, method={RequestMethod.GET})
	<T extends RouteDto> List<T> list();

	/**
	 * 新增路由
	 */
	@ResponseBody
	@RequestMapping(name="新增路由", value={""}, method={RequestMethod.POST})
	<T extends RouteDto> T create(T route);

	/**
	 * 更新路由
	 */
	@ResponseBody
	@RequestMapping(name="更新路由", value={"/{id}"}, method={RequestMethod.PUT})
	<T extends RouteDto> T update(@PathVariable("id") Long id, T route);

	/**
	 * 删除路由
	 */
	@ResponseBody
	@RequestMapping(name="删除路由", value={"/{id}"}, method={RequestMethod.DELETE})
	String delete(@PathVariable("id") Long id);
}
