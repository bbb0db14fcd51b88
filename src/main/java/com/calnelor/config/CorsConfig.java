/*
 * Registers one CORS policy for every request path. It allows any origin pattern, method and
 * header, does not allow credentials, and lets browsers cache the preflight result for an hour.
 */
package com.calnelor.config;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;

@Configuration
public class CorsConfig {

    private static final long MAX_AGE = 3600L;

    @Bean
    public CorsConfiguration corsConfiguration() {
        CorsConfiguration config = new CorsConfiguration();
        config.setAllowedMethods(Stream.of("*").collect(Collectors.toList()));
        // Origins are matched as patterns and the plain origin list is cleared, so only the
        // wildcard pattern decides which origins pass.
        config.setAllowedOriginPatterns(Stream.of("*").collect(Collectors.toList()));
        config.setAllowedOrigins(null);
        config.setAllowedHeaders(Stream.of("*").collect(Collectors.toList()));
        config.setAllowCredentials(Boolean.FALSE);
        config.setMaxAge(MAX_AGE);
        return config;
    }

    @Bean
    public CorsFilter corsFilter(CorsConfiguration corsConfiguration) {
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        source.registerCorsConfiguration("/**", corsConfiguration);
        return new CorsFilter(source);
    }
}
