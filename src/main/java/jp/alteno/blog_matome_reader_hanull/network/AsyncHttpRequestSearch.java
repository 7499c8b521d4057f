/*
 * Loader that fetches a URL with Jsoup on a background thread and hands the parsed Document to the
 * loader callbacks. The Document is kept if any error element carries one of SiteFragment's two
 * error codes, or if it holds at least one entry or item element. A null URL, a reply with
 * neither, or any connect or parse failure gives null.
 */
package jp.alteno.blog_matome_reader_hanull.network;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;
import java.net.UnknownHostException;

import jp.alteno.blog_matome_reader_hanull.view.article.fragment.SiteFragment;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AsyncHttpRequestSearch extends AsyncTaskLoader<Document> {

    private String url;
    private Context mContext;

    public AsyncHttpRequestSearch(Context context, String url) {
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

            // No timeout is set here, so Jsoup's default applies instead of the 1500 ms used in
            // AsyncHttpRequest.
            doc = Jsoup.connect(url).get();
            Elements entries_jsoup = doc.select("entry");
            Elements items_jsoup = doc.select("item");
            Elements error_jsoup = doc.select("error");

            // Runs before the empty check so an error reply with no entries or items is still
            // returned.
            for (Element error : error_jsoup){
                if (error.select("error").text().equals(SiteFragment.BLACK_LIST_ERROR) || error.select("error").text().equals(SiteFragment.UUID_ERROR)){
                    return doc;
                }
            }

            if (entries_jsoup.size() == 0 && items_jsoup.size() == 0) {
                return null;
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }catch (UnknownHostException e){
            // Ordered before IOException, its superclass; returns null without logging.
            return null;

        }catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return doc;
    }
}
