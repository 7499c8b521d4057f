/*
 * Handles incoming push data messages. When the notify_enabled preference (true by default) is on
 * and the message's site_id is not in the DatabaseHelper blacklist table, the message either
 * stores a notice or posts a notification. Every payload field is read from the data map with an
 * empty-string default, except version, which defaults to 0. A message whose id is 2 saves its
 * link and version into notice_preferences and shows nothing; any other id becomes a notification
 * that opens WebViewerActivity with the article fields as extras.
 */
package jp.alteno.blog_matome_reader_hanull.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.view.web_view.WebViewerActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        //設定の取得
        SharedPreferences pref_notify = BlogMatome.mContext.getSharedPreferences("notify_preferences", Context.MODE_PRIVATE);
        // Notifications stay on unless false was saved, so with the key absent everything below
        // runs.
        boolean enabledNotify = pref_notify.getBoolean("notify_enabled", true);

        // 通知で送られてくるパラメータ
        String notifyID = "";
        String notifyTitle = "";
        String notifyText = "";
        String notifyLink = "";
        String notifySite = "";
        String notifyDate = "";
        String notifySubject = "";
        String notifyImgUrl = "";
        String notifyCategory = "";
        String notifyView = "";
        String siteID = "";
        int notifyVersion = 0;

        //通知が有効か
        if(enabledNotify){

            // Only the data payload is read; a key that is missing keeps its empty default.
            Map<String, String> data = remoteMessage.getData();
            if(data.containsKey("id")){ notifyID = data.get("id"); }
            if(data.containsKey("label")){ notifyTitle = data.get("label"); }
            if(data.containsKey("text")){ notifyText = data.get("text"); }
            if(data.containsKey("link")){ notifyLink = data.get("link"); }
            if(data.containsKey("site")){ notifySite = data.get("site"); }
            if(data.containsKey("date")){ notifyDate = data.get("date"); }
            if(data.containsKey("subject")){ notifySubject = data.get("subject"); }
            if(data.containsKey("img")){ notifyImgUrl = data.get("img"); }
            if(data.containsKey("category")){ notifyCategory = data.get("category"); }
            if(data.containsKey("view")){ notifyView = data.get("view"); }
            if(data.containsKey("site_id")){ siteID = data.get("site_id"); }
            //"url"があれば"link"より優先する
            if(data.containsKey("url")){ notifyLink = data.get("url"); }
            // When version is present it must be an integer string, because parseInt throws on any
            // other text.
            if(data.containsKey("version")){ notifyVersion = Integer.parseInt(data.get("version")); }

            DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
            // Messages whose site_id is blacklisted are dropped with neither a notification nor a
            // stored notice.
            boolean blackList = databaseHelper.isBlackList(siteID);

            if (!blackList) {
                // id 2 marks a notice rather than an article: its link (the url value if one was
                // sent) and version overwrite the earlier notice values, and apply writes them
                // asynchronously.
                if("2".equals(notifyID)){
                    SharedPreferences pref_notice = BlogMatome.mContext.getSharedPreferences("notice_preferences", Context.MODE_PRIVATE);
                    //追加エディター
                    SharedPreferences.Editor editor = pref_notice.edit();
                    editor.putString("notice_url",notifyLink);
                    editor.putInt("notice_version",notifyVersion);
                    //ファイル保存
                    editor.apply();
                }else{
                    // The Title extra carries the message text, not the label that is used as the
                    // notification title.
                    Intent intent = new Intent(getApplicationContext(), WebViewerActivity.class);

                    //次のアクティビティに記事情報を渡す
                    intent.putExtra("URL", notifyLink);
                    intent.putExtra("Title", notifyText);
                    intent.putExtra("Site", notifySite);
                    intent.putExtra("Date", notifyDate);
                    intent.putExtra("Category", notifyCategory);
                    intent.putExtra("Subject", notifySubject);
                    intent.putExtra("ImgUrl", notifyImgUrl);
                    intent.putExtra("View", notifyView);
                    intent.putExtra("siteID", siteID);

                    // From Android O a channel is required; registering the same channel ID again
                    // on later messages does not create a second channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String notificationChannelID = "notify";
                        String notificationChannelName = "お勧め記事通知";
                        int notificationLevel = NotificationManager.IMPORTANCE_HIGH;

                        NotificationChannel channel = new NotificationChannel(notificationChannelID, notificationChannelName, notificationLevel);
                        channel.setDescription("通知チャンネルの説明");
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        channel.enableVibration(true);
                        channel.enableLights(true);
                        channel.setShowBadge(false);

                        NotificationManager nm = getSystemService(NotificationManager.class);

                        if (nm != null) {
                            nm.createNotificationChannel(channel);
                            // An empty label falls back to the app name as the title.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), notificationChannelID)
                                    .setContentTitle("".equals(notifyTitle) ? getString(R.string.app_name) : notifyTitle)
                                    .setContentText(notifyText)
                                    .setAutoCancel(true)
                                    .setSmallIcon(R.drawable.icon0c);

                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                            // replaces its extras, so tapping opens the article from the latest
                            // message.
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(pendingIntent);
                            // The notification ID is always 0, so each new article replaces the
                            // previous notification instead of adding another.
                            NotificationManagerCompat.from(getApplicationContext()).notify(0, builder.build());
                        }
                    } else {
                        // Before O the builder takes no channel; sound, vibration and lights come
                        // from the defaults set below, and ID 1 likewise replaces the previous
                        // notification.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

                        builder.setSmallIcon(R.drawable.fav_on);
                        builder.setContentTitle("".equals(notifyTitle) ? getString(R.string.app_name) : notifyTitle);
                        builder.setContentText(notifyText);
                        builder.setWhen(System.currentTimeMillis());
                        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                        builder.setAutoCancel(true);

                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(pendingIntent);
                        NotificationManagerCompat manager = NotificationManagerCompat.from(getApplicationContext());
                        manager.notify(1, builder.build());
                    }
                }
            }
        }
    }
}
