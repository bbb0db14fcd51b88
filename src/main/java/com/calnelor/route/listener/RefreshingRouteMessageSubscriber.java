/*
 * Reacts to each Redis message on the refresh channel by firing a RefreshingRoutesEvent in the
 * application context and then counting the refresh in Redis. The message body is read as a UTF-8
 * refresh id. That id keys a counter that expires five days after its latest increment.
 */
package com.calnelor.route.listener;

import com.calnelor.route.event.RefreshingRoutesEvent;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.core.RedisTemplate;

public class RefreshingRouteMessageSubscriber implements ApplicationEventPublisherAware, MessageListener {

    private final static Logger logger = LoggerFactory.getLogger(RefreshingRouteMessageSubscriber.class);

    protected ApplicationEventPublisher publisher;
    /**
     * Optional, and set only by the setter; when null the per-id counter is not kept.
     */
    private RedisTemplate<String, Object> redisTemplate;

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    @Override
    public void onMessage(Message message, byte[] bytes) {
        // The second parameter (the subscription pattern) is not used; only the body identifies
        // the refresh.
        String refreshId = new String(message.getBody(), StandardCharsets.UTF_8);

        logger.info("onMessage with redis expire: " + refreshId);
        this.publisher.publishEvent(new RefreshingRoutesEvent(this));
        logger.info("----------refresh route done-----------{}", refreshId);

        if (Objects.nonNull(redisTemplate)) {
            String key = "refreshId:" + refreshId;
            logger.info("redis.key: " + key);
            // For example, body "abc" increments key "refreshId:abc" from absent to 1, and a
            // repeat of the same id raises it to 2.
            redisTemplate.opsForValue().increment(key);
            // Each message resets the expiry, so the count lives five days past the last refresh
            // with this id.
            redisTemplate.expire(key, 5, TimeUnit.DAYS);
        }
    }

    public void setRedisTemplate(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }
}
