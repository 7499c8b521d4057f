/*
 * Loader that requests a URL with Jsoup on a background thread and returns the parsed Document
 * only when it contains at least one success element. A null URL, a reply without one, or any
 * connect or parse failure gives null.
 */
package jp.alteno.blog_matome_reader_hanull.network;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;
import java.net.UnknownHostException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AsyncHttpRequestRegistSiteList extends AsyncTaskLoader<Document> {

    private String url;
    private Context mContext;

    public AsyncHttpRequestRegistSiteList(Context context, String url) {
        super(context);
        mContext = context;
        this.url = url;
    }

    @Override
    public Document loadInBackground() {
        Document doc;
        try {
            if (url == null){
                return null;
            }

            // Uses Jsoup's default timeout, unlike the 1500 ms in AsyncHttpRequest.
            doc = Jsoup.connect(url).get();
            Elements category_list_jsoup = doc.select("success");
            if (category_list_jsoup.size() == 0){
                return null;
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }catch (UnknownHostException e){
            // Ordered before IOException, its superclass, and returns null without a stack trace.
            return null;
        }catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return doc;
    }
}
