/*
 * Interface fields are implicitly public static final, so name is a constant topic string.
 */
package com.calnelor.route.listener;

public interface Topic  {
    String name = "route:refresh";
}
