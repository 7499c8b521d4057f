/*
 * Fills a set of ad hosts from an asset file through init, then answers isAd for a URL by checking
 * its host and each parent domain against that set; createEmptyResource gives an empty reply to
 * stand in for a blocked request. The set is static and filled only by init, so isAd returns false
 * for every URL until init has run.
 */
package jp.alteno.blog_matome_reader_hanull.view.web_view;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * assets/adblock_hosts.txt の広告ホスト（一行一件、#はコメント）に当たるURLを広告とみなす。
 */
public class AdBlocker {

    private static final String AD_HOSTS_FILE = "adblock_hosts.txt";
    /**
     * Reads in isAd are not synchronised, so init must finish before isAd is called from other
     * threads.
     */
    private static final Set<String> AD_HOSTS = new HashSet<>();
    // WebViewの読み込みスレッドから使われるので並行アクセスできるMapにする
    public static Map<String, Boolean> loadedUrls = new ConcurrentHashMap<>();

    public static void init(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(AD_HOSTS_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimmed and lower-cased so entries match the lower-cased hosts compared in isAd.
                line = line.trim().toLowerCase(Locale.ROOT);
                if (!line.isEmpty() && !line.startsWith("#")) {
                    AD_HOSTS.add(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            // A missing or unreadable file keeps whatever hosts were read so far, possibly none.
            e.printStackTrace();
        }
    }

    // ホスト名かその親ドメインがリストにあれば広告
    public static boolean isAd(String url) {
        // A URL with no host, such as about:blank, gives null and is never counted as an ad.
        String host = Uri.parse(url).getHost();
        while (host != null) {
            if (AD_HOSTS.contains(host.toLowerCase(Locale.ROOT))) {
                return true;
            }
            int dot = host.indexOf('.');
            // Drops one label per pass: "a.ads.example.com" tries itself, "ads.example.com",
            // "example.com" and "com", then stops once no dot remains.
            host = dot < 0 ? null : host.substring(dot + 1);
        }
        return false;
    }

    public static WebResourceResponse createEmptyResource() {
        // A new stream each call, since a response's stream can be read only once.
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }
}
