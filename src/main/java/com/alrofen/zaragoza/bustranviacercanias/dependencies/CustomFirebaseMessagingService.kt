/*
 * Receives Firebase Cloud Messaging pushes and turns valid news messages into local notifications,
 * logging an analytics event at each gate. A message must pass three gates in turn: the
 * NewsNotifier validity check, the setting read from the injected NewsItem, and the visibility
 * check. Only then is it shown. A new token leads to a subscription to the news topic.
 */
package com.alrofen.zaragoza.bustranviacercanias.dependencies

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.news.NewsNotifier
import logging.Logger
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import news.NewsItem
import app.analytics.Analytics

class CustomFirebaseMessagingService : FirebaseMessagingService(), KoinComponent {

    /**
     * Koin resolves this lazily on first access, after startKoin in the Application has already
     * run.
     */
    private val notificationSettings by inject<NewsItem>()
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.log("FCM  remoteMessage received ${remoteMessage.messageId}")
        Logger.log(remoteMessage.data.toString())
        val data = remoteMessage.data

        if (NewsNotifier.shouldShow(data, false)) {

            Logger.log("Valid NewsNotification received")
            Analytics.log("news_notification_received")

            if (notificationSettings.isExpanded()) {
                Analytics.log("news_notification_enabled")
                if (NewsNotifier.isVisible(data)) {
                    Analytics.log("news_notification_shown")

                    NewsNotifier.showNotification(
                        applicationContext,
                        NewsNotifier.getTitle(data),
                        NewsNotifier.getImagePath(data),
                        NewsNotifier.getSlug(data)
                    )
                }
            } else {
                Analytics.log("news_notification_disabled")
            }
            // The refresh runs for every valid message, whether the notification was enabled,
            // shown or skipped.
            notificationSettings.refresh()
        }
    }


    override fun onNewToken(token: String) {
        Logger.log("FCM onNewToken: $token")
        // The token itself is only logged, and the topic subscription is requested again for each
        // new token.
        FirebaseMessaging.getInstance()
            .subscribeToTopic("native_news_notification_topic")
    }


}
