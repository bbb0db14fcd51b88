/*
 * Turns each Redis message into a Spring Cloud Gateway route refresh by publishing a
 * RefreshRoutesEvent, then, if a RedisTemplate was supplied, counts how often each refresh id
 * arrived. Spring injects the publisher through the aware callback, and the template comes only
 * through its setter.
 */
package com.calnelor.route.listener;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.gateway.event.RefreshRoutesEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class RefreshingRouteMessageSubscriber implements ApplicationEventPublisherAware, MessageListener {
    private static final Logger logger = LoggerFactory.getLogger(RefreshingRouteMessageSubscriber.class);

    protected ApplicationEventPublisher publisher;

    private RedisTemplate redisTemplate;

    @Override
    public void setApplicationEventPublisher(final ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    @Override
    public void onMessage(final Message message, final byte[] pattern) {
        // The body, decoded as UTF-8, is the refresh id used in both log lines and the counter
        // key.
        String refreshId = new String(message.getBody(), StandardCharsets.UTF_8);
        logger.info("onMessage with redis expire: " + refreshId);
        // This relies on Spring having called setApplicationEventPublisher before any message
        // arrives.
        this.publisher.publishEvent(new RefreshRoutesEvent(this));
        logger.info("----------refresh route done-----------{}",refreshId);
        // count this refresh id in redis, kept for five days
        if (redisTemplate != null){
            String key = "refreshId:" + refreshId;
            logger.info("redis.key: " + key);
            redisTemplate.opsForValue().increment(key);
            // The expiry is set again after every increment, so two messages with id "a" leave
            // refreshId:a at 2, expiring five days after the second.
            redisTemplate.expire(key, 5, TimeUnit.DAYS);
        }
    }

    /**
     * If this is never called, refreshes still happen but nothing is counted.
     */
    public void setRedisTemplate(RedisTemplate redisTemplate){
        this.redisTemplate = redisTemplate;
    }

}
