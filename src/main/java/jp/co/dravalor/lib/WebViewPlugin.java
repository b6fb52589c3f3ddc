/*
 * Hosts one Android WebView on top of the Unity activity and lets Unity load URLs or HTML into it,
 * run JavaScript, place it, show or hide it, and send it key presses. Most calls post their work
 * to the activity's UI thread with runOnUiThread, and Init's posted Runnable must have run before
 * other calls use mWebView. A session cookie links the rest: LoadURL stores the caller's session
 * id in mSessionId and writes it into the WebView's CookieManager for mUrl. After each page
 * finishes, setCookieSessionId reads the cookie back and reports a new session cookie to a Unity
 * object. setRequestCookieAddSessionId sends the same id in a background HTTP POST through Apache
 * HttpClient.
 */
package jp.co.dravalor.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class WebViewPlugin {

	/**
	 * Created by Init on the UI thread and set to null by Destroy. Every method except Destroy
	 * uses it without a null check, so Init must come first.
	 */
	private WebView mWebView;
	/**
	 * Set to the URL by LoadURL and used as the key for every CookieManager lookup. LoadHtmlStr
	 * overwrites it with the HTML text itself.
	 */
	public String mUrl = "";
	/**
	 * Static, so every instance shares it. The first Init creates it and adds it to the activity,
	 * and later Init calls add their WebView to this same layout.
	 */
	private static FrameLayout layout = null;
	private UnityPlayer mUnityPlayer;
	/**
	 * LoadURL replaces it with a new client on each call, and httpClient2WebView then reads that
	 * client's cookie store.
	 */
	private DefaultHttpClient mHttpClient;
	private ProgressDialog loading;
	/**
	 * Holds cookie text in name=value form. It starts as LoadURL's argument, and
	 * setCookieSessionId later replaces it with the matched cookie unit plus "; path=/".
	 */
	private String mSessionId = "";
	/**
	 * Holds the "name=" prefix that marks the session cookie. It is matched as a substring inside
	 * each cookie unit.
	 */
	public String COOKIE_DOMAIN = "bkon_sid=";
	
	 private long mDownTime;

	private static boolean isOwnPage(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "app.service.example".equalsIgnoreCase(uri.getHost());
	}

	/**
	 * Builds and configures the WebView inside a Runnable posted to the UI thread. The layout
	 * listener below is registered at once on the calling thread, so it can be attached before
	 * that Runnable has run.
	 */
	public void Init(final String gameObjectName) 
	{
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {	
                mWebView = new WebView(activity);
                // Starts hidden, and SetVisibility(true) shows it.
                mWebView.setVisibility(View.GONE);
                mWebView.setFocusable(true);
                mWebView.setFocusableInTouchMode(true);
                mWebView.setScrollbarFadingEnabled(false);
                
                // Runs only on the first Init in the process. The layout covers the activity's
                // whole content area, above the views already there.
                if (layout == null) {
        	        layout = new FrameLayout(activity);
					activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    layout.setFocusable(true);
                    layout.setFocusableInTouchMode(true);
        		} 
                
                // Fills the shared layout. SetMargins later replaces these layout params to inset
                // the view.
                layout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
                
                // Sends page console output to logcat. Returning true marks each message as
                // handled.
                mWebView.setWebChromeClient(new WebChromeClient()
                {
                    @Override 
                    public boolean onConsoleMessage(ConsoleMessage cm) 
                    {
                    	Log.d("Webview", cm.message());    	
                    	return true;
                    }
                });
                

                // LoadURL replaces this client whenever it gets a non-empty session id. From then
                // on shouldOverrideUrlLoading falls back to the WebViewClient default.
                mWebView.setWebViewClient(new WebViewClient()
                {
                	@Override   
                	public boolean shouldOverrideUrlLoading(WebView view, String url)
                	{
                		// Own pages stay in the WebView, everything else opens externally.
                		if (isOwnPage(url)) { 
                			return false;
                			}
                		
                		 // Any URL that is not our own is handed to the system with ACTION_VIEW,
                		 // and true tells the WebView not to load it itself. A link that no app
                		 // handles is not opened at all.
                		 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                		 try {
                			 view.getContext().startActivity(intent);
                		 } catch (ActivityNotFoundException e) {
                			 e.printStackTrace();
                		 }
                		 
                		 return true;
                	}
                });
                
                final WebSettings webSettings = mWebView.getSettings();
                webSettings.setSupportZoom(false);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                // Every load goes to the network instead of the HTTP cache.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                
                String dbPath = mWebView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
                webSettings.setDatabaseEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabasePath( dbPath );
            }
        });

        final View activityRootView = activity.getWindow().getDecorView().getRootView();
	    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        
                        Display mDisplay = activity.getWindowManager().getDefaultDisplay();
                        int displayHeight = 0;
                        
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
                     	   displayHeight = mDisplay.getHeight();
                        }else{
                     	   Point displaySize = new Point();
                     	   mDisplay.getSize(displaySize);
                     	   displayHeight = displaySize.y;
                        }
                        
                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                        int boundsTop = r.top;//有効な領域となるy軸の始点
                        int boundsBottom = r.bottom;//有効な領域となるy軸の終点
                        
                        int availableHeight = (displayHeight / 3);
            }
	    });
	}
	
	/**
	 * Removes the WebView from the shared layout and destroys it. The null check makes a repeated
	 * call do nothing, and the layout stays attached so a later Init can reuse it.
	 */
	public void Destroy() 
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() {
				if (mWebView != null){
					layout.removeView(mWebView);
					mWebView.destroy();
					mWebView = null;
				}
			}
		});
	}

	/**
	 * Stores mUrl and mSessionId before calling httpClient2WebView, because that method reads both
	 * to write the cookie. The cookie is therefore set before loadUrl starts the page request.
	 */
	@SuppressWarnings("deprecation")
	public void LoadURL(final String url,final String requestSessionId) 
	{
		Log.d("Unity", "LoadURL");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
	    		mUrl = url;
	    		mSessionId = requestSessionId;
	    		mHttpClient = new DefaultHttpClient();
	    		httpClient2WebView (mHttpClient);

    			mWebView.loadUrl(url);
				
				//WebView 割り当て
	    		if(requestSessionId.length() != 0) {
	    			// Replaces the client set in Init with one that only handles onPageFinished.
	    			// After each finished page it checks the cookie jar for a new session cookie.
	    			mWebView.setWebViewClient(new WebViewClient() 
	    			{
	    				@Override
	    				public void onPageFinished(WebView view, String url) 
	    				{
	    					Log.d("Unity", "読み込み完了");
	    					Log.d("Unity", "url:"+url);
	    					
	    					setCookieSessionId();
	    				}
	    			});
	    		}
			}
		});
	}
	
	
	/**
	 * Writes mSessionId as the cookie for mUrl into the WebView's CookieManager, then flushes it
	 * with CookieSyncManager.sync.
	 */
	public void httpClient2WebView (DefaultHttpClient httpClient) {
		CookieStore store = httpClient.getCookieStore();
		List<Cookie> ck = store.getCookies();
		String cookieStr = "";
		for (Cookie c : ck) {
			if(c.getDomain().indexOf("Cookie") >= 0) {
				
				if("bkon_sid".equals(c.getName())) {
					cookieStr = mSessionId;
				}
				
			}
		}
		// setCookie parses the value as cookie text, so mSessionId must look like name=value, for
		// example "bkon_sid=abc". LoadURL calls this even when the id is empty.
		CookieManager.getInstance().setCookie(mUrl, mSessionId);
		CookieSyncManager.getInstance().sync();
	}

	
    /**
     * Copies the other way, from WebView to HttpClient. It copies only the bkon_sid cookie for
     * mUrl into httpClient's store, scoped to mUrl's host and path "/".
     */
    public void webView2HttpClient(DefaultHttpClient httpClient) {

		String cookieStr = CookieManager.getInstance().getCookie(mUrl);
		
		if (cookieStr != null)
		{
		    for (String unit : cookieStr.split(";"))
		    {

		        // The key is the text before the first '=' and the value is everything after it.
		        // For " bkon_sid=x=y" the key is "bkon_sid" and the value is "x=y". A unit with no
		        // '=' gives the whole unit as both key and value, since indexOf returns -1 and the
		        // substring then starts at 0.
		        String key = unit.trim().split("=")[0];
		        String val = unit.trim().substring(unit.trim().indexOf("=") + 1);

				if("bkon_sid".equals(key)) {
			        BasicClientCookie newCookie = new BasicClientCookie(key, val);
			        newCookie.setDomain(Uri.parse(mUrl).getHost());
			        newCookie.setPath("/");
			        httpClient.getCookieStore().addCookie(newCookie);
				}
		    }
		}
    }

	
	/**
	 * Called from onPageFinished in the client that LoadURL installs. Units are not trimmed, so
	 * each keeps its leading space from the "; " separator; in "a=1; bkon_sid=abc" the second unit
	 * is " bkon_sid=abc".
	 */
	public void setCookieSessionId() {
		String cookieStr = CookieManager.getInstance().getCookie(mUrl);
		Log.d("Unity", "cookieStr");
		
		if (cookieStr != null)
		{
		    for (String unit : cookieStr.split(";"))
		    {
		    	if(unit.indexOf(COOKIE_DOMAIN) != -1){
		    		Log.d("Unity", "COOKIE_DOMAIN");
		    		Log.d("Unity", "mSessionId");
		    		// Sends the unit to Unity only when its exact text is not already inside
		    		// mSessionId. Storing the unit with "; path=/" appended keeps it findable as a
		    		// substring on the next page load.
		    		if(mSessionId.indexOf(unit) == -1){
		    			UnityPlayer.UnitySendMessage("(singleton) ApiRequest", "setApiRequestSessionId", unit);	
		    			mSessionId = unit+"; path=/";
		    		}
		    	}
		    	
		    }
		}
	}
	

	
	/**
	 * A unit counts when it contains COOKIE_DOMAIN anywhere, not only at its start, so
	 * "xbkon_sid=1" matches too.
	 */
	public boolean checkRequestSessionId() {
		String cookieStr = CookieManager.getInstance().getCookie(mUrl);
		
		boolean returnFlag = false;
		if (cookieStr == null)
		{
			returnFlag = true;
		}
		
		if(!returnFlag)
		{
		    for (String unit : cookieStr.split(";"))
		    {
		    	if(unit.indexOf(COOKIE_DOMAIN) != -1){
		    		returnFlag = true;
		    	}
		    }
		}
		
		return returnFlag;
	}
	
	
	/**
	 * Runs the POST in an AsyncTask, because Android does not allow network calls on the main
	 * thread. A fresh client is used, so only the session cookie added below goes with the
	 * request.
	 */
	public void setRequestCookieAddSessionId(final WebView webView) {
		
    	new AsyncTask<WebView, Void, String>() 
    	{
			@Override
			protected String doInBackground(WebView... params) {
				
				String result = "";
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				CookieStore store = httpClient.getCookieStore();
				
				// checkRequestSessionId returns true when the WebView has no cookie for mUrl at
				// all, or when one of them contains COOKIE_DOMAIN. It returns false only when
				// cookies exist but none of them is the session cookie. Without a session id in
				// name=value form there is no cookie to send, and no POST is made.
				if(checkRequestSessionId() && mSessionId.split("=").length > 1) 
				{
					
					// Splits on every '='. For mSessionId "bkon_sid=abc; path=/" this gives
					// ["bkon_sid", "abc; path", "/"], so key is "bkon_sid" and val is "abc;
					// path=/". For "bkon_sid=abc" val becomes "abc=/".
					String[] strArr = mSessionId.split("=");
					String key = strArr[0];
					String val = strArr[1]+"=/";
					
					BasicClientCookie newCookie = new BasicClientCookie(key, val);
					newCookie.setDomain(Uri.parse(mUrl).getHost());
					newCookie.setPath("/");
					store.addCookie(newCookie);
				
					// The context points the request at this store, so the cookie matching mUrl's
					// host and path "/" is attached to the POST.
					HttpContext context = new BasicHttpContext();
					context.setAttribute(ClientContext.COOKIE_STORE, store);
					final HttpPost post = new HttpPost(mUrl);

					try
					{
						// Blocking network I/O, which runs on the AsyncTask's background thread.
						final HttpResponse response = httpClient.execute(post,context);
						
						Log.d("Unity", "HttpResponse");
						final StatusLine statusLine = response.getStatusLine();
						Log.d("Unity", "statusLine"+statusLine.getStatusCode());
						
						// The body is read only for a 200 status. It is decoded as UTF-8 and only
						// logged, and doInBackground returns "" in every case.
						if(statusLine.getStatusCode() == HttpStatus.SC_OK)
						{
							byte [] data = EntityUtils.toByteArray(response.getEntity());
	
							result = new String(data, "UTF-8");
							
							Log.d("Unity", "result"+result);
						}
					} catch (ClientProtocolException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					// Runs after a normal response or after either caught exception, and releases
					// the client's connections.
					httpClient.getConnectionManager().shutdown();
				}
				
				return "";
			}
			
			@Override
			protected void onPostExecute(String result){  
			}
			
    	}.execute(webView);
		
	}
	
	
	/**
	 * Loads the string as UTF-8 HTML with a null base URL. Because mUrl now holds the HTML text,
	 * later cookie lookups use that text as their URL.
	 */
	public void LoadHtmlStr(final String data) 
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				mUrl = data;
				mWebView.loadDataWithBaseURL(null, mUrl, "text/html", "UTF-8", null); 
			}
		});
	}

	/**
	 * Runs the script in the current page through a "javascript:" URL. No result comes back to the
	 * caller.
	 */
	public void EvaluateJS(final String js) 
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				mWebView.loadUrl("javascript:" + js);
			}
		});
	}

	/**
	 * Builds the params on the calling thread and applies them on the UI thread. Margins are pixel
	 * insets from the shared layout's edges; for example, SetMargins(0, 100, 0, 0) leaves a 100 px
	 * strip at the top.
	 */
	public void SetMargins(final int left, final int top, final int right, final int bottom) 
	{
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
		params.setMargins(left, top, right, bottom);

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				mWebView.setLayoutParams(params);
			}
		});
	}

	/**
	 * Focuses the layout and then the WebView when showing it, so key events reach the page. GONE
	 * hides the view and takes it out of the layout.
	 */
	public void SetVisibility(final boolean visibility) 
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (visibility) 
				{
					mWebView.setVisibility(View.VISIBLE);
					layout.requestFocus();
				    mWebView.requestFocus();
				} 
				else 
				{
					mWebView.setVisibility(View.GONE);
				}
			}
		});
	}

	
	/**
	 * Runs on the calling thread and dispatches only one ACTION_DOWN event with repeat count 1.
	 * Lookup order is digits, lowercase letters, uppercase letters (with Shift), plain symbols,
	 * then shifted symbols (with Shift). For example, unicode 33 ('!') matches nothing until the
	 * shifted symbol table, which gives KEYCODE_1 with META_SHIFT_ON.
	 */
	public void setKeyState(String chr,int unicode,String unityKeyCode)
	{
		 boolean shiftFlag = false;
		 // The same timestamp serves as both the down time and the event time.
		 long dTime = SystemClock.uptimeMillis();
        
		 Log.d("setKeyState","--------------------------");
		 Log.d("setKeyState","chr:"+chr);
		 Log.d("setKeyState","unicode:"+unicode);
		 Log.d("setKeyState","unityKeyCode:"+unityKeyCode);
		 
		int keyCode = -1;
		 // "Backspace" and "Space" arrive by name from unityKeyCode. Every other key is resolved
		 // from its character code in unicode.
		 if(unityKeyCode.equals("Backspace")){
		 	keyCode = KeyEvent.KEYCODE_DEL;
		 }else if(unityKeyCode.equals("Space")) {
		 	keyCode = KeyEvent.KEYCODE_SPACE;
		 }else {
	        keyCode = getKeyCodeNumber(unicode);
	        
	    	if(keyCode == -1) 
	    	{
	    		keyCode = getKeyCodeAlphabet(unicode,false);
	    	}
	    	
	    	if(keyCode == -1) 
	    	{
	    		keyCode = getKeyCodeAlphabet(unicode,true);
	    		if(keyCode != -1)
	    		{
	    			 shiftFlag = true;
	    		}
	    	}
	         
	   		if(keyCode == -1) 
	   		{
				keyCode = getKeyCodeSign(unicode,false);
				if(keyCode == -1) 
				{		
					keyCode = getKeyCodeSign(unicode,true);
				 
					if	(keyCode != -1)
					{
						shiftFlag = true;
					}
				}
			}
		 }
	
		Log.d("setKeyState","keyCode:"+keyCode);
		Log.d("setKeyState","shiftFlag:"+shiftFlag);
		// A character found in no table has no key to send.
		if(keyCode == -1) return;
	        
	    if(shiftFlag)
	    {
	    	KeyEvent kd = new KeyEvent(dTime, dTime, KeyEvent.ACTION_DOWN, keyCode, 1, KeyEvent.META_SHIFT_ON);
	    	mWebView.dispatchKeyEvent(kd);

	    }else{
	    	KeyEvent kd = new KeyEvent(dTime, dTime, KeyEvent.ACTION_DOWN, keyCode, 1);
	    	mWebView.dispatchKeyEvent(kd);
	    }
	}
	
	/**
	 * upperFlag picks the range to match: 65–90 when true, 97–122 when false. Both ranges map to
	 * KEYCODE_A through KEYCODE_Z, and setKeyState adds Shift for uppercase. For example, 65 with
	 * upperFlag false returns -1.
	 */
	public int getKeyCodeAlphabet(int dInputKeyCode,boolean upperFlag)
	{
		int returnCode	= -1;
		
		if(upperFlag)
		{
			switch(dInputKeyCode){
			case 65://A
			    returnCode	= KeyEvent.KEYCODE_A;
			break;
			case 66://B
			    returnCode	= KeyEvent.KEYCODE_B;
			break;
			case 67://C
			    returnCode	= KeyEvent.KEYCODE_C;
			break;
			case 68://D
			    returnCode	= KeyEvent.KEYCODE_D;
			break;
			case 69://E
			    returnCode	= KeyEvent.KEYCODE_E;
			break;
			case 70://F
			    returnCode	= KeyEvent.KEYCODE_F;
			break;
			case 71://G
			    returnCode	= KeyEvent.KEYCODE_G;
			break;
			case 72://H
			    returnCode	= KeyEvent.KEYCODE_H;
			break;
			case 73://I
			    returnCode	= KeyEvent.KEYCODE_I;
			break;
			case 74://J
			    returnCode	= KeyEvent.KEYCODE_J;
			break;
			case 75://K
			    returnCode	= KeyEvent.KEYCODE_K;
			break;
			case 76://L
			    returnCode	= KeyEvent.KEYCODE_L;
			break;
			case 77://M
			    returnCode	= KeyEvent.KEYCODE_M;
			break;
			case 78://N
			    returnCode	= KeyEvent.KEYCODE_N;
			break;
			case 79://O
			    returnCode	= KeyEvent.KEYCODE_O;
			break;
			case 80://P
			    returnCode	= KeyEvent.KEYCODE_P;
			break;
			case 81://Q
			    returnCode	= KeyEvent.KEYCODE_Q;
			break;
			case 82://R
			    returnCode	= KeyEvent.KEYCODE_R;
			break;
			case 83://S
			    returnCode	= KeyEvent.KEYCODE_S;
			break;
			case 84://T
			    returnCode	= KeyEvent.KEYCODE_T;
			break;
			case 85://U
			    returnCode	= KeyEvent.KEYCODE_U;
			break;
			case 86://V
			    returnCode	= KeyEvent.KEYCODE_V;
			break;
			case 87://W
			    returnCode	= KeyEvent.KEYCODE_W;
			break;
			case 88://X
			    returnCode	= KeyEvent.KEYCODE_X;
			break;
			case 89://Y
			    returnCode	= KeyEvent.KEYCODE_Y;
			break;
			case 90://Z
			    returnCode	= KeyEvent.KEYCODE_Z;
			break;
			}
		}else
		{
			
			switch(dInputKeyCode){
			case 97://a
			    returnCode	= KeyEvent.KEYCODE_A;
			break;
			case 98://b
			    returnCode	= KeyEvent.KEYCODE_B;
			break;
			case 99://c
			    returnCode	= KeyEvent.KEYCODE_C;
			break;
			case 100://d
			    returnCode	= KeyEvent.KEYCODE_D;
			break;
			case 101://e
			    returnCode	= KeyEvent.KEYCODE_E;
			break;
			case 102://f
			    returnCode	= KeyEvent.KEYCODE_F;
			break;
			case 103://g
			    returnCode	= KeyEvent.KEYCODE_G;
			break;
			case 104://h
			    returnCode	= KeyEvent.KEYCODE_H;
			break;
			case 105://i
			    returnCode	= KeyEvent.KEYCODE_I;
			break;
			case 106://j
			    returnCode	= KeyEvent.KEYCODE_J;
			break;
			case 107://k
			    returnCode	= KeyEvent.KEYCODE_K;
			break;
			case 108://l
			    returnCode	= KeyEvent.KEYCODE_L;
			break;
			case 109://m
			    returnCode	= KeyEvent.KEYCODE_M;
			break;
			case 110://n
			    returnCode	= KeyEvent.KEYCODE_N;
			break;
			case 111://o
			    returnCode	= KeyEvent.KEYCODE_O;
			break;
			case 112://p
			    returnCode	= KeyEvent.KEYCODE_P;
			break;
			case 113://q
			    returnCode	= KeyEvent.KEYCODE_Q;
			break;
			case 114://r
			    returnCode	= KeyEvent.KEYCODE_R;
			break;
			case 115://s
			    returnCode	= KeyEvent.KEYCODE_S;
			break;
			case 116://t
			    returnCode	= KeyEvent.KEYCODE_T;
			break;
			case 117://u
			    returnCode	= KeyEvent.KEYCODE_U;
			break;
			case 118://v
			    returnCode	= KeyEvent.KEYCODE_V;
			break;
			case 119://w
			    returnCode	= KeyEvent.KEYCODE_W;
			break;
			case 120://x
			    returnCode	= KeyEvent.KEYCODE_X;
			break;
			case 121://y
			    returnCode	= KeyEvent.KEYCODE_Y;
			break;
			case 122://z
			    returnCode	= KeyEvent.KEYCODE_Z;
			break;
			}
		}
		return	returnCode;
	}
	/**
	 * Maps character codes 48–57 to KEYCODE_0 through KEYCODE_9, and any other value to -1.
	 */
	public int getKeyCodeNumber(int dInputKeyCode)
	{
		int returnCode	= -1;
		switch(dInputKeyCode)
		{
			case 48://0
				returnCode	= KeyEvent.KEYCODE_0;
			break;
			case 49://1
				returnCode	= KeyEvent.KEYCODE_1;
			break;
			case 50://2
				returnCode	= KeyEvent.KEYCODE_2;
			break;
			case 51://3
				returnCode	= KeyEvent.KEYCODE_3;
			break;
			case 52://4
				returnCode	= KeyEvent.KEYCODE_4;
			break;
			case 53://5
				returnCode	= KeyEvent.KEYCODE_5;
			break;
			case 54://6
				returnCode	= KeyEvent.KEYCODE_6;
			break;
			case 55://7
				returnCode	= KeyEvent.KEYCODE_7;
			break;
			case 56://8
				returnCode	= KeyEvent.KEYCODE_8;
			break;
			case 57://9
				returnCode	= KeyEvent.KEYCODE_9;
			break;
		}
		return returnCode;
	}
	
	/**
	 * With shifted false it matches symbols typed without Shift. With shifted true it matches the
	 * symbol typed with Shift on the same key, so 64 gives KEYCODE_2 and 95 gives KEYCODE_MINUS.
	 * Any value not in the chosen table gives -1.
	 */
	public int getKeyCodeSign(int charCode, boolean shifted)
	{
	        int returnCode	= -1;
	        
	        if(!shifted)
	        {
	    		switch(charCode){
	    			case 45://- _
	    				returnCode	= KeyEvent.KEYCODE_MINUS;
	    		    break;
	    			case 61://= +
	    				returnCode	= KeyEvent.KEYCODE_EQUALS;
	    		    break;
	    			case 91://[ {
	    				returnCode	= KeyEvent.KEYCODE_LEFT_BRACKET;
	    		    break;
	    			case 93://] }
	    				returnCode	= KeyEvent.KEYCODE_RIGHT_BRACKET;
	    		    break;
	    			case 92://\ |
	    				returnCode	= KeyEvent.KEYCODE_BACKSLASH;
	    		    break;
	    			case 59://; :
	    				returnCode	= KeyEvent.KEYCODE_SEMICOLON;
	    		    break;
	    			case 39://' "
	    				returnCode	= KeyEvent.KEYCODE_APOSTROPHE;
	    		    break;
	    			case 96://` ~
	    				returnCode	= KeyEvent.KEYCODE_GRAVE;
	    		    break;
	    			case 44://, <
	    				returnCode	= KeyEvent.KEYCODE_COMMA;
	    		    break;
	    			case 46://. >
	    				returnCode	= KeyEvent.KEYCODE_PERIOD;
	    		    break;
	    			case 47:/// ?
	    				returnCode	= KeyEvent.KEYCODE_SLASH;
	    		    break;
	    		}
	        }else
	        {
	    		switch(charCode){
	    			case 33://1 - !
	    		    	returnCode = KeyEvent.KEYCODE_1;
	    		    break;
	    			case 64://2 - @
	    		    	returnCode = KeyEvent.KEYCODE_2;
	    		    break;
	    			case 35://3 - #
	    		    	returnCode	= KeyEvent.KEYCODE_3;
	    		    break;
	    			case 36://4 - $
	    		    	returnCode	= KeyEvent.KEYCODE_4;
	    		    break;
	    			case 37://5 - %
	    		    	returnCode	= KeyEvent.KEYCODE_5;
	    		    break;
	    			case 94:// - ^
	    				returnCode	= KeyEvent.KEYCODE_6;
	    		    break;
	    			case 38:// - &
	    				returnCode	= KeyEvent.KEYCODE_7;
	    		    break;
	    			case 42:// - *
	    				returnCode	= KeyEvent.KEYCODE_8;
	    		    break;
	    			case 40:// - (
	    				returnCode	= KeyEvent.KEYCODE_9;
	    		    break;
	    			case 41:// - )
	    				returnCode	= KeyEvent.KEYCODE_0;	
	    		    break;
	    			case 95:// _
	    				returnCode	= KeyEvent.KEYCODE_MINUS;
	    		    break;
	    			case 43:// +
	    				returnCode	= KeyEvent.KEYCODE_EQUALS;
	    		    break;
	    			case 123:// {
	    				returnCode	= KeyEvent.KEYCODE_LEFT_BRACKET;
	    		    break;
	    			case 125:// }
	    				returnCode	= KeyEvent.KEYCODE_RIGHT_BRACKET;
	    		    break;
	    			case 124:// |
	    				returnCode	= KeyEvent.KEYCODE_BACKSLASH;
	    		    break;
	    			case 58://:
	    				returnCode	= KeyEvent.KEYCODE_SEMICOLON;
	    		    break;
	    			case 34://"
	    				returnCode	= KeyEvent.KEYCODE_APOSTROPHE;
	    		    break;
	    			case 126://~
	    				returnCode	= KeyEvent.KEYCODE_GRAVE;
	    		    break;
	    			case 60://<
	    				returnCode	= KeyEvent.KEYCODE_COMMA;
	    		    break;
	    			case 62://>
	    				returnCode	= KeyEvent.KEYCODE_PERIOD;
	    		    break;
	    			case 63://?
	    				returnCode	= KeyEvent.KEYCODE_SLASH;
	    		    break;
	    		}
	        }
	        
	        return returnCode;
	}




}
