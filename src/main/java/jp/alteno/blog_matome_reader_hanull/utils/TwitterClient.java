package jp.alteno.blog_matome_reader_hanull.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.alteno.blog_matome_reader_hanull.view.web_view.WebViewerActivity;

public class TwitterClient {

    /**
     * ツイートを作成する
     * @param context コンテキスト
     * @param tweet ツイートに投稿する内容
     */
    public static void throwTweetMessage(Context context, String tweet) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.encode escapes spaces, newlines and reserved characters so the whole text stays
            // inside the message parameter.
            intent.setData(Uri.parse("twitter://post?message=" + Uri.encode(tweet)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // startActivity throws when no app handles the twitter scheme; the toast uses
            // BlogMatome.mContext and is skipped when that is null.
            if (BlogMatome.mContext != null) {
                Toast.makeText(BlogMatome.mContext.getApplicationContext(), "記事をツイートするには\nTwitterをインストールしてください", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 渡されたツイート表示したいページか否かを判断し、アプリでツイート表示する
     * @param context コンテキスト
     * @param url url
     * @return アプリでツイート表示するならtrue、しないならfalse
     */
    public static boolean openTweetScreenFromUrl(Context context, String url) {
        boolean opentweet = false;

        // The app is used only while WebViewerActivity.mTwitterOpen is true and the URL contains
        // /status/; otherwise false is returned and no intent is sent.
        if (url != null && WebViewerActivity.mTwitterOpen && url.contains("/status/")) {
            opentweet = openStatus(context, url);
        }

        return opentweet;
    }

    /**
     * "/status/"から後ろのツイートIDを取得しアプリでツイートを表示する
     */
    private static boolean openStatus(Context context, String url) {
        boolean opentweet = false;

        String target = url;
        // The lazy .+? stops at the first /status/ after twitter.com, and matcher.end then points
        // just past it.
        String regex = "://twitter.com.+?/status/";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(target);

        if (matcher.find()) {
            String id = url.substring(matcher.end(), url.length());

            if (id.contains("/photo/")) {
                String[] spt = id.split("/");
                id = spt[0];
            }

            if (id.contains("?ref_src=")) {
                String[] spt = id.split("\\?ref_src=");
                id = spt[0];
            }

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("twitter://status?id=" + id));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (Exception e) {
                if (BlogMatome.mContext != null) {
                    Toast.makeText(BlogMatome.mContext.getApplicationContext(), "ツイート見るには\nTwitterをインストールしてください", Toast.LENGTH_SHORT).show();
                    return opentweet;
                }
            }
            // Reached after the launch succeeded, so true tells the caller that the app shows the
            // tweet.
            opentweet = true;

        } else {
            // A URL that contains /status/ but does not match twitter.com also ends here, with the
            // install toast and false.
            Toast.makeText(BlogMatome.mContext.getApplicationContext(), "ツイート見るには\nTwitterをインストールしてください", Toast.LENGTH_SHORT).show();
        }

        return opentweet;
    }
}
