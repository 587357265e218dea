/*
 * Hosts a PhoneGap web page in a DroidGap activity under a native bar of five buttons, keeping
 * each button's "on"/"off" skin in step with the page in both directions. A native click resets
 * all skins, lights the clicked one and fires a jQuery event on the page's body through a
 * javascript: URL. The page can call the ButtonManager bridge to reset or light buttons, which
 * reaches the views through runOnUiThread or the handler. The activity also reports rotation to
 * the page and finishes itself whenever it is paused.
 */
package couk.mmtdigital.studentplanner;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.phonegap.DroidGap;

public class StudentPlanner extends DroidGap implements View.OnClickListener {
    private Button b1,b2,b3,b4,b5;
    private BtnManager bm;
    private Handler handler;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Final so the anonymous WebViewClient can reach it; the button bar stays in its layout
        // state until the page has finished loading.
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
        
        appView.setWebViewClient(new WebViewClient(){
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		
        		layout.setVisibility(android.view.View.VISIBLE);
        	}
        });

        b1 = (Button) findViewById(R.id.btn1);
        b1.setOnClickListener(this);
        
        b2 = (Button) findViewById(R.id.btn2);
        b2.setOnClickListener(this);
        
        b3 = (Button) findViewById(R.id.btn3);
        b3.setOnClickListener(this);
        
        b4 = (Button) findViewById(R.id.btn4);
        b4.setOnClickListener(this);
        
        b5 = (Button) findViewById(R.id.btn5);
        b5.setOnClickListener(this);
        
        // The default constructor binds this Handler to the thread running onCreate (the UI
        // thread), so setBtn calls from the bridge thread change views there.
        handler = new Handler(){
        	public void handleMessage(Message msg){
        		Log.d("DroidGap", "msg recieved");
        		Bundle data = msg.getData();
        		int btn = data.getInt("btn");
        		// Values other than 1 to 5 match no case and change nothing.
        		switch(btn) {
        			case 1:
        				b1.setBackgroundDrawable(getResources().getDrawable(R.drawable.setup_skin_on));
        				break;
        			case 2:
        				Log.d("DroidGap", "btn change");
        				b2.setBackgroundDrawable(getResources().getDrawable(R.drawable.mybudget_skin_on));
        				Log.d("DroidGap", "btn changed");
        				break;
        			case 3:
        				b3.setBackgroundDrawable(getResources().getDrawable(R.drawable.manager_skin_on));
        				break;
        			case 4:
        				b4.setBackgroundDrawable(getResources().getDrawable(R.drawable.tips_skin_on));
        				break;
        			case 5:
        				b5.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_skin_on));
        				break;
        		}
        	}
        };
        
        bm = new BtnManager();
        
        // Every public @JavascriptInterface method of bm becomes callable from page script as
        // ButtonManager.
        appView.addJavascriptInterface(bm, "ButtonManager");
        
        super.loadUrl("file:///android_asset/www/index.html");
    }
    
    private class BtnManager {
    	//this method resets all the buttons to 'off' state, on the UI thread (the page calls it from the bridge's)
    	@JavascriptInterface
    	public void resetBtns(){
    		runOnUiThread(new Runnable(){ public void run(){
    		b1.setBackgroundDrawable(getResources().getDrawable(R.drawable.setup_skin));
        	b2.setBackgroundDrawable(getResources().getDrawable(R.drawable.mybudget_skin));
    		b3.setBackgroundDrawable(getResources().getDrawable(R.drawable.manager_skin));
        	b4.setBackgroundDrawable(getResources().getDrawable(R.drawable.tips_skin));
        	b5.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_skin));
    		}});
    	}
    	
    	//this method asks the handler to turn button 1 to 5 'on'
    	@JavascriptInterface
    	public void setBtn(int btn){
    		// The Bundle from getData is filled in place; handleMessage reads the same "btn" key.
    		Message msg = handler.obtainMessage();
    		msg.getData().putInt("btn", btn);
    		handler.sendMessage(msg);
    	}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
    	Log.d("DroidGap", newConfig.toString());
    	// Sends the Configuration orientation constant as the event argument, e.g. landscape (2)
    	// yields "javascript:$('body').trigger('isRotating', 2);".
    	super.loadUrl("javascript:$('body').trigger('isRotating', " + newConfig.orientation + ");");
    }

	/**
	 * Runs on the UI thread, so resetBtns's runOnUiThread executes at once, clearing all skins
	 * before the clicked button is lit below.
	 */
	public void onClick(View v) {
		bm.resetBtns();
		switch(v.getId()) {
			case R.id.btn1: 
				super.loadUrl("javascript:$('body').trigger('goToSetup');");
				b1.setBackgroundDrawable(getResources().getDrawable(R.drawable.setup_skin_on));
				break;
			case R.id.btn2: 
				super.loadUrl("javascript:$('body').trigger('goToMyBudget');");
				b2.setBackgroundDrawable(getResources().getDrawable(R.drawable.mybudget_skin_on));
				break;
			case R.id.btn3: 
				super.loadUrl("javascript:$('body').trigger('goToManager');");
				b3.setBackgroundDrawable(getResources().getDrawable(R.drawable.manager_skin_on));
				break;
			case R.id.btn4: 
				super.loadUrl("javascript:$('body').trigger('goToTips');");
				b4.setBackgroundDrawable(getResources().getDrawable(R.drawable.tips_skin_on));
				break;
			case R.id.btn5: 
				super.loadUrl("javascript:$('body').trigger('goToMore');");
				b5.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_skin_on));
				break;
		}
	}
	
	
	/**
	 * Returning true consumes every trackball event, so none reach the web view.
	 */
	public boolean onTrackballEvent(MotionEvent event){
	    return true;
	}
	
	public void onPause() {
		super.onPause();
		// Finishing on pause ends the activity whenever it leaves the foreground; onStop's finish
		// repeats this.
		finish();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		finish();
	}
}
