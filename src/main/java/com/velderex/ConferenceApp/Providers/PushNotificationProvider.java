/*
 * A marker type for push notification providers; it declares no methods.
 */
package com.velderex.ConferenceApp.Providers;

public interface PushNotificationProvider {
}
