/*
 * Bridge object exposed to a WebView's JavaScript. invoke and call run on the bridge thread, so
 * they only turn a function name into a message code and send it to a Handler. The Handler's
 * handleMessage then passes the text to a BrowserHandler on the Handler's own thread.
 * jsCallAndroid instead posts a Runnable that answers the page through androidCallJs.
 */
package com.lanvavio.android.design591.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

public class JavaScriptinterface { 

		
	
	private Context  mContext;
	private WebView  mWebView;
	private BrowserHandler mBrowserHandler;

	public JavaScriptinterface(Context c,WebView w){
		mContext = c;
		mWebView = w;

		mBrowserHandler = new BrowserHandler(c,w);
	}

	/*
	 *  //Android调用js函数：androidCallJs
	 */
	public void androidCallJs(String txt) {
		   // Runs the page's androidCallJs function with txt as its one string argument; this must
		   // be called on the WebView's thread.
		   mWebView.loadUrl("javascript:androidCallJs('" + txt + "')");
	}
    /*
	 * js调用android
	 */
    @JavascriptInterface
    public void jsCallAndroid(final String txt) {
    	
       final String returnstr = "####";
       // the bridge calls in on its own thread; the WebView and the toast take the main thread
       handler.post(new Runnable() {
           @Override
           public void run() {
               androidCallJs(returnstr);
               Toast.makeText(mContext, txt, Toast.LENGTH_SHORT).show();
           }
       });
        
    }
    
	
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread decides where BrowserHandler runs.
     */
    protected Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			String txt;
			txt = (String)msg.obj;
			// Only codes 10 to 12 reach BrowserHandler; any other code falls through the switch
			// with no effect.
			switch (msg.what) {	
			case 10:
				mBrowserHandler.doMsgExit(txt);
		
				
				break;
			case 11:
				mBrowserHandler.doUserLogin(txt);
				break;
			case 12:
				mBrowserHandler.doUserLogout(txt);
				break;			
			}
		}
    };
    
	/*
	 * 接收js訊息
	 * fun=ftn name 、txt=data string
	 */
    @JavascriptInterface
    public void invoke(String fun, String txt) {
    	Message msg = handler.obtainMessage();
		msg.obj      = txt;
    	// A name that matches none of these leaves what at 0, which handleMessage ignores.
    	if (fun.equals("doMsgExit")) {
 		   msg.what = 10;
 	    } else if (fun.equals("doUserLogin")) {
 	       msg.what = 11;
 	    } else if (fun.equals("doUserLogout")) {
 	       msg.what = 12;
 	    } else if (fun.equals("doHouseDetail")) {
 	       msg.what = 13;
 	    } else if (fun.equals("doRecommendList")) {
	       msg.what = 14;
 	    }
    	handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void call(String fun) {
    	Message msg = handler.obtainMessage();
		msg.obj = fun;
    	// Sends code 20 or 21, or 0 for any other name, with the function name as the payload.
    	if (fun.equals("hideActionBar")) {
 	       msg.what = 20;
 	    } else if (fun.equals("hideToolBar")) {
   	       msg.what = 21;
   	    }
     	 handler.sendMessage(msg);
     } 
     
     
    
}
