/*
 * Shows each running process's share of CPU time, refreshed by a timer while the activity is
 * visible. onStart schedules update() on a Timer thread at the "Interval" preference, and onStop
 * cancels it. Each tick lists the numeric /proc entries and diffs every process's cumulative user
 * and kernel time against the reading kept in topList. It keeps only processes that used time,
 * sorts them busiest first and posts a copy, with the total CPU delta, to the main thread. The
 * adapter divides each process's delta by that total to show a percentage per row.
 */
package com.cyvirix.androidcpuwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TopActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "TopActivity";
	private static final String TAG_BACK = "back";
	private static final String TAG_SETTINGS = "settings";
	/**
	 * Last cumulative reading per process id. A process seen for the first time has no earlier
	 * reading, so it produces a row only from the next tick on; on the very first tick the list
	 * stays empty.
	 */
	private Map<String, TopInfo> topList = new HashMap<String, TopInfo>();
	/**
	 * Rebuilt on every tick; a copy is handed to the adapter as its item list.
	 */
	ArrayList<TopInfo> arr = new ArrayList<TopInfo>();
	private SharedPreferences prefs;
	private TopListAdapter listAdapter;
	private Timer timer;
	private ListView listView;
	/**
	 * Cumulative total CPU time at the previous tick; total is the difference, the denominator for
	 * every row's percentage.
	 */
	private int prevTotal = 0;
	private int total = 0;
	/**
	 * Created while the activity is constructed, so posted runnables run on the main thread.
	 */
	private Handler handler = new Handler();
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_layout);

		// Same preference file and "Interval" key as WidgetUpdateService, so both refresh at one
		// rate.
		prefs = getSharedPreferences("AndroidCPUWidget", MODE_PRIVATE);
		listAdapter = new TopListAdapter(this, 0);
		listView = (ListView) findViewById(R.id.top);
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		listView.setAdapter(listAdapter);
		// The loading view shows whenever the adapter count is zero, which includes the whole
		// first interval.
		listView.setEmptyView(findViewById(R.id.loading));
		
		Button back = (Button) findViewById(R.id.back);
		// onClick tells the two buttons apart by these tags rather than by view id.
		back.setTag(TAG_BACK);
		back.setOnClickListener(this);
		
		Button settings = (Button) findViewById(R.id.settings);
		settings.setTag(TAG_SETTINGS);
		settings.setOnClickListener(this);
		
		adView = (AdView) findViewById(R.id.ad);
		requestNewBanner();
	}
	
	private void requestNewBanner() {
		Log.d(TAG, "requestNewBanner");
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("FF80F6DE1601DBDDD687EDE2ED3CAE2D")
			.build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
		
		// A new Timer each start, because a cancelled Timer cannot schedule again.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				update();
			}
		};
		// Zero delay, so the first reading is taken at once and rows can appear after one
		// interval.
		timer.schedule(task, 0, prefs.getInt("Interval", 5000));
		Log.d(TAG, "timer scheduled");
		
		Tracker tracker = ((CPUWidgetApplication)getApplication()).getTracker(CPUWidgetApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(getClass().getName());
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		// topList and prevTotal survive the stop, so the first tick after a restart diffs against
		// readings taken before it.
		timer.cancel();
		Log.d(TAG, "timer cancelled");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Keeps its own item list and total, swapped whole on the main thread. getCount and getItem
	 * read that list, so the superclass's list and the resource id 0 go unused.
	 */
	private class TopListAdapter extends ArrayAdapter<TopInfo> {
		
		private List<TopInfo> items = new ArrayList<TopInfo>();
		private int total;

		public TopListAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public TopInfo getItem(int position) {
			// A position past the end gives null instead of an exception; getView then logs and
			// returns an empty row.
			return position > items.size() - 1 ? null : items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Activity activity = (Activity) getContext();
			View view = activity.getLayoutInflater().inflate(R.layout.top_item, null);
			TopInfo item = getItem(position);
			if (item == null) {
				Log.w(TAG, "item is null at position " + position);
			}
			else {
				TextView details = (TextView) view.findViewById(R.id.details);
				details.setText(item.getId() + " " + item.getComm());
				// With no positive total the row shows 100 %. Otherwise, for example, a delta of
				// 25 against a total of 200 gives 12.50 %. The result is clamped to 0–100.
				double percent = 100.0;
				if (total > 0) {
					percent = 1.0 * item.getTotalTime() / total * 100.0;
				}
				if (percent < 0) {
					percent = 0;
				}
				if (percent > 100.0) {
					percent = 100.0;
				}
				TextView usage = (TextView) view.findViewById(R.id.usage);
				usage.setText(new DecimalFormat("0.00").format(percent) + " %");
				// Even rows are grey. Each row is freshly inflated, so odd rows never keep a grey
				// background from an earlier row.
				if (position % 2 == 0) {
					view.setBackgroundColor(Color.rgb(192, 192, 192));
				}
			}
			return view;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (TAG_BACK.equals(v.getTag())) {
			finish();
		}
		if (TAG_SETTINGS.equals(v.getTag())) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		}
	}
	
	private void update() {
		File proc = new File("/proc");
		// numeric entries in /proc are process ids
		String [] ids = proc.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				boolean matches = false;
				try {
					Integer.valueOf(filename);
					matches = true;
				}
				catch (Exception ignore) {
					// ignore
				}
				return matches;
			}
		});
		// Runs on the timer thread; only copies of arr ever reach the adapter.
		arr.clear();
		for (String id : ids) {
			// A null reading is skipped without touching topList.
			TopInfo curr = SystemUtilService.getService().getCPUTimeSpentForProcess(id);
			if (curr != null) {
				TopInfo prev = topList.put(id, curr);
				if (prev != null) {
					TopInfo info = new TopInfo(id);
					info.setComm(curr.getComm());
					// Per-tick deltas: previous user 100 and kernel 40, current 130 and 45, give
					// 30 + 5 = 35.
					info.setUser(curr.getUser() - prev.getUser());
					info.setKernel(curr.getKernel() - prev.getKernel());
					// Processes that used no time since the last tick are left out of the list.
					if (info.getTotalTime() > 0) {
						arr.add(info);
					}
				}
			}
		}
		int currTotal = SystemUtilService.getService().getTotalCPUTimeSpent();
		total = currTotal - prevTotal;
		prevTotal = currTotal;
		// Descending by user plus kernel delta, per TopInfo.compareTo.
		Collections.sort(arr);
		// Adapter fields are only touched on the thread that created the handler, not the timer
		// thread, and get this tick's copy, which later ticks leave alone.
		final int tickTotal = total;
		final List<TopInfo> items = new ArrayList<TopInfo>(arr);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listAdapter.total = tickTotal;
				listAdapter.items = items;
				listAdapter.notifyDataSetChanged();
			}
		});
	}

}
