/*
 * Shows the alarm entries held by the IMAlarmHistoryManager singleton in a list, using the
 * alarm_history layout and a per-row content adapter, and keeps the screen on while visible.
 * onCreate wires the three navigation buttons first and then fills the list. When the manager
 * returns no entries, the activity closes itself. Each navigation button opens its screen and
 * finishes this one, so this screen does not stay on the back stack.
 */
package com.galrevel.cimon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.galrevel.cimon.R;
import com.galrevel.cimon.adapter.IMAlarmHistoryContentStringAdapter;
import com.galrevel.cimon.classes.IMAlarmInfo;
import com.galrevel.cimon.singleton.IMAlarmHistoryManager;
import com.galrevel.cimon.singleton.IMAppManager;

import java.util.Vector;

public class IMAlarmHistoryContentActivity extends Activity
{
	/**
	 * Bottom-bar buttons. InitializeView must run before SetListener, which dereferences them.
	 */
	Button btn_config, btn_monitor, btn_trend;

	public void InitializeView()
	{
		btn_config = (Button)findViewById(R.id.configButton_A);
		btn_monitor = (Button)findViewById(R.id.monitorButton_A);
		btn_trend = (Button)findViewById(R.id.trendButton_A);
	}

	public void SetListener()
	{
		btn_config.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 화면을 전환한다.
	    		Intent intent = new Intent(getApplicationContext(), IMConnectionConfigurationActivity.class);
	    		IMAlarmHistoryContentActivity.this.startActivity(intent);
	    		IMAlarmHistoryContentActivity.this.finish();
			}
		});

		btn_monitor.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 화면을 전환한다.
	    		Intent intent = new Intent(getApplicationContext(), IMMonitoringActivity.class);
	    		// Only the monitoring button clears the automatic-executing flag before switching
	    		// screens.
	    		IMAppManager.GetInstance().SetIsAutomaticExecuting(false);
	    		IMAlarmHistoryContentActivity.this.startActivity(intent);
	    		IMAlarmHistoryContentActivity.this.finish();
			}
		});

		btn_trend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 화면을 전환한다.
	    		Intent intent = new Intent(getApplicationContext(), IMTrendActivity.class);
	    		IMAlarmHistoryContentActivity.this.startActivity(intent);
	    		IMAlarmHistoryContentActivity.this.finish();
			}
		});
	}

	private IMAlarmHistoryContentStringAdapter _adapter;
	private ListView _listView;

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_history);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		InitializeView();
		SetListener();

		_listView = (ListView)findViewById(android.R.id.list);

		Vector<IMAlarmInfo> vec = IMAlarmHistoryManager.GetInstance().GetAlarmInfoList();

		// A null or empty list finishes the activity instead of showing an empty screen, and the
		// adapter stays null in that case.
		if((vec != null) && (vec.size() > 0))
		{
			// The adapter receives the shared vector from the manager along with this activity.
			_adapter = new IMAlarmHistoryContentStringAdapter(getApplicationContext(), R.layout.alarm_listrow_content, vec, this);
	    	_listView.setAdapter(_adapter);
		}
		else
		{
			finish();
		}
	}
}
