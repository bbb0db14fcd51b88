/*
 * Publishes a string message unchanged on the Redis channel named by Topic.name, through
 * StringRedisTemplate. The message is serialised as a plain string. Redis pub/sub stores nothing,
 * so subscribers that are not connected when it is sent never see it.
 */
package com.calnelor.route.listener;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 在 redis 频道 route:refresh 上发布刷新id, 消息体就是id本身
 */
@Service
public class RedisMessagePublisher implements MessagePublisher {

    private final StringRedisTemplate stringRedisTemplate;

    public RedisMessagePublisher(StringRedisTemplate stringRedisTemplate) {
        this.stringRedisTemplate = stringRedisTemplate;
    }

    @Override
    public void publish(final String message) {
        // Returns once Redis accepts the message, without waiting for any subscriber to handle it.
        stringRedisTemplate.convertAndSend(Topic.name, message);
    }
}
