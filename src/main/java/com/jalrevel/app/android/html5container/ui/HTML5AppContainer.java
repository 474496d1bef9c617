/*
 * Hosts a web app in one full-screen activity: a pull-to-refresh layout wraps an HTML5WebView that
 * loads the entrance_url metadata value, or a same-host goto target from the launch Uri. It links
 * pages to native features: file pickers answering WebView upload callbacks, geolocation granted
 * only to the entrance host, and native activities started through startActivity4Result whose
 * string results return by request id. isReservedWebView is set before a picker starts and cleared
 * in onActivityResult, so onStop and onResume leave the WebView alone while the picker is shown.
 * The most recently constructed instance is exposed statically through getInstance.
 */
package com.jalrevel.app.android.html5container.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.jalrevel.app.android.html5container.location.LocationServiceFactory;
import com.jalrevel.app.android.html5container.push.PushAdapter;
import com.jalrevel.app.android.html5container.ui.web.HTML5WebView;
import com.jalrevel.app.android.html5container.ui.web.HTML5WebViewFactory;
import com.jalrevel.app.android.html5container.utils.ContextHolder;
import com.jalrevel.app.android.html5container.utils.FileUtils;
import com.jalrevel.app.android.html5container.utils.MetaUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class HTML5AppContainer extends AbstractActivity implements HTML5WebView.WebListener {
	
	private static final String LOG_TAG = HTML5AppContainer.class.getSimpleName();
	
	public static final int REQUEST_SELECT_FILE = 1001;
	public final static int FILECHOOSER_RESULTCODE = 1002;
	/**
	 * Every startActivity4Result launch uses this code. onActivityResult sends any code other than
	 * the two file-chooser codes to the callback pool, so the value itself is never compared.
	 */
	public static final int REQUEST_CODE_QRCODE_SCAN = 1; // 二维码扫描请求码
	
	/**
	 * Set in the constructor and cleared in onDestroy only while it still points at the instance
	 * being destroyed.
	 */
	private static HTML5AppContainer sInstance;
	
	private RelativeLayout rootLayout;

	private HTML5WebView webView;
	public ProgressBar mWebLoadingProgressBar;
	/**
	 * Pending single-Uri callback from the openFileChooser overloads; answered once under
	 * FILECHOOSER_RESULTCODE and then cleared.
	 */
	public ValueCallback<Uri> mUploadMessage;
	
	/**
	 * Pending multi-Uri callback from onShowFileChooser; answered once under REQUEST_SELECT_FILE
	 * and then cleared.
	 */
	public ValueCallback<Uri[]> uploadMessage;
	private PullRefreshLayout pullRefreshLayout;
	/**
	 * WebView state saved in onStop and applied once, on the next onResume or onCreate, then set
	 * back to null.
	 */
	private Bundle webViewState;
	private PushAdapter pushAdapter;
	private boolean isReservedWebView = false; // 是否涉及资源选择的WebView
	
	/**
	 * Ids start at 0 and increase by one per launch; the pool holds each callback until its result
	 * arrives, then removes it.
	 */
	private AtomicLong requestIdGenerator;
	private ConcurrentHashMap<Long, ResultCallback> callbackPool; 
	
	public HTML5AppContainer() {
		sInstance = this;
		requestIdGenerator = new AtomicLong(0);
		callbackPool = new ConcurrentHashMap<Long, ResultCallback>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Must come before LocationServiceFactory.initialize, because the location client is built
		// from ContextHolder.get().
		ContextHolder.set(this.getApplicationContext());
		LocationServiceFactory.initialize();
		
		// Android requires window features to be requested before setContentView, which runs
		// further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootLayout = new RelativeLayout(this);
		
		pullRefreshLayout = new PullRefreshLayout(this);
		pullRefreshLayout.setRefreshStyle(3);
		
        webView = HTML5WebViewFactory.createInstance(this);
        pullRefreshLayout.addView(this.webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(pullRefreshLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	
            	// http and https links load in this WebView. Any other scheme is parsed as an
            	// intent URI and limited to browsable activities. Its explicit component is
            	// dropped, so the system resolves it by action and data. Unparseable URIs and
            	// missing handlers are ignored. Returning true keeps the WebView from handling any
            	// URL itself.
            	Uri uri = Uri.parse(url);
            	
            	if(TextUtils.equals("http", uri.getScheme()) 
            			|| TextUtils.equals("https", uri.getScheme())) {
            		view.loadUrl(url);
            	} else {
					try {
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						startActivity(intent);
					} catch (Exception e) {
						
					}
            	}
            	return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            	HTML5AppContainer.this.onPageFinished(view, url);
            }
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            	// Returning true keeps the back key away from the page, so the activity's
            	// onKeyDown decides between history navigation and finishing.
            	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            		return true;
            	}
            	return super.shouldOverrideKeyEvent(view, event);
            };
        });
        
        webView.setWebChromeClient(new WebChromeClient() {
        	@Override
        	public void onReceivedIcon(WebView view, Bitmap icon) {
        		super.onReceivedIcon(view, icon);
        	}
        	@Override
        	public void onGeolocationPermissionsHidePrompt() {
        		super.onGeolocationPermissionsHidePrompt();
        	}
        	@Override
        	public void onGeolocationPermissionsShowPrompt(String origin,
        			GeolocationPermissions.Callback callback) {
        		// Grants geolocation only to an http(s) origin whose host matches the entrance
        		// URL's host; the false third argument means the decision is not remembered.
        		callback.invoke(origin, isSameHost(origin, MetaUtils.getMetaValue(HTML5AppContainer.this, "entrance_url")), false);
        		super.onGeolocationPermissionsShowPrompt(origin, callback);
        	}
        	
        	@Override
        	public boolean onCreateWindow(WebView view, boolean isDialog,
        			boolean isUserGesture, Message resultMsg) {
        		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        	}
        	
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		// Full progress is also treated as page end so the refresh spinner stops. If
        		// onPageFinished also fires, the spinner is simply turned off again.
        		if (newProgress == 100) {
        			onPageFinished(view, view.getUrl());
        		}
        	}
        	
        	@Override
        	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
        	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        	    boolean flag = true;
                // A callback still waiting from an earlier chooser is answered with null before
                // being replaced, so that request is finished rather than left open.
                if (uploadMessage != null)
                {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                	// Set before starting the picker so the onStop that follows does not save or
                	// pause the WebView.
                	isReservedWebView = true;
                	HTML5AppContainer.this.startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    flag = false;
                }
                return flag;
        	}
        	
        	// Not an override of the public WebChromeClient API. Each overload stores the
        	// single-Uri callback and opens a GET_CONTENT chooser under FILECHOOSER_RESULTCODE;
        	// this one and the one-argument form allow images only.
        	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        		mUploadMessage = uploadMsg;

        		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        		i.addCategory(Intent.CATEGORY_OPENABLE);
        		i.setType("image/*");
        		
        		isReservedWebView = true;
        		Intent chooserIntent = Intent.createChooser(i, "File Chooser");

        		HTML5AppContainer.this.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        	}

    		// Raw-typed variant that accepts any MIME type.
    		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
    			mUploadMessage = uploadMsg;
    			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    			i.addCategory(Intent.CATEGORY_OPENABLE);
    			i.setType("*/*");
    			isReservedWebView = true;
    			HTML5AppContainer.this.startActivityForResult(
    					Intent.createChooser(i, "File Browser"),
    					FILECHOOSER_RESULTCODE);
    		}
    		
    		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    			mUploadMessage = uploadMsg;
    			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    			i.addCategory(Intent.CATEGORY_OPENABLE);
    			i.setType("image/*");
    			isReservedWebView = true;
    			HTML5AppContainer.this.startActivityForResult(
    					Intent.createChooser(i, "File Chooser"),
    					FILECHOOSER_RESULTCODE);
    		}
        });
        setContentView(rootLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner started by the pull is stopped again by onPageFinished once the
				// reload completes.
				HTML5AppContainer.this.webView.reload();
			}
		});
        // Restore order: state saved in onStop first, then the system's savedInstanceState, else a
        // fresh load of the entrance or goto URL.
        if (webViewState != null) {
            webView.restoreState(webViewState);
            webViewState = null;
        } else {
        	if(savedInstanceState != null) {
        		webView.restoreState(savedInstanceState);
        	} else {
        		
        		String entranceURL = MetaUtils.getMetaValue(this, "entrance_url");
        		 
        		// A non-empty goto parameter is decoded once more as UTF-8. It is loaded only if
        		// it is http(s) and its host equals the entrance URL's host. A goto on a different
        		// host, a non-http scheme, or a missing launch Uri loads entrance_url.
        		Uri uri = getIntent().getData();
        		if(uri != null) {
        			String go = uri.getQueryParameter("goto");
        			if(!TextUtils.isEmpty(go)) {
        				try {
        					String target = URLDecoder.decode(go, "utf-8");
        					if (isSameHost(target, entranceURL)) {
        						webView.loadUrl(target);
        					} else {
        						Log.d(LOG_TAG, "wrong parameter goto: " + go);
        						webView.loadUrl(entranceURL);
        					}
        				} catch (UnsupportedEncodingException e) {
        					Log.d(LOG_TAG, "wrong parameter goto: " + go, e);
        					webView.loadUrl(entranceURL);
        				}
        			} else {
        				webView.loadUrl(entranceURL);
        			}
            	} else {
            		webView.loadUrl(entranceURL);
            	}
        		
        	}
        }
        
      
		// 更改状态栏背景颜色
		String statusBarColor = MetaUtils.getMetaValue(this, "status_bar_color");
		// Color.parseColor throws IllegalArgumentException for a value it cannot parse, so the
		// metadata must be a valid color string.
		if(!TextUtils.isEmpty(statusBarColor)) {
			Window window = getWindow();
			
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			
			// The window flags are set on every version, but the color itself is only applied from
			// Lollipop on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.setStatusBarColor(Color.parseColor(statusBarColor));
			}
		}
	
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// pauseTimers pauses timers for every WebView in the process; onResume resumes them only
    	// when no picker is pending.
    	webView.onPause();
    	webView.pauseTimers();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// onActivityResult clears the flag before this runs on return from a picker, so only a
    	// resume with a chooser still open skips the WebView.
    	if(!isReservedWebView) {
    		webView.onResume();
        	webView.resumeTimers();
        	if (webViewState != null) {
                webView.restoreState(webViewState);
                webViewState = null;
        	}
    	}
	}
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// While a picker is open, state is not saved, so the next onResume has nothing stale to
    	// restore over the page waiting for the file.
    	if(!isReservedWebView) {
    		webView.onPause();
        	webViewState = new Bundle();
            webView.saveState(webViewState);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	if (webView != null) {
    		// The page is blanked and history cleared before the view is detached and destroyed;
    		// webView is then nulled so the onSaveInstanceState guard skips it.
    		webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);  
    		webView.clearHistory();  
    		((ViewGroup) webView.getParent()).removeView(webView);  
    		webView.destroy();
    		webView = null;
		}
    	
    	pullRefreshLayout = null;
    	rootLayout.removeAllViews();
    	rootLayout = null;
    	// A newer container may already have replaced the static reference in its constructor, so
    	// it is only cleared if it still points here.
    	if (sInstance == this) {
    		sInstance = null;
    	}
    	
    	super.onDestroy();
    }
    

	@Override
	public void onPageFinished(WebView webView, String url) {
		// Reached from the WebViewClient, from the chrome client at 100% progress and through the
		// WebListener interface; it only ends the pull-to-refresh spinner.
		pullRefreshLayout.setRefreshing(false);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; with no history left the activity finishes. Other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
        	webView.goBack();
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
        	return super.onKeyDown(keyCode, event);
        }
        finish();
        return false;
    }

	public interface ResultCallback {
		void callback(Object result);
	}

	public void startActivity4Result(ResultCallback callback, Class<?> clazz, Bundle bundle) {
	
		// Example: the first call gets id 0 and the next gets 1. The target activity must return
		// the same "requestId" long extra and a "result" string extra for its callback to be
		// found.
		Long requestId = requestIdGenerator.getAndIncrement();
		
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		intent.putExtras(bundle);
		intent.putExtra("requestId", requestId);
		callbackPool.put(requestId, callback);
		startActivityForResult(intent, REQUEST_CODE_QRCODE_SCAN);
		
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared on every result, including cancelled pickers, so the next onResume and onStop
		// handle the WebView again.
		isReservedWebView = false;
		if(requestCode == FILECHOOSER_RESULTCODE) {
			if(null != mUploadMessage) {
				// A cancelled pick or empty data still answers the callback, with null, so the
				// page's upload request completes.
				Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
				mUploadMessage.onReceiveValue(toFileUri(result));
				mUploadMessage = null;
			}
		} else if(requestCode == REQUEST_SELECT_FILE) {
			if(null != uploadMessage) {
				Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
				
				// parseResult returns null when the chooser was cancelled
				if (results != null) {
					for (int i = 0; i < results.length; i++) {
						results[i] = toFileUri(results[i]);
					}
				}
				
                uploadMessage.onReceiveValue(results);
                uploadMessage = null;
            }
		} else if (data != null) {
            // Ids start at 0 and only increase, so a result without "requestId" gets -1 and
            // matches no callback.
            Long requestId = data.getLongExtra("requestId", -1);
            String result = data.getStringExtra("result");
            
            // remove makes each callback fire at most once; results with an unknown id are
            // dropped.
            ResultCallback callback = callbackPool.remove(requestId);
            if (callback != null) {
            	callback.callback(result);
            }
       }
        
	}
	
	// the picked file as a file:// Uri where its path is known, else the picked Uri itself
	private Uri toFileUri(Uri picked) {
		// A null pick stays null; otherwise FileUtils is asked for a file-system path.
		String path = picked == null ? null : FileUtils.getPath(this, picked);
		return path == null ? picked : Uri.fromFile(new File(path));
	}
	
	public void invokeJS(final String js) {
		// Example: invokeJS("f(1)") loads "javascript:f(1);" into the current page. WebView calls
		// like this belong on the UI thread.
		webView.loadUrl("javascript:" + js + ";");
	}
	
	/**
	 * Only url's scheme is checked; ports, paths and the base URL's scheme are ignored. Hosts
	 * compare case-insensitively, so hosts "A.b" and "a.B" match. An empty argument, a non-http(s)
	 * scheme or a missing host gives false.
	 */
	private static boolean isSameHost(String url, String baseUrl) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
			return false;
		}
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		String host = target.getHost();
		String baseHost = Uri.parse(baseUrl).getHost();
		return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
	}
	
	/**
	 * Returns null before any container is constructed and after the current one is destroyed.
	 */
	public final static HTML5AppContainer getInstance() {
		return sInstance;
	}

}
