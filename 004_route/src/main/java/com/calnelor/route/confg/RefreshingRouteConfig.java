/*
 * Turns each Redis message on the route:refresh channel into a RefreshingRoutesEvent inside the
 * Spring context. Spring hands this configuration its event publisher through the aware callback,
 * and the container bean builds a subscriber, passes that publisher on, and registers it for the
 * topic bean.
 */
package com.calnelor.route.confg;

import com.calnelor.route.listener.RefreshingRouteMessageSubscriber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.data.redis.listener.adapter.MessageListenerAdapter;

@Configuration
public class RefreshingRouteConfig implements ApplicationEventPublisherAware {
    private static final Logger logger = LoggerFactory.getLogger(RefreshingRouteConfig.class);
    /**
     * Set by Spring's aware callback; it must be set before the container bean method runs, since
     * that method copies it into the subscriber.
     */
    private ApplicationEventPublisher applicationEventPublisher;

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        this.applicationEventPublisher = applicationEventPublisher;
    }

    @Bean("refreshingRouteTopic")
    public ChannelTopic topic() {
        // Publishers must use this exact channel name, or their messages never reach the
        // subscriber.
        return new ChannelTopic("route:refresh");
    }

    @Bean("refreshingRouteRedisMessageListenerContainer")
    public RedisMessageListenerContainer refreshingRouteRedisMessageListenerContainer(
            RedisConnectionFactory connectionFactory,
            @Qualifier("refreshingRouteTopic") ChannelTopic topic) {
        logger.info("RedisMessageListenerContainer add messageListener");

        RedisMessageListenerContainer container = new RedisMessageListenerContainer();

        container.setConnectionFactory(connectionFactory);
        // Created with new rather than injected, so Spring gives it no publisher and the next line
        // must supply one.
        RefreshingRouteMessageSubscriber messageSubscriber = new RefreshingRouteMessageSubscriber();
        messageSubscriber.setApplicationEventPublisher(applicationEventPublisher);
        // Because the subscriber implements MessageListener, the adapter passes each message
        // straight to its onMessage.
        MessageListenerAdapter messageListenerAdapter =
                new MessageListenerAdapter(messageSubscriber);

        container.addMessageListener(messageListenerAdapter, topic);
        return container;
    }
}
