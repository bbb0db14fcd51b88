/*
 * Wires a Redis pub/sub channel to the route-refresh subscriber so that messages published to it
 * trigger a route reload. The subscriber bean receives the event publisher and Redis template held
 * here and is wrapped in a MessageListenerAdapter. A listener container then registers that
 * adapter against the channel named by Topic.name, using the injected connection factory.
 */
package com.calnelor.route.confg;

import com.calnelor.route.listener.RefreshingRouteMessageSubscriber;
import com.calnelor.route.listener.Topic;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.data.redis.listener.adapter.MessageListenerAdapter;

@Configuration
public class RefreshingRouteConfig {

    private final static Logger logger = LoggerFactory.getLogger(RefreshingRouteConfig.class);

    @Resource
    private ApplicationEventPublisher applicationEventPublisher;
    @Resource
    private RedisTemplate redisTemplate;

    /**
     * The subscriber is built by hand rather than scanned, so both collaborators are set here;
     * without the template it skips its refresh counter.
     */
    @Bean
    public RefreshingRouteMessageSubscriber refreshingRouteMessageSubscriber() {
        RefreshingRouteMessageSubscriber refreshingRouteMessageSubscriber = new RefreshingRouteMessageSubscriber();
        refreshingRouteMessageSubscriber.setApplicationEventPublisher(applicationEventPublisher);
        refreshingRouteMessageSubscriber.setRedisTemplate(redisTemplate);
        return refreshingRouteMessageSubscriber;
    }

    @Bean
    public ChannelTopic topic() {
        return new ChannelTopic(Topic.name);
    }

    @Bean
    MessageListenerAdapter messageListener() {
        logger.info("messageListener create");
        // Because this is a @Configuration class, this call returns the singleton subscriber bean
        // rather than building a second one.
        return new MessageListenerAdapter(refreshingRouteMessageSubscriber());
    }


    @Bean
    public RedisMessageListenerContainer redisMessageListenerContainer(RedisConnectionFactory connectionFactory) {
        logger.info("RedisMessageListenerContainer add messageListener");
        RedisMessageListenerContainer container = new RedisMessageListenerContainer();
        container.setConnectionFactory(connectionFactory);
        // The adapter delegates straight to the subscriber's onMessage, since the subscriber
        // implements MessageListener itself.
        container.addMessageListener(messageListener(), topic());
        return container;
    }

}
