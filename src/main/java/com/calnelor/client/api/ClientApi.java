/*
 * Declares the HTTP contract for client records under /client: list, fetch, create, update and
 * delete. A check endpoint takes the client id from the path and a secret from the "secret"
 * request header. Create and update read the client from the request body and run bean validation
 * on it, so a body that fails validation is rejected before the method runs. Return types are
 * generic over ClientDto, so an implementation may return its own subtype.
 */
package com.calnelor.client.api;

import com.calnelor.client.model.ClientDto;

import java.util.List;

import javax.validation.Valid;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Method paths resolve under this prefix. For example, a PUT to /client/abc passes "abc" as id,
 * and the check call goes to /client/abc/check.
 */
@RequestMapping("/client")
public interface ClientApi {

	/**
	 * 列表
	 * @return List&lt;ClientDto&gt;
	 */
	@ResponseBody
	@RequestMapping(name="client列表", value={""}, method={RequestMethod.GET})
	<T extends ClientDto> List<T> list();

	/**
	 * 获取
	 * @return ClientDto
	 */
	@ResponseBody
	@RequestMapping(name="获取client", value={"/{clientId}"}, method={RequestMethod.GET})
	<T extends ClientDto> T get(@PathVariable("clientId") String id);

	/**
	 * 校验
	 * @param clientId 应用Id
	 * @param secret 密码
	 */
	@ResponseBody
	@RequestMapping(name="校验client", value={"/{clientId}/check"}, method={RequestMethod.GET})
	<T extends ClientDto> T check(@PathVariable("clientId") String clientId, @RequestHeader("secret") String secret);

	/**
	 * 新增
	 */
	@ResponseBody
	@RequestMapping(name="新增client", value={""}, method={RequestMethod.POST})
	<T extends ClientDto> T create(@Valid @RequestBody T client);

	/**
	 * 更新
	 */
	@ResponseBody
	@RequestMapping(name="更新client", value={"/{clientId}"}, method={RequestMethod.PUT})
	<T extends ClientDto> T update(@PathVariable("clientId") String id, @Valid @RequestBody T client);

	/**
	 * 删除
	 */
	@ResponseBody
	@RequestMapping(name="删除client", value={"/{clientId}"}, method={RequestMethod.DELETE})
	String delete(@PathVariable("clientId") String id);
}
