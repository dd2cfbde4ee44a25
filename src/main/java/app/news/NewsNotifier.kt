/*
 * Decides whether a string-keyed data map is a complete version-2 news message and, if so, shows
 * it as a system notification. shouldShow gates the map, and the getters then read fields with !!,
 * so they should only run after it returns true. showNotification creates the channel on first
 * use, then builds the notification. Building resolves the image URL and colours through
 * NewsDeeplinks, downloads the image synchronously, and wires a tap intent that opens
 * LoadingNewsActivity with the slug.
 */
package app.news

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.torravel.submodulenews.lib.ui.LoadingNewsActivity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import res.StringResources

object NewsNotifier {
  /**
   * Throws NullPointerException when the key is missing or its value is null; shouldShow checks
   * for a non-empty value first.
   */
  fun getImagePath(data: Map<String, String?>): String = data["imagePath"]!!

  /**
   * Only an exact "false" hides the message. A missing key, null, or any value that is not exactly
   * "true" or "false", such as "False", counts as visible.
   */
  fun isVisible(data: Map<String, String?>) = data["visible"]?.toBooleanStrictOrNull() ?: true

  fun getSlug(data: Map<String, String?>): String = data["slug"]!!

  fun getTitle(data: Map<String, String?>): String = data["title"]!!

  /**
   * @return true if the data param represents a complete news notification.
   */
  fun shouldShow(data: Map<String, String?>?, isDebugBuild: Boolean): Boolean =
    if (data.isNullOrEmpty()) {
      false
    } else {
      // A missing debugOnly defaults to "true", so release builds show a message only when it
      // explicitly says "false".
      val debugOnly = data.getOrDefault("debugOnly", "true").toBoolean()
      if (debugOnly && !isDebugBuild) {
        false
      } else if (data.getOrDefault("type", "empty") != "typeNews") {
        false
      } else {
        // Only version "2" passes; a missing version defaults to "0" and is rejected.
        if (data.getOrDefault("version", "0") != "2") {
            false
        } else {
            (data.containsKey("title") &&
                    !data["title"].isNullOrEmpty() &&
                    data.containsKey("slug") &&
                    data["slug"].isNullOrEmpty().not() &&
                    data.containsKey("imagePath")) &&
                    data["imagePath"].isNullOrEmpty().not()
        }
    }
  }

  /**
   * Shows a news notification with [title] and the image retrieved from [imagePath].
   */
  fun showNotification(context: Context, title: String, imagePath: String, slug: String) {
    val notificationManager =
      context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Must equal the id that createChannel registers, or the notification would post to a channel
    // that was never created.
    val channelId = "NEWS_CHANNEL_ID"

    // Channels exist only from Android O; older versions ignore the channel id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (notificationManager.getNotificationChannel(channelId) == null) {
        notificationManager.createNotificationChannel(createChannel(context))
      }
    }

    val notification = buildNotification(context, channelId, title, imagePath, slug)
    // A fixed id means each new news notification replaces the one already shown.
    notificationManager.notify(578947, notification)
  }

  /**
   * @return A [Notification] with [title] and image retrieved from [imagePath]
   */
  private fun buildNotification(
    context: Context,
    channelId: String,
    title: String,
    imagePath: String,
    urlSlug: String,
  ): Notification {
    val notificationBuilder = NotificationCompat.Builder(context, channelId)
    val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    val imageUrl =
      NewsDeeplinks.buildImageUrl(context, imagePath)
    // Blocks the calling thread until the download finishes or fails; a null result still yields a
    // notification, just without the picture.
    val bitmap =
      downloadBitmap(imageUrl)

    val contentIntent =
      LoadingNewsActivity.createIntent(context, urlSlug)
        .apply { addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) }

    // Request code 0 with FLAG_UPDATE_CURRENT makes each new notification overwrite the slug extra
    // of the shared PendingIntent. FLAG_IMMUTABLE is added only from M on.
    val resPendingIntent: PendingIntent? =
      TaskStackBuilder.create(context)
        .addNextIntent(contentIntent)
        .getPendingIntent(
          0,
          if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
          )
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
          else PendingIntent.FLAG_UPDATE_CURRENT,
        )

    // getAppIcon and getAppColor throw IllegalArgumentException for an app without a configured
    // branch, so building fails for such apps.
    notificationBuilder.setContentTitle(title)
      .setTicker(title)
      .setSmallIcon(NewsDeeplinks.getAppIcon(context))
      .setAutoCancel(true)
      .setSound(sound)
      .setVibrate(longArrayOf(0, 200, 200, 200, 200, 200))
      .setColor(ContextCompat.getColor(context, NewsDeeplinks.getAppColor(context)))
      .setPriority(0)
      .setContentText(context.getString(StringResources.newsNotificationText))
      .setContentIntent(resPendingIntent)

    if (bitmap != null) {
      notificationBuilder.setLargeIcon(bitmap)
      notificationBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
    }
    return notificationBuilder.build()
  }

  private fun createChannel(context: Context): NotificationChannel {
    val channelName: String = context.getString(StringResources.newsChannelName)
    val channelDescription: String = context.getString(StringResources.newsChannelDescription)
    // Kept identical to the id used in showNotification.
    val channelId = "NEWS_CHANNEL_ID"
    val importance: Int = NotificationManager.IMPORTANCE_DEFAULT

    return NotificationChannel(channelId, channelName, importance).apply {
      description = channelDescription
    }
  }

  /**
   * Returns null for a null URL, on IOException (logged by printing the stack trace), or when the
   * stream cannot be decoded as an image.
   */
  private fun downloadBitmap(strURL: String?): Bitmap? {
    if (strURL == null) {
      return null
    }

    var bitmap: Bitmap? = null
    try {
      val url = URL(strURL)
      val connection = url.openConnection() as HttpURLConnection
      connection.doInput = true
      connection.connect()
      val input = connection.inputStream
      bitmap = BitmapFactory.decodeStream(input)
      input.close()
    } catch (e: IOException) {
      e.printStackTrace()
    }

    return bitmap
  }
}
