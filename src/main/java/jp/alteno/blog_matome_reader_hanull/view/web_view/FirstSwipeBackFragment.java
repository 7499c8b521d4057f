/*
 * Shows one web page inside a swipe-to-dismiss fragment and creates a new instance of itself for
 * each link the user follows. onCreateView sets up a progress dialog, per-site JavaScript
 * overrides and a WebViewClient. It then starts loading mUrl and a 300 ms poll that drives the
 * activity's toolbar progress bar. Until mLoaded is set, navigations are treated as redirects that
 * replace mUrl; after that, webLoadingMainLogic hands each link to a new fragment linked back to
 * this one, or to an external browser once the back stack is deep. Tapped or long-pressed images
 * open a zoomable dialog whose save button queues a DownloadManager download and waits for its
 * completion broadcast.
 */
package jp.alteno.blog_matome_reader_hanull.view.web_view;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.TwitterClient;
import jp.alteno.blog_matome_reader_hanull.view.web_view.ZoomableDraweeView.AbstractAnimatedZoomableController;
import jp.alteno.blog_matome_reader_hanull.view.web_view.ZoomableDraweeView.DoubleTapGestureListener;
import jp.alteno.blog_matome_reader_hanull.view.web_view.ZoomableDraweeView.ZoomableDraweeView;
import jp.alteno.blog_matome_reader_hanull.view.web_view.swipebackfragment.SwipeBackLayout;

public class FirstSwipeBackFragment extends BaseSwipeBackFragment {

    /**
     * Counts the instances made by newInstance; being static, it is shared by every fragment in
     * the process and is never reset here.
     */
    public static int mFragNum = 0;
    public ZoomableDraweeView imageView;
    public ACProgressFlower dialog;
    public String mUrl;
    public WebView mWebView;
    /**
     * The fragment whose link opened this one, or null for the first page; onDestroy hands its URL
     * back to the activity.
     */
    public FirstSwipeBackFragment mFirstSwipeBackFragment;
    public WebViewerActivity mWebViewerActivity;
    /**
     * False while the first page is still loading, so navigations in that window count as
     * redirects of mUrl; onPageFinished sets it, and so does the progress poll once it passes 20
     * ticks.
     */
    public boolean mLoaded = false;
    /**
     * Set by doDownload; the completion receiver builds its own query by download ID.
     */
    DownloadManager.Query query;
    DownloadManager dl_manager;
    /**
     * Read from preferences in onCreateView; true, the default, adds the coach fragment.
     */
    boolean isCoachFrag = false;
    /**
     * Value of mFragNum when this instance was created, e.g. 0 for the first fragment and 1 for
     * the next.
     */
    public int mFragNumOriginal = 0;

    /**
     * Set when a t.co link is allowed to load; the next twitter.com navigation then steps the
     * WebView back to the page before it and clears the flag.
     */
    public boolean isInclude_URL_T_co = false;

    /**
     * Sets the URL, the parent fragment and the activity on the new instance before it is
     * attached, so onCreateView can load the URL at once; the instance number is recorded before
     * the shared counter is incremented.
     */
    public static FirstSwipeBackFragment newInstance(String url, WebViewerActivity webViewerActivity, FirstSwipeBackFragment firstSwipeBackFragment) {
        FirstSwipeBackFragment fragment = new FirstSwipeBackFragment();
        fragment.setUrl(url);
        fragment.setFragment(firstSwipeBackFragment);
        fragment.setWebViewerActivity(webViewerActivity);
        fragment.setOriginalFragNum(mFragNum);

        mFragNum++;
        return fragment;
    }

    public void setOriginalFragNum(int num) {
        mFragNumOriginal = num;
    }


    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setFragment(FirstSwipeBackFragment fragment) {
        mFirstSwipeBackFragment = fragment;
    }

    public void setWebViewerActivity(WebViewerActivity activity) {
        mWebViewerActivity = activity;
    }

    /**
     * Reapplies the shared JavaScript setting before reloading, except on the sites whose setting
     * onCreateView overrides.
     */
    public void reloadUrl() {
        if (mWebView != null) {
            if (dialog != null && !getActivity().isFinishing()) {
                dialog.show();
            }
            if (mUrl == null || !(mUrl.contains("getnews") || mUrl.contains("kikonboti.com") || mUrl.contains("sonicch.com"))) {
                mWebView.getSettings().setJavaScriptEnabled(WebViewerActivity.mJavascriptEnabled);
            }
            mWebView.reload();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_back_first, container, false);

        SharedPreferences pref = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Swipe-back follows the user's Swipe_Back setting and is enabled when that preference has
        // never been written.
        setSwipeBackEnable(pref.getBoolean("Swipe_Back", true));
        setEdgeLevel(SwipeBackLayout.EdgeLevel.MED);

        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString("url");
        }

