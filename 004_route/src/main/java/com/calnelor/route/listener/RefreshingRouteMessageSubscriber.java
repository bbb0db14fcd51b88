/*
 * Receives Redis messages and republishes each one as a RefreshingRoutesEvent through the Spring
 * event publisher, so listeners in the application can reload routes. The publisher arrives
 * through the aware callback and must be set before the first message.
 */
package com.calnelor.route.listener;

import com.calnelor.route.event.RefreshingRoutesEvent;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.stereotype.Service;

@Service
public class RefreshingRouteMessageSubscriber implements ApplicationEventPublisherAware, MessageListener {
    private static final Logger logger = LoggerFactory.getLogger(RefreshingRouteMessageSubscriber.class);
    protected ApplicationEventPublisher publisher;

    @Override
    public void setApplicationEventPublisher(final ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    @Override
    public void onMessage(Message message, byte[] pattern) {
        // The body is decoded only for logging, and its content never changes whether an event is
        // published.
        String refreshId = new String(message.getBody(), StandardCharsets.UTF_8);
        logger.info("onMessage with redis expire: " + refreshId);
        this.publisher.publishEvent(new RefreshingRoutesEvent(this));
        logger.info("----------refresh route done-----------{}", refreshId);
    }
}
