/*
 * Builds the app's full-screen, title-less home screen with two tabs: tab "0" opens LocalActivity
 * and tab "1" opens CategoryListActivity, each with a label and icon from resources. It starts on
 * the first tab, then resizes every tab indicator and makes each title white at size 15.
 */
package cn.veltatec.jingche;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity{
	
	AlertDialog dialog;
	public Resources res;  
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState); 
		// Must run before any content is added to the window, which is why it precedes the inflate
		// below.
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		res = getResources(); 
		final TabHost tabHost=getTabHost();
		LayoutInflater.from(this).inflate(R.layout.second, tabHost.getTabContentView(), true );

		Intent localIntent=new Intent();
		localIntent.setClass(this, LocalActivity.class);
		tabHost.addTab(tabHost.newTabSpec("0") 
		.setIndicator(res.getString(R.string.local),
				getResources().getDrawable(R.drawable.local))
				.setContent(localIntent));

		Intent categoryIntent=new Intent();
		categoryIntent.setClass(this,CategoryListActivity.class);
		tabHost.addTab(tabHost.newTabSpec("1") 
		.setIndicator(res.getString(R.string.wallpaper),
				getResources().getDrawable(R.drawable.more_wp))
				.setContent(categoryIntent));

		tabHost.setCurrentTab(0);
		TabWidget tabWidget = tabHost.getTabWidget();
		for(int i = 0; i < tabWidget.getChildCount(); i++){ 
		// Sizes are raw pixels, fixed at 80 high by 90 wide whatever the screen density.
		tabWidget.getChildAt(i).getLayoutParams().height = 80;
		tabWidget.getChildAt(i).getLayoutParams().width = 90;
		TextView tv = (TextView)tabWidget.getChildAt(i).findViewById(android.R.id.title); 
		tv.setTextSize(15);
		tv.setTextColor(this.getResources().getColorStateList(android.R.color.white)); 
		} 
	}	
}
