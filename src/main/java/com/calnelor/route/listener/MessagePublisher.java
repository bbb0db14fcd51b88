/*
 * Declares a single operation that publishes a string message.
 */
package com.calnelor.route.listener;

public interface MessagePublisher {
    void publish(final String message);
}
