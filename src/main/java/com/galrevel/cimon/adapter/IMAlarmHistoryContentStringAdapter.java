/*
 * Binds a vector of IMAlarmInfo records to the rows of an alarm history list. getView reuses the
 * recycled row or inflates the layout id given to the constructor. searchRow then fills that row's
 * icon and text views from the item at the given position. The adapter keeps its own reference to
 * the vector it passes to ArrayAdapter, so searchRow reads items straight from it by index.
 */
package com.galrevel.cimon.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevel.cimon.R;
import com.galrevel.cimon.classes.IMAlarmInfo;

import java.util.Vector;

public class IMAlarmHistoryContentStringAdapter extends ArrayAdapter<IMAlarmInfo>{
	private Vector<IMAlarmInfo> 		items;
	private Activity							activity;
	private int							textViewResourceId;
	
	public IMAlarmHistoryContentStringAdapter(Context context, int textViewResourceId, Vector<IMAlarmInfo> items, Activity activity)
	{
		super(context, textViewResourceId, items);
		this.items = items;
		this.activity = activity;
		this.textViewResourceId = textViewResourceId;
	}
	
	public View getView(int position,View convertView, ViewGroup parent)
	{
		View view = convertView;
		
		// A row is inflated only when the list has none to recycle, so later calls get back rows
		// that were filled for other items.
		if(view == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(textViewResourceId, null);
		}
		
		return searchRow(position, view);
	}
	
	/**
	 * Every text view is overwritten on each call because a recycled row still shows the previous
	 * item's values. A null item leaves the row exactly as it was recycled.
	 */
	public View searchRow(int position, View view)
	{
		IMAlarmInfo item = items.get(position);
		
		if(item != null)
		{
			ImageView	imgInfo	= (ImageView) view.findViewById(R.id.imgAlarm);
			TextView 	txtMsg 	= (TextView) view.findViewById(R.id.txtAlarmMsg);
			TextView 	lblTime 	= (TextView) view.findViewById(R.id.lblAlarmTime);
			TextView    txtTime 	= (TextView) view.findViewById(R.id.txtAlarmTime);
			TextView    txtTN	= (TextView) view.findViewById(R.id.txtAlarmTagName);
			TextView    txtTV	= (TextView) view.findViewById(R.id.txtAlarmTagValue);
			
			String strTagName	= item.GetTagName();
			String strValue		= item.GetTagValue();
			String strMsg			= item.GetMessage();
			// These three hold the alarm's hour, minute and second, so for 9, 5 and 3 the format
			// below gives "09:05:03".
			int 	year			= item.GetHour();
			int 	month			= item.GetMinute();
			int 	day			= item.GetSecond();
			int   nStatus		= item.GetStatues();
			
			String strTime		= String.format("%02d:%02d:%02d", year, month, day);
			
			txtMsg.setText(strMsg);
			txtMsg.setTextColor(Color.BLACK);
			txtTime.setText(strTime);
			txtTime.setTextColor(Color.BLACK);
			txtTN.setText(strTagName);
			txtTN.setTextColor(Color.BLACK);
			txtTV.setText(strValue);
			txtTV.setTextColor(Color.BLACK);
			
			// Status 1 shows the alarm_gen icon with the alarm_on label. Any other value,
			// including the unset default 0, shows alarm_rel with alarm_off.
			if(nStatus == 1)	
			{
				imgInfo.setImageResource(R.drawable.alarm_gen);
				lblTime.setText(R.string.alarm_on);
			}
			else						
			{
				imgInfo.setImageResource(R.drawable.alarm_rel);
				lblTime.setText(R.string.alarm_off);
			}
		}
		
		return 	view;
	}
}
