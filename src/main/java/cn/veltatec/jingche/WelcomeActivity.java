/*
 * Splash screen that shows the welcome layout and, after two seconds, opens MainTabActivity and
 * finishes itself. When a network is available, a background thread meanwhile fetches the ad
 * settings as JSON, and parseAdsStr pulls out "net". The handler then writes that value into the
 * "ads" preferences that the other screens' initAd reads. The two-second switch does not wait for
 * the fetch.
 */
package cn.veltatec.jingche;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.example.http.HttpTool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

	public HashMap<String, String> map;
	public SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome);
		sp = WelcomeActivity.this.getSharedPreferences("ads",
				Activity.MODE_PRIVATE);
		if (CheckNetwork()) {
			new Thread() {
				public void run() {
					String ads = HttpTool.accessData("http://www.walls.example:8080/walltone/getAds?aId=guanggao");
					// Only a non-null, non-empty response is parsed and reported; otherwise the
					// stored value is left untouched.
					if (!"".equals(ads) && ads != null) {
						map = parseAdsStr(ads);

						handler.sendEmptyMessage(0);

					}
				}
			}.start();
		}

		// Scheduled unconditionally, so the main screen opens even with no network or a slow
		// fetch.
		new Handler().postDelayed(new OpenMainTab(), 2000);

	}

	/**
	 * The map is created before parsing, so malformed JSON or a missing "net" key gives an empty
	 * map, and the handler then stores null.
	 */
	private HashMap<String, String> parseAdsStr(String ads) {
		HashMap<String, String> map = null;
		try {

			map = new HashMap<String, String>();

			JSONObject jsonObject = new JSONObject(ads);
			String net = jsonObject.getString("net");

			map.put("net", net);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Runs on the main thread; commit writes the preference synchronously before returning.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				String net = map.get("net");
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("net", net);
				editor.commit();
				break;
			default:
				break;
			}
		}
	};

	class OpenMainTab implements Runnable {

		public void run() {
			Intent intent = new Intent(WelcomeActivity.this,
					MainTabActivity.class);
			startActivityForResult(intent, 0);
			// The splash finishes right after the launch, so back from the main screen does not
			// return to it.
			WelcomeActivity.this.finish();
		}
	}

	// 检测网络
	private boolean CheckNetwork() {
		boolean flag = false;
		ConnectivityManager connManager = (ConnectivityManager) 
				getSystemService(CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null)
		{
		
			flag = connManager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}
}
