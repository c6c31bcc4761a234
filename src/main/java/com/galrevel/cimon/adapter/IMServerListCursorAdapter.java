/*
 * Shows saved server entries from a database cursor as list rows. newView inflates
 * R.layout.listrow against the parent without attaching it. bindView then fills that row from the
 * cursor, which CursorAdapter moves to the row's position before each call. The cursor must
 * provide the columns _id, im_userSubject and im_address.
 */
package com.galrevel.cimon.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galrevel.cimon.R;

public class IMServerListCursorAdapter extends CursorAdapter{

	public IMServerListCursorAdapter(Context context, Cursor cursor) 
	{
		super(context, cursor);
	}
	
	public void bindView(View view, Context context, Cursor cursor) 
	{
		Button   		btnEdit			= (Button)view.findViewById(R.id.btnEdit); 
		TextView 		txtSubject		= (TextView)view.findViewById(R.id.txtSubject); 
		TextView 		txtAddress		= (TextView)view.findViewById(R.id.txtAddress); 
		
		// The record id is stored as the edit button's tag, boxed as a Long, so a click handler
		// can tell which server to edit without going back to the cursor.
		long			serverID		= cursor.getLong(cursor.getColumnIndex("_id"));
		
		String			serverTitle		= cursor.getString(cursor.getColumnIndex("im_userSubject"));
		String			serverAddress	= cursor.getString(cursor.getColumnIndex("im_address"));
		
		btnEdit.setTag(serverID);
		txtSubject.setText(serverTitle);
		txtAddress.setText(serverAddress);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		LayoutInflater inflater = 	LayoutInflater.from(context);
		View 			v 		= 	inflater.inflate(R.layout.listrow, parent, false);
		return v;
	}	
}
