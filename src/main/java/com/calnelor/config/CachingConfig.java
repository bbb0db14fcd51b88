/*
 * Sets up caching with two stores. The first is a Redis cache manager whose entries live for a
 * configurable number of seconds and are stored as JSON with embedded type information. The second
 * is an in-memory Caffeine cache manager with a much shorter lifetime and a size cap. Both are
 * wrapped in a primary composite manager, which asks Redis first, then Caffeine, and falls back to
 * a no-op cache when neither supplies a cache for the requested name. A RedisTemplate for direct
 * access uses string keys and a JSON value serializer set up the same way as the one the caches
 * use.
 */
package com.calnelor.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.hibernate5.Hibernate5Module;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.cache.support.CompositeCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

@AutoConfigureBefore(CacheInitConfig.class)
@Configuration
@EnableCaching
public class CachingConfig extends CachingConfigurerSupport {
    private static final Logger logger = LoggerFactory.getLogger(CachingConfig.class);

    /**
     * Application-wide mapper; it is only read here and copied before any cache-specific settings
     * are applied.
     */
    private final ObjectMapper objectMapper;

    private final LettuceConnectionFactory lettuceConnectionFactory;

    /**
     * Lifetime of Redis cache entries in seconds; when the property is not set it defaults to
     * 3600, which is one hour.
     */
    @Value("${xforce.tenant.cache.redis.time-live-seconds:3600}")
    private Long redisTimeLiveSeconds;

    /**
     * Seconds a Caffeine entry lives after being written; the default of 3 makes local entries go
     * stale far sooner than Redis ones.
     */
    @Value("${xforce.tenant.cache.caffeine.time-live-seconds:3}")
    private Long caffeineTimeLiveSeconds;

    public CachingConfig(LettuceConnectionFactory lettuceConnectionFactory, ObjectMapper objectMapper) {
        this.lettuceConnectionFactory = lettuceConnectionFactory;
        this.objectMapper = objectMapper;
    }

    /**
     * Returns a builder rather than a manager; cacheManager() calls build() on it to get the Redis
     * manager placed in the composite. Every Redis cache shares these defaults: no null values,
     * the configured TTL, string keys and JSON values.
     */
    @Bean("redisCacheManagerBuilder")
    public RedisCacheManager.RedisCacheManagerBuilder redisCacheManagerBuilder() {
        RedisCacheConfiguration redisCacheConfiguration = RedisCacheConfiguration.defaultCacheConfig()
                // 不缓存null值
                .disableCachingNullValues()
                // 设置有效期
                .entryTtl(Duration.ofSeconds(redisTimeLiveSeconds))
            .serializeKeysWith(RedisSerializationContext.SerializationPair.fromSerializer(keySerializer()))
            .serializeValuesWith(RedisSerializationContext.SerializationPair.fromSerializer(redisSerializer()));

        // 设置前缀
        redisCacheConfiguration.usePrefix();

        // 设置缓存管理器管理的缓存的默认配置
        return RedisCacheManager.RedisCacheManagerBuilder.fromConnectionFactory(lettuceConnectionFactory)
                .cacheDefaults(redisCacheConfiguration);
    }

    private RedisSerializer<String> keySerializer() {
        // Keys are written as plain strings, so cache keys stay readable when inspected in Redis.
        return new StringRedisSerializer();
    }

    // 使用 GenericJackson2JsonRedisSerializer 来序列化和反序列化redis的 value 值
    private GenericJackson2JsonRedisSerializer redisSerializer() {
        // Works on a copy so the settings below never reach the shared injected mapper; each call
        // makes a new copy, so the cache configuration and the template each get their own.
        ObjectMapper objectMapper = this.objectMapper.copy();
        // Entities can be written without an open session: persistent collections are replaced by
        // plain ones, unloaded lazy references are written as just their identifier, and fields
        // marked transient are still serialized because that check is disabled.
        Hibernate5Module hibernate5Module = new Hibernate5Module();
        hibernate5Module.disable(Hibernate5Module.Feature.USE_TRANSIENT_ANNOTATION);
        hibernate5Module.enable(Hibernate5Module.Feature.REPLACE_PERSISTENT_COLLECTIONS);
        hibernate5Module.enable(Hibernate5Module.Feature.SERIALIZE_IDENTIFIER_FOR_LAZY_NOT_LOADED_OBJECTS);
        objectMapper.registerModule(hibernate5Module);
        objectMapper.enable(MapperFeature.USE_ANNOTATIONS);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Unknown properties are ignored on read, so an entry written while a class still had a
        // field that was later removed can still be loaded.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Fields and accessors of any visibility are used, so private fields without getters are
        // stored and restored too.
        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        // Non-final types carry their class name as an extra property in the JSON; this lets a
        // cached value be read back as its concrete class rather than as a generic map.
        objectMapper.enableDefaultTyping(ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.PROPERTY);
        // Objects with no serializable properties are written as an empty object instead of
        // raising an error.
        objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        return new GenericJackson2JsonRedisSerializer(objectMapper);
    }

    /**
     * Template for direct Redis access, bound to the connection factory supplied by the container
     * rather than the injected Lettuce field.
     */
    @Bean
    @SuppressWarnings("all")
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        // Raw type, which is why the method suppresses warnings.
        RedisSerializer stringSerializer = new StringRedisSerializer();
        template.setKeySerializer(stringSerializer);
        // value值的序列化采用GenericJackson2JsonRedisSerializer
        template.setValueSerializer(redisSerializer());
        template.setConnectionFactory(connectionFactory);
        return template;
    }

    @Bean("caffeineCacheManager")
    public CaffeineCacheManager caffeineCacheManager() {
        // With no fixed cache names, a cache is created on demand for any requested name from the
        // Caffeine settings below. Null values are allowed here, unlike in Redis.
        CaffeineCacheManager caffeineCacheManager = new CaffeineCacheManager();
        // 是否允许缓存 null 值
        caffeineCacheManager.setAllowNullValues(true);
        // 设置缓存管理器管理的缓存的默认过期时间
        caffeineCacheManager.setCaffeine(Caffeine.newBuilder().recordStats()
                // 设置写入缓存之后的过期时间
                .expireAfterWrite(caffeineTimeLiveSeconds, TimeUnit.SECONDS)
                // 设置最大数量
                .maximumSize(2000));
        return caffeineCacheManager;
    }

    /**
     * Marked primary because the Caffeine manager is also a CacheManager bean; without this,
     * injecting a single CacheManager would be ambiguous.
     */
    @Bean
    @Primary
    public CacheManager cacheManager() {
        // Order matters: the composite returns the first non-null cache, so Redis is asked before
        // Caffeine. caffeineCacheManager() goes through the configuration proxy and yields the
        // existing bean, while build() creates a new Redis manager from the builder bean.
        CompositeCacheManager cacheManager = new CompositeCacheManager(redisCacheManagerBuilder().build(), caffeineCacheManager());

        // 找不到缓存时回退到不做缓存的实现
        cacheManager.setFallbackToNoOpCache(true);
        return cacheManager;
    }
}
