/*
 * Registers a plain RestTemplate bean named tenantRestTemplate, so injection points must ask for
 * it by that name.
 */
package com.calnelor.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {

    /**
     * 检查路由时访问服务的健康检查地址
     */
    @Bean("tenantRestTemplate")
    public RestTemplate tenantRestTemplate() {
        return new RestTemplate();
    }
}
