/*
 * Signals that routes should be reloaded and carries only its source.
 */
package com.calnelor.route.event;

import org.springframework.context.ApplicationEvent;

public class RefreshingRoutesEvent extends ApplicationEvent {
    public RefreshingRoutesEvent(Object source) {
        super(source);
    }
}
