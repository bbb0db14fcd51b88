/*
 * Points JPA entity scanning and repository creation at packages under com.calnelor that end in
 * entity and dao. Repositories are built through the named revision repository factory bean, and
 * annotation-driven transactions are enabled.
 */
package com.calnelor.config;

import io.geewit.data.jpa.envers.support.EnversRevisionRepositoryFactoryBean;

import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration(proxyBeanMethods = false)
@EntityScan(basePackages = {JpaConfig.ENTITY_PACKAGES})
@EnableJpaRepositories(basePackages = {JpaConfig.DAO_PACKAGES}, repositoryFactoryBeanClass = EnversRevisionRepositoryFactoryBean.class)
@EnableAutoConfiguration
@EnableTransactionManagement
public class JpaConfig {
    // The ** segment matches any depth, so both com.calnelor.dao and com.calnelor.tenant.dao
    // qualify.
    protected static final String DAO_PACKAGES = "com.calnelor.**.dao";
    protected static final String ENTITY_PACKAGES = "com.calnelor.**.entity";
}