        // appThemeColor chooses between a white spinner over a light 0.4 backdrop and theme colors
        // over a stronger 0.8 one.
        if (BlogMatome.appThemeColor) {
            dialog = new ACProgressFlower.Builder(getActivity())
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE)
                    .bgAlpha(0.4f)
                    .fadeColor(Color.DKGRAY).build();
        } else {
            Resources res = getContext().getResources();
            dialog = new ACProgressFlower.Builder(getActivity())
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(res.getColor(R.color.black_theme_progress_start))
                    .bgAlpha(0.8f)
                    .fadeColor(res.getColor(R.color.black_theme_progress_end)).build();
        }
        dialog.setCanceledOnTouchOutside(true);
        // A zero dim amount keeps the page behind the spinner undimmed, and a touch outside
        // cancels the spinner.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(0F);
        }
        if (!getActivity().isFinishing()) {
            dialog.show();
        }

        mWebView = view.findViewById(R.id.web_view);

        // getnews is tested first, so a URL that also names one of the other two sites gets
        // JavaScript off. The toast appears only when the forced value differs from the shared
        // setting; otherwise the shared value, which already matches, is applied.
        if (mUrl != null && mUrl.contains("getnews")) {
            if (WebViewerActivity.mJavascriptEnabled) {
                BlogMatome.reloadToast("この記事はJavaScriptが自動的にオフになります");
                mWebView.getSettings().setJavaScriptEnabled(false);
            } else {
                mWebView.getSettings().setJavaScriptEnabled(WebViewerActivity.mJavascriptEnabled);
            }
        } else if (mUrl != null && (mUrl.contains("kikonboti.com") || mUrl.contains("sonicch.com"))) {
            if (!WebViewerActivity.mJavascriptEnabled) {
                BlogMatome.reloadToast("この記事はJavaScriptが自動的にオンになります");
                mWebView.getSettings().setJavaScriptEnabled(true);
            } else {
                mWebView.getSettings().setJavaScriptEnabled(WebViewerActivity.mJavascriptEnabled);
            }
        } else {
            mWebView.getSettings().setJavaScriptEnabled(WebViewerActivity.mJavascriptEnabled);
        }
        // Wide viewport plus overview mode fit desktop-width pages to the screen; the built-in
        // zoom controls are turned off.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(false);

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });

        mWebView.setWebViewClient(new WebViewClient() {

            // Runs for every finished page load, not just the first, so the activity's URL follows
            // each completed page and mLoaded stays true from then on.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("trace webview finish");

                if (!getActivity().isFinishing()) {
                    dialog.dismiss();
                }

                //タイトル取得
                if (mWebViewerActivity != null) {
                    mWebViewerActivity.setFragmentUrl(url);
                }

                mLoaded = true;
                //ampページ内のリンクの後ろで邪魔になっている広告を表示
                view.loadUrl("javascript:(function() {document.getElementById(\"gn_interstitial_area\").style = \"\";})()");
            }

            // Entry point for systems before API 24; the request-based overload below does the
            // same checks on newer systems. Returning false lets the WebView load the URL itself,
            // so only the deep-back-stack case in webLoadingMainLogic takes over the navigation.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                if (url != null) {
                    Log.d("LinkLog", "URL: " + url);
                    // twitter.com links go to TwitterClient and, if that returns false, to an
                    // external viewer, and the page load stops either way. If the link arrived
                    // through a t.co redirect, the WebView steps back so the article stays on
                    // screen.
                    if (url.contains("://twitter.com/")) {
                        if (!TwitterClient.openTweetScreenFromUrl(getContext(), url)) {
                            Uri uri = Uri.parse(url);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                        }
                        view.stopLoading();
                        if (isInclude_URL_T_co && view.canGoBack()) {
                            isInclude_URL_T_co = false;
                            view.goBack();
                        }
                    } else if (url.contains("://video.twimg.com")) {
                        Uri uri = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                        view.stopLoading();
                    } else {
                        result = webLoadingMainLogic(view, null, url);
                    }
                }
                return result;
            }

            // Same routing as the overload above, with the URL taken from the request.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
                boolean result = false;
                if (request != null && request.getUrl() != null) {
                    String url = request.getUrl().toString();
                    if (url != null) {
                        if (url.contains("://twitter.com/")) {
                            if (!TwitterClient.openTweetScreenFromUrl(getContext(), url)) {
                                Uri uri = Uri.parse(url);
                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(i);
                            }
                            webview.stopLoading();
                            if (isInclude_URL_T_co && webview.canGoBack()) {
                                isInclude_URL_T_co = false;
                                webview.goBack();
                            }
                        } else if (url.contains("://video.twimg.com")) {
                            Uri uri = Uri.parse(url);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                            webview.stopLoading();
                        } else {
                            result = webLoadingMainLogic(webview, request, url);
                        }
                    }
                }

                return result;
            }

            // WebView calls this off the UI thread for every subresource. When image loading is
            // off, any URL path ending in a common image extension gets an empty response; e.g.
            // /a/b.PNG is lowercased to /a/b.png and blocked. String.valueOf turns a null path
            // into the text null, which matches no extension.
            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (request != null && request.getUrl() != null && !WebViewerActivity.mLoadingDiaplayImage) {
                    String path = String.valueOf(request.getUrl().getPath()).toLowerCase();
                    if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif") || path.endsWith(".webp")) {
                        return new WebResourceResponse("image/jpeg", null, null);
                    }
                }

                // The AdBlocker.isAd result is cached in AdBlocker.loadedUrls by full URL, so each
                // URL is classified once. Ads get AdBlocker.createEmptyResource, and every other
                // request falls through to the default string-based handling.
                boolean ad;

                String url = request.getUrl().toString();
                if (!AdBlocker.loadedUrls.containsKey(url)) {
                    ad = AdBlocker.isAd(url);
                    AdBlocker.loadedUrls.put(url, ad);
                } else {
                    ad = AdBlocker.loadedUrls.get(url);
                }

                return ad ?
                        AdBlocker.createEmptyResource() :
                        super.shouldInterceptRequest(view, url);
            }

            // Variant for older APIs with the same image and ad filtering; it parses the path from
            // the raw URL.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (!WebViewerActivity.mLoadingDiaplayImage) {
                    String path = String.valueOf(Uri.parse(url).getPath()).toLowerCase();
                    if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif") || path.endsWith(".webp")) {
                        return new WebResourceResponse("image/jpeg", null, null);
                    }
                }

                boolean ad;

                if (!AdBlocker.loadedUrls.containsKey(url)) {
                    ad = AdBlocker.isAd(url);
                    AdBlocker.loadedUrls.put(url, ad);
                } else {
                    ad = AdBlocker.loadedUrls.get(url);
                }

                return ad ?
                        AdBlocker.createEmptyResource() :
                        super.shouldInterceptRequest(view, url);
            }

        });

        // A long press on an image, or on a link, offers the image dialog; returning false leaves
        // the WebView's own long-press handling in place.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v instanceof WebView) {
                    final WebView webView = (WebView) v;
                    WebView.HitTestResult result = webView.getHitTestResult();
                    if (result != null) {
                        int type = result.getType();
                        if (type == WebView.HitTestResult.IMAGE_TYPE
                                || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                            // For these hit types getExtra holds the image or link URL; a plain
                            // link whose URL does not end in an image extension is dropped later
                            // by checkStoragePermissionForSaveImage.
                            String anchor_url = result.getExtra();
                            if (anchor_url != null) {
                                checkStoragePermissionForSaveImage(anchor_url);
                            }
                        }
                    }
                }
                return false;
            }
        });

        System.out.println("trace webview first loading" + mUrl);
        if (mUrl == null) {
            getActivity().finish();
        }
        mWebView.loadUrl(mUrl);

        // The coach preference defaults to true, so every fragment adds the swipe coach overlay
        // until the key holds false.
        isCoachFrag = getActivity().getSharedPreferences("web_view_coach_frag_key", Context.MODE_PRIVATE)
                .getBoolean("web_view_coach_frag_key", true);

        if (isCoachFrag && mAddFragmentListener != null) {
            mAddFragmentListener.onAddFragment(this, CoachSwipeFragment.newInstance());
        }

        // Polls every 300 ms, and each tick animates the toolbar bar from its current value to the
        // WebView's progress. Posting stops when onDestroy clears mWebView, when the activity or
        // its bar is missing, or when an animation ends with the bar at 100 or more.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            int count = 0;

            public void run() {
                // The first tick runs at once and the rest follow every 300 ms, so the 21st tick,
                // where count first exceeds 20, comes after about six seconds.
                count++;

                // after 20 ticks treat the page as loaded even without onPageFinished
                if (count > 20) {
                    mLoaded = true;
                }

                if (mWebView != null && mWebViewerActivity != null && mWebViewerActivity.toolbarProgressBar != null) {

                    mWebViewerActivity.toolbarProgressBar.setVisibility(View.VISIBLE);

                    // Animating from the bar's own value rather than from zero keeps it from
                    // jumping back, e.g. a move from 40 to 65 over 300 ms.
                    int[] values = {mWebViewerActivity.toolbarProgressBar.getProgress(), mWebView.getProgress()};
                    ObjectAnimator animation = ObjectAnimator.ofInt(mWebViewerActivity.toolbarProgressBar, "progress", values);
                    animation.setDuration(300);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.start();

                    animation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Polling stops once the bar reaches 100 (or once the page is
                            // destroyed); removeCallbacksAndMessages clears every runnable queued
                            // on this handler.
                            if (mWebViewerActivity != null && mWebViewerActivity.toolbarProgressBar != null && mWebViewerActivity.toolbarProgressBar.getProgress() >= 100) {
                                mWebViewerActivity.toolbarProgressBar.setVisibility(View.GONE);

                                handler.removeCallbacksAndMessages(null);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

                    // The runnable is re-posted only inside the null checks, so a missing view,
                    // activity or bar ends the loop.
                    handler.postDelayed(this, 300);
                }


            }
        };
        handler.post(r);

        // The inflated layout goes through attachToSwipeBack, and that method's result becomes the
        // fragment's view.
        return attachToSwipeBack(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreateView restores this into mUrl, so a recreated fragment, on which newInstance's
        // setters never ran, still has its page.
        outState.putString("url", mUrl);
    }

    /**
     * Decides what to do with a navigation the WebView is about to make, returning true only when
     * the URL was sent to an external browser. Before mLoaded is set, it just adopts the URL as
     * this fragment's page. After that, each link either opens a new fragment, continues as a t.co
     * redirect or leaves the app.
     */
    public boolean webLoadingMainLogic(WebView view, WebResourceRequest request, String url) {
        boolean result = false;

        if (view != null) {
            final WebView webView = (WebView) view;
            // The hit test describes the element the user last touched; only image-URL navigations
            // started from an image link or a link element open the viewer instead of loading.
            WebView.HitTestResult hitResult = webView.getHitTestResult();
            if (isImageFile(url)) {
                int type = hitResult.getType();
                if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                        || type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    String anchor_url = hitResult.getExtra();

                    if (anchor_url == null) {
                        return result;
                    }

                    checkStoragePermissionForSaveImage(anchor_url);

                    view.stopLoading();

                    return result;
                }
            }
        }

        System.out.println("trace webview loading");
        if (mLoaded) {
            if (mAddFragmentListener != null) {
                // More than three back stack entries, e.g. four, send the link to an external
                // browser with a toast and take over the navigation.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 3) {
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                    BlogMatome.failedToast("これ以上のリンクはBrowserで閲覧ください");
                    view.stopLoading();
                    result = true;
                } else if (url.contains("://t.co/")) {
                    isInclude_URL_T_co = true;
                } else {
                    System.out.println("trace webview loading jump");
                    // A new fragment loads the link with this one as its previous page, and this
                    // view stops loading so it keeps showing the article.
                    mAddFragmentListener.onAddFragment(this, FirstSwipeBackFragment.newInstance(url, mWebViewerActivity, this));
                    view.stopLoading();
                }
            }
        } else {
            // Before the first page finishes, navigations are redirects of the start URL, so they
            // replace mUrl and the activity's URL.
            if (mWebViewerActivity != null) {
                mWebViewerActivity.setFragmentUrl(url);
            }

            mUrl = url;
        }

        return result;
    }

    /**
     * Restores the previous page's URL in the activity, then detaches and destroys the WebView so
     * it stops loading and frees its resources; clearing mWebView also ends the progress polling.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mWebViewerActivity != null && mFirstSwipeBackFragment != null) {
            mWebViewerActivity.setFragmentUrl(mFirstSwipeBackFragment.getUrl());
        }

        if (mWebView != null) {
            mWebView.stopLoading();
            ViewGroup webParent = (ViewGroup) mWebView.getParent();
            if (webParent != null) {
                webParent.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Without storage write permission this call only asks for it and does not open the dialog
     * afterwards; with permission it opens the dialog only for URLs ending in an image extension.
     */
    private void checkStoragePermissionForSaveImage(String url) {
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            requestStoragePermission();
        } else {
            if (isImageFile(url)) {
                show(getActivity(), url);
            }
        }
    }

    /**
     * Matches by suffix alone, without a dot: lastIndexOf must land exactly at the end. E.g. for
     * photo.jpg, lastIndexOf(jpg) is 6 and 9 minus 3 is 6. The whole string is tested, query
     * included, so photo.jpg?w=1 counts as not an image.
     */
    private boolean isImageFile(String url) {
        boolean result = false;

        if (url != null) {
            String s = url.toLowerCase();
            String[] fileTypes = {"gif", "jpg", "jpeg", "png", "webp"};
            for (String fileType : fileTypes) {
                if (s.lastIndexOf(fileType) == s.length() - fileType.length()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Shows an explanation dialog and, on OK, requests WRITE_EXTERNAL_STORAGE through the activity
     * with WebViewerActivity.REQUEST_CODE_STORAGE_PERMISSION, so the result goes to the activity
     * rather than to this fragment.
     */
    public void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("画像保存機能")
                    .setMessage("画像を保存・共有するにはSDの書き込み権限が必要です。")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WebViewerActivity.REQUEST_CODE_STORAGE_PERMISSION);
                        }
                    })
                    .create().show();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("画像保存機能")
                    .setMessage("画像を保存・共有するにはSDの書き込み権限が必要です。")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WebViewerActivity.REQUEST_CODE_STORAGE_PERMISSION);
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Opens a full-screen transparent dialog with a zoomable Fresco view of the image; imageView
     * is a field so the controller listener can reach the view once the image is set.
     */
    public void show(Context context, final String url) {
        final Dialog dialog = new Dialog(context);
        // The feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView = dialog.findViewById(R.id.imageview);

        final Uri uri = Uri.parse(url);

        final DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                        if (imageView != null) {
                            AbstractAnimatedZoomableController zc = imageView.getZoomableController();
                            // Once the final image is set, it is zoomed to 0.8, with the view's
                            // bottom-right corner (width by height) passed as both the image point
                            // and the view point.
                            float scale = 0.8f;
                            PointF vp = new PointF(imageView.getWidth(), imageView.getHeight());
                            zc.zoomToPoint(scale, vp, vp);
                        }
                    }
                })
                .setAutoPlayAnimations(true)
                .setCallerContext("ImageClickDialog")
                .build();
        imageView.setController(controller);

        // Double taps go to a DoubleTapGestureListener bound to this view.
        DoubleTapGestureListener doubleTapGestureListener =
                new DoubleTapGestureListener(imageView);

        imageView.setTapListener(doubleTapGestureListener);

        Button delete = dialog.findViewById(R.id.dclose);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button save = dialog.findViewById(R.id.dsave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlogMatome.reloadToast("保存中");
                doDownload(uri, Uri.encode(url.replaceAll("/", "").replaceAll(":", "")));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Queues the image into the public Downloads directory under the given name, over Wi-Fi or
     * mobile data with a completion notification, then waits for the matching broadcast to report
     * the outcome.
     */
    private void doDownload(Uri url, final String name) {
        dl_manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED);

        DownloadManager.Request mRequest = new DownloadManager.Request(url);
        mRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);

        mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        mRequest.setVisibleInDownloadsUi(true);

        // The receiver below reacts only to this downloadId, then unregisters itself.
        final long downloadId = dl_manager.enqueue(mRequest);

        Log.d("#####", "Start Download download Id = " + downloadId);

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // 0 is the default when the extra is absent, and matches no download.
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    if (id == downloadId) {
                        ctxt.unregisterReceiver(this);
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(id);
                        Cursor c = dl_manager.query(query);

                        // An empty cursor counts as a failure.
                        if (!c.moveToFirst()
                                || c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                                != DownloadManager.STATUS_SUCCESSFUL) {
                            BlogMatome.failedToast("保存に失敗しました");
                        } else {
                            BlogMatome.checkToast("Downloadに保存しました");
                            // On success the saved file, found as the Downloads path plus the
                            // name, is passed to the media scanner so media apps can see it; the
                            // scan callback does nothing.
                            if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) != null) {
                                MediaScannerConnection.scanFile(getActivity(),
                                        new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + name},
                                        null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {

                                            }
                                        });
                            }
                        }
                        c.close();
                    }
                }
            }
        };

        // A new receiver is registered per save; it unregisters itself once its download completes.
        getActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

}
