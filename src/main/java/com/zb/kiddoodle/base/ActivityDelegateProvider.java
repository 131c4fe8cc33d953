/*
 * Supplies the optional callbacks object to which an activity forwards its lifecycle events.
 */
package com.zb.kiddoodle.base;

public interface ActivityDelegateProvider {
    ActivityCallbacks createDelegate();
}
