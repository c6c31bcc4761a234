/*
 * Stores and reads saved network connection settings in one SQLite table, turning IMNetConf
 * objects into rows and returning raw cursors for reads. Open builds the IMDBHelper and opens a
 * writable database that every later call reuses, so Close should come last. Update and
 * SelectWhereStartOn together treat im_start as a flag meant for a single row. Reads return
 * cursors the caller must close, or an id of -1 when no row is flagged.
 */
package com.galrevel.cimon.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class IMDBHandler
{
	private SQLiteDatabase db;
	private IMDBHelper helper;

	/**
	 * Opening the writable database here makes a failure to create or upgrade the file surface at
	 * Open rather than on a later query.
	 */
	private IMDBHandler(Context context)
	{
		helper = new IMDBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public static IMDBHandler Open(Context context) throws SQLException
	{
		return new IMDBHandler(context);
	}
	
	/**
	 * Only the helper is closed and dropped; the db field still holds the closed database, so the
	 * handler must not be used again after this.
	 */
	public void Close()
	{
		if(helper != null)
		{
			helper.close();
			helper = null;
		}
	}
	
	/**
	 * im_name is not written, so new rows get the column default. A setting left null in netConf
	 * is still put and is stored as NULL rather than its default. Returns the new _id, or -1 if
	 * the insert fails.
	 */
	public long Insert(IMNetConf netConf)
	{	
		ContentValues values = new ContentValues();		
		values.put("im_userSubject", netConf.getUserSubject());
		values.put("im_address",	netConf.getAddress());
		values.put("im_port",		netConf.getPort());
		values.put("im_period",		netConf.getPeriod());
		values.put("im_id",			netConf.getID());
		values.put("im_password",	netConf.getPassword());
		values.put("im_start",		netConf.getStart());
		values.put("im_taglist",	netConf.getUseTagListMode());
		
		return db.insert(IMDBHelper.TABLE_NETCONF, null, values);
	}
	
	public long Update(long id, IMNetConf netConf)
	{			
		// Clearing im_start on every row first means that saving a row with start on leaves it the
		// only flagged row, as long as updates go through here.
		if(netConf.getStart())
		{
			ContentValues TempValues = new ContentValues();					
			TempValues.put("im_start",	false);			
			db.update(IMDBHelper.TABLE_NETCONF, TempValues, "im_start=1", null);
		}
		
		String where = IMDBHelper.KEY_ROWID + "=" + id;
		ContentValues values = new ContentValues();		
		values.put("im_userSubject", netConf.getUserSubject());
		values.put("im_name",		netConf.getProjectName());
		values.put("im_address",	netConf.getAddress());
		values.put("im_port",		netConf.getPort());
		values.put("im_period",		netConf.getPeriod());
		values.put("im_id",			netConf.getID());
		values.put("im_password",	netConf.getPassword());
		values.put("im_taglist",	netConf.getUseTagListMode());
		values.put("im_start",		netConf.getStart());
			
		// Returns the number of rows changed, normally 1, or 0 when no row has this id.
		return db.update(IMDBHelper.TABLE_NETCONF, values, where, null);
	}
	
	public long Delete(long id)
	{
		String where = IMDBHelper.KEY_ROWID + "=" + id;
		return db.delete(IMDBHelper.TABLE_NETCONF, where, null);
	}
	
	/**
	 * The cursor is already on its first row, or past the end when the id does not exist. The
	 * caller owns it and must close it; null means the query failed.
	 */
	public Cursor Select(long id)
	{
		Cursor outCursor = null;
		String query = "Select * From " + IMDBHelper.TABLE_NETCONF + " Where " + IMDBHelper.KEY_ROWID + "=" + id;
		
		try
		{
			outCursor = db.rawQuery(query, null);

			if(outCursor != null && !outCursor.isClosed() )
				outCursor.moveToFirst();

			return outCursor;
		}
		catch(SQLException e)
		{
			if(outCursor != null && !outCursor.isClosed() )
				outCursor.close();
  
			return null;  
		}
	}
	
	public Cursor SelectAll()
	{
		Cursor outCursor = null;
		String query = "Select * From " + IMDBHelper.TABLE_NETCONF;

		try
		{
			outCursor = db.rawQuery(query, null);

			if(outCursor != null && !outCursor.isClosed() )
				outCursor.moveToFirst();

			return outCursor;
		}
		catch(SQLException e)
		{
			if(outCursor != null && !outCursor.isClosed() )
				outCursor.close();
  
			return null;  
		}
	}
	
	/**
	 * Returns the _id of the first row with im_start set to 1, or -1 when there is none or the
	 * query throws. The cursor is closed on both paths.
	 */
	public long SelectWhereStartOn()
	{
		Cursor outCursor = null;
		long startId = -1;
		String query = "Select " + IMDBHelper.KEY_ROWID + " From " + IMDBHelper.TABLE_NETCONF + " Where im_start=1";

		try
		{
			outCursor = db.rawQuery(query, null);
			
			if(outCursor != null && outCursor.getCount() > 0)
			{
				outCursor.moveToFirst();
				startId = outCursor.getLong(0);
			}
			if(outCursor != null)
				outCursor.close();
			
			
		}
		catch(Exception e)
		{
			if(outCursor != null && !outCursor.isClosed() )
				outCursor.close();
		}
		
		return startId;
	}
}
