/*
 * Runs a payment screen. It reads the order from the launching Intent and lists the payment
 * channels that fit it: server channels that match the order's currency and gross, followed by any
 * sub-SDK channels that want to be shown. A self-pay channel is handed to its sub-SDK's order().
 * Any other channel gets a generated HTML page that auto-posts the order to PAYURL inside a
 * WebView. The WebView client shows a progress dialog while pages load and starts
 * Payelex.beginCheck on reaching a checkout confirmation page. The needCheck flag makes onStop
 * start a check if the user leaves while still on a checkout page.
 */
package com.zalvavex.payment.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavex.payment.android.sub.AbstractSubSDK;
import com.zalvavex.payment.model.Channel;
import com.zalvavex.payment.utils.ClassUtil;
import com.zalvavex.payment.utils.HtmlMaker;
import com.zalvavex.payment.utils.JSmake;
import com.zalvavex.payment.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayelexMobileMall extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The dialog is created before any content so the WebView client can show and hide it and
		// onStop can dismiss it.
		progress = new ProgressDialog(this);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setMessage("Loading...");

		// The no-title feature has to be requested before the first setContentView call below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A missing vamount extra defaults to 1, so it alone never fails the check below.
		vamount = getIntent().getIntExtra("vamount", 1);
		description = getIntent().getStringExtra("description");
		gross = getIntent().getStringExtra("gross");
		currency = getIntent().getStringExtra("currency");
		productId = getIntent().getStringExtra("productId");

		if(Payelex.isTest) {
			targetUrl = PAYURL;
		} else {
			targetUrl = PAYURL;
		}
		
		// If any string extra is null or vamount is zero or negative, no layout is set and only an
		// error is logged; the activity is not finished.
		if(vamount > 0 && description!=null && gross!=null && currency!=null && productId!=null) {
			Payelex.setPhone(this);
			setContentView(ClassUtil.getIDfromR(this, "layout", "elex_pay_listview"));
			TextView des = (TextView)findViewById(ClassUtil.getIDfromR(PayelexMobileMall.this, "id", "payelexDes"));
			if(des!=null)
				des.setText("Description: " + description + "(" + gross + " " + currency + ")");
			
			ListView lv = (ListView)findViewById(ClassUtil.getIDfromR(this, "id", "elex_pay_listview"));
			LinearLayout footView = (LinearLayout)LayoutInflater.from(this).inflate(ClassUtil.getIDfromR(this, "layout", "elex_pay_listview_footer"), null);
			// Passing false makes the footer non-selectable, so onItemClick only ever sees real
			// Channel rows and the cast to Channel holds.
			lv.addFooterView(footView, null, false);
			List<Channel> data = getData();
			lv.setAdapter(new PayAdapter(this, data, lv));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Channel chan = (Channel)parent.getItemAtPosition(position);
					channel = chan.getChannel();
					method = chan.getMethod();
					// Self-pay channels skip the WebView, so needCheck is cleared and the sub-SDK
					// registered under the channel name places the order itself.
					if(chan.isSelfPay()) {
						needCheck = false;
						Payelex.getSubSDK().get(chan.getChannel()).order(PayelexMobileMall.this);
					} else {
						postHtml();
					}
				}
			});

			Button backbtn = (Button)findViewById(ClassUtil.getIDfromR(PayelexMobileMall.this, "id", "elex_pay_backbtn"));
			if(backbtn!=null)
				backbtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		} else {
			Log.e("PaymentMobile", "params error: " + "[" +
					"vamount="+vamount+
					",description="+description+
					",gross="+gross+
					",currency="+currency+
					",productId="+productId+
					"]");
		}
	}
	
	/**
	 * Builds the list in two passes: matching server channels first, then sub-SDK channels. Both
	 * passes drop any name found in Payelex.hiddenChannels.
	 */
	private List<Channel> getData() {
		Map<Integer, Channel> channels = Payelex.getChannels();
		List<Channel> list = new ArrayList<Channel>();
		// The map is read by the integer keys 0 through size()-1, so the list follows key order
		// and any null lookup is skipped.
		for(int i=0; i<channels.size(); i++) {
			if(channels.get(i) != null) {
				// A channel with a null currency or null gross accepts any order. Otherwise its
				// currency must equal the order's currency and its gross must contain the order's
				// gross.
				if ((channels.get(i).getCurrency() == null || channels.get(i).getCurrency().equals(currency))
					&& (channels.get(i).getGross() == null || channels.get(i).getGross().contains(gross))) {
					if(Payelex.hiddenChannels.contains(channels.get(i).getChannel())) {
						L.d("channel hidden:"+channels.get(i).getChannel());
					} else {
						list.add(channels.get(i));
					}
				}
			}
			 
		}
		
		// Sub-SDKs are filtered by their map key and by needShow(), which can depend on attributes
		// set on the SDK beforehand.
		Map<String, AbstractSubSDK> sdks = Payelex.getSubSDK();
		for(String sdkkey : sdks.keySet()) {
			if(Payelex.hiddenChannels.contains(sdkkey)) {
				L.d("channel hidden:"+sdkkey);
			} else {
				if(sdks.get(sdkkey).needShow()) {
					list.add(sdks.get(sdkkey).getChannel());
				}
			}
		}

		return list;
	}
	

	/**
	 * The head defines post(), which builds a hidden form with one textarea per parameter and
	 * submits it. The body calls post() with targetUrl and the order JSON, so the POST fires as
	 * soon as the page loads.
	 */
	private void postHtml() {
		HtmlMaker html = new HtmlMaker("html");
		HtmlMaker head = new HtmlMaker("head");
		JSmake jshead = new JSmake();
		jshead.addJS("function post(URL, PARAMS) {");
		jshead.addJS("var temp = document.createElement(\"form\");");
		jshead.addJS("temp.action = URL;");
		jshead.addJS("temp.method = \"post\";");
		jshead.addJS("temp.style.display = \"none\";");
		jshead.addJS("for (var x in PARAMS) {");
		jshead.addJS("var opt = document.createElement(\"textarea\");");
		jshead.addJS("opt.name = x;");
		jshead.addJS("opt.value = PARAMS[x];");
		jshead.addJS("temp.appendChild(opt);");
		jshead.addJS("}");
		jshead.addJS("document.body.appendChild(temp);");
		jshead.addJS("temp.submit();");
		jshead.addJS("return temp;");
		jshead.addJS("}");
		head.addContent(jshead.toString());
		html.addHtml(head);
		
		JSONObject jdata = new JSONObject();
		// If a put throws, the exception is only printed and the page is still posted with the
		// fields added before the failure.
		try {
			jdata.put("app_id", Payelex.getAppId());
			jdata.put("uid", Payelex.getUid());
			jdata.put("product_id", productId);
			jdata.put("channel", channel);
			jdata.put("payment_method", method);
			jdata.put("mobile", "true");
			jdata.put("vamount", vamount);
			jdata.put("description", description);
			jdata.put("amount", gross);
			jdata.put("currency", currency);
			jdata.put("phone", Payelex.phone);
			jdata.put("country", Payelex.getCountry());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		HtmlMaker body = new HtmlMaker("body");
		JSmake jsbody = new JSmake();
		// The JSON text is inserted directly as a JavaScript object literal for the PARAMS
		// argument.
		jsbody.addJS("post('" + targetUrl + "', " + jdata.toString() + ");");
		body.addContent(jsbody.toString());
		html.addHtml(body);
		setWebview(html.toString());
	}
	
	/**
	 * Replaces the channel list with a full-screen WebView that loads the generated page.
	 */
	private void setWebview(String load) {
		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// JavaScript must be on, or neither the auto-submit script nor the bridges can run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient() {
			
	        @Override
	        public void
	        onPageStarted(WebView view, String url, Bitmap favicon) {
	        	L.d(url);
	        	if (progress != null) {
	        		progress.show();
	        	}
	        	// needCheck is reset on every page start and becomes true only on the two checkout
	        	// hosts, so it reflects the page currently loading.
	        	needCheck = false;
	        	if (url.contains(googlecheckstart) || url.contains(googlesandstart)) {
		        	needCheck = true;
	        	}
	            super.onPageStarted(view, url, favicon);
	        }
	        
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        	L.d(failingUrl);
	        	if (progress != null) {
	        		progress.hide();
	        	}
	        	super.onReceivedError(view, errorCode, description, failingUrl);
	        }
	        
	        @Override
	        public void onPageFinished(final WebView view, String url) {
	        	L.d(url);
	        	if (progress != null) {
	        		progress.hide();
	        	}
	        	// On a confirmation page, the status page is loaded one second later. A 3/30000
	        	// check starts here, and needCheck is cleared so onStop does not start a second
	        	// one.
	        	if (url.contains(googleurl) || url.contains(googleurlonline)) {
	        		view.postDelayed(new Runnable() {
	        			@Override
	        			public void run() {
	        				view.loadUrl(successurl);
	        			}
	        		}, 1000);
	        		needCheck = false;
		        	Payelex.beginCheck(3, 30000);
	        	}
	            super.onPageFinished(view, url);
	        }
		});
		
		webView.loadData(load, "text/html", "utf-8");
		//bridge for javascript callbacks when the payment finishes
		webView.addJavascriptInterface(new AndroidBridge(), "android");
		//mokreditjs
		webView.addJavascriptInterface(new MokreditJS(), "mokredit");
		webView.requestFocus();
		
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		ll.addView(webView);
		setContentView(ll);
	}
	
	/**
	 * The Handler is bound to the thread that constructs the activity. Because JavascriptInterface
	 * methods run on a WebView background thread, the bridge posts its work back through this
	 * Handler.
	 */
	private final Handler handler = new Handler();
	private class AndroidBridge {
		@JavascriptInterface
		public void call(final String arg) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(arg != null) {
						// "callback" starts an immediate check, "back" closes the page, and any
						// other value (or null) is ignored.
						if(arg.equals("callback")) {
							Payelex.beginCheck(3, 0);
						} else if(arg.equals("back")) {
							// back requested from javascript, close the page
							finish();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Exposed to page script as "mokredit". Its close() finishes the activity straight from the
	 * JavaScript thread, without going through the Handler.
	 */
	private class MokreditJS {
		@JavascriptInterface
		public void close() {
			finish();
		}
	}
	
	private ProgressDialog progress = null;
	/**
	 * Set while a checkout page is loading and cleared once a check has been started, so onStop
	 * knows whether to start one.
	 */
	private boolean needCheck = false;
	
	@Override
	protected void onStop() {
		// The dialog is dismissed on stop so its window does not outlive the activity.
		if (progress!=null) {
			progress.dismiss();
		}
		
		if (needCheck) {
			Payelex.beginCheck(1, 0);
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// webView stays null unless postHtml ran, that is, unless a WebView channel was chosen.
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// screenSetting 2 forces portrait and 1 forces landscape; other values leave orientation
		// alone. Orientation is only requested when it differs from the current request.
		if (Payelex.screenSetting == 2 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		if (Payelex.screenSetting == 1 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		L.d("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	

	private static final String PAYURL = "https://pay.vendor.example/payelex/payelex_proxy.php?mod=appspot_proxy&servlet=payelex&host=payelex";
	final Activity context = this;
	/**
	 * The bare host names only mark a checkout page in progress, while the two full confirmation
	 * prefixes below trigger the success redirect and the delayed check.
	 */
	private final String googlecheckstart = "checkout.google.com";
	private final String googlesandstart = "sandbox.google.com";
	private final String googleurl = "https://sandbox.google.com/checkout/confirmation?";
	private final String googleurlonline = "https://checkout.google.com/m/confirmation?";
	private final String successurl = "https://pay.vendor.example/payelex/api/mobile/status.php?status=success&request_only_locale=en";
	
	/**
	 * Filled from the Intent in onCreate and sent unchanged in the posted form.
	 */
	int vamount = 0;
	String description = null;
	String gross = null;
	String currency = null;
	String productId = null;
	
	/**
	 * Set from the tapped Channel just before the order is posted.
	 */
	String channel = null;
	String method = null;
	
	WebView webView = null;
	String targetUrl = null;
}
