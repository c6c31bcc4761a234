/*
 * Defines the schema of the settings database and moves its rows forward when the schema version
 * grows. onCreate builds the NetConf table, and onUpgrade copies rows out of the old table, drops
 * it, rebuilds it through onCreate, then writes the copies back. If no rows were copied, two
 * default rows are seeded instead. IMDBHandler uses the table and key names declared here.
 */
package com.galrevel.cimon.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class IMDBHelper extends SQLiteOpenHelper
{
	static final String	DB_NAME			= "cimon.db";
	/**
	 * Raising this number makes the open-helper call onUpgrade on existing installs, with the old
	 * number as oldVersion.
	 */
	static final int	DB_VERSION		= 3;
	
	static final String TABLE_NETCONF	= "NetConf";
	static final String KEY_ROWID		= "_id";

	public IMDBHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Columns without a value on insert take these defaults, for example im_taglist 0 and
		// im_period 1; im_start has no default.
		String Query = "CREATE TABLE " + TABLE_NETCONF +
				" (" + KEY_ROWID	+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"im_userSubject VARCHAR, " +
				"im_name VARCHAR DEFAULT NONETITLE, " +
				"im_address VARCHAR, " +
				"im_taglist BOOL DEFAULT 0, " +
				"im_port INTEGER DEFAULT 0, " +
				"im_period INTEGER DEFAULT 1, " +
				"im_id VARCHAR, " +
				"im_password VARCHAR, " +
				"im_start BOOL" +
				");";
	 
		db.execSQL(Query);
	}

	/**
	 * Every row is read into memory before the drop, since the table is rebuilt from scratch. An
	 * empty table, or an oldVersion other than 1 or 2, leaves the list empty, and the seeded
	 * defaults are written instead.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		ContentValues insertValues;
		Boolean isFindOldVersion = false;

		//커서얻기.
		Cursor cursor = db.rawQuery("Select * From " + IMDBHelper.TABLE_NETCONF, null);
		Vector<ContentValues> vecValues = new Vector<ContentValues>();

		if(cursor != null && cursor.getCount() > 0)
		{
			switch(oldVersion)
			{
				// Version 1 rows have no im_taglist column, so it is left out and the rebuilt rows
				// get its default of 0.
				case 1:
				{

					while(cursor.moveToNext())
					{
						//새로운 데이터로 적용
						insertValues = new ContentValues();

						insertValues.put("im_userSubject", cursor.getString(cursor.getColumnIndex("im_userSubject")));
						insertValues.put("im_name",		cursor.getString(cursor.getColumnIndex("im_name")));
						insertValues.put("im_address",	cursor.getString(cursor.getColumnIndex("im_address")));

						insertValues.put("im_port",		cursor.getInt(cursor.getColumnIndex("im_port")));
						insertValues.put("im_period",	cursor.getInt(cursor.getColumnIndex("im_period")));
						insertValues.put("im_id",		cursor.getString(cursor.getColumnIndex("im_id")));
						insertValues.put("im_password",	cursor.getString(cursor.getColumnIndex("im_password")));
						insertValues.put("im_start",	cursor.getString(cursor.getColumnIndex("im_start")));

						vecValues.add(insertValues);
					}

					isFindOldVersion = true;
					break;
				}
				// Version 2 rows are copied with im_taglist included, so the tag-list setting
				// survives the upgrade.
				case 2:
				{
					while(cursor.moveToNext())
					{
						//새로운 데이터로 적용
						insertValues = new ContentValues();

						insertValues.put("im_userSubject", cursor.getString(cursor.getColumnIndex("im_userSubject")));
						insertValues.put("im_name",		cursor.getString(cursor.getColumnIndex("im_name")));
						insertValues.put("im_address",	cursor.getString(cursor.getColumnIndex("im_address")));
						insertValues.put("im_taglist",	cursor.getString(cursor.getColumnIndex("im_taglist")));

						insertValues.put("im_port",		cursor.getInt(cursor.getColumnIndex("im_port")));
						insertValues.put("im_period",	cursor.getInt(cursor.getColumnIndex("im_period")));
						insertValues.put("im_id",		cursor.getString(cursor.getColumnIndex("im_id")));
						insertValues.put("im_password",	cursor.getString(cursor.getColumnIndex("im_password")));
						insertValues.put("im_start",	cursor.getString(cursor.getColumnIndex("im_start")));
						
						vecValues.add(insertValues);						
					}

					isFindOldVersion = true;
			
					break;
				}
			}
		}

		// The cursor has to be closed before the drop because it still reads from the old table.
		if(cursor != null && !cursor.isClosed())
			cursor.close();

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NETCONF);
		onCreate(db);

		if(!isFindOldVersion)
		{
			db.execSQL("Insert Into " + TABLE_NETCONF + "(im_userSubject" + ", " + "im_address" + ", " + "im_id" + ") " + "Values" + "('demo', 'mobile.scada-demo.example', 'guest')");
			db.execSQL("Insert Into " + TABLE_NETCONF + "(im_address" + ") " + "Values" + "('100.100.100.10')");
		}
		else
		{
			// The copies carry no _id, so SQLite gives them new ids. An id stored elsewhere may
			// then no longer match its old row.
			for(ContentValues cv : vecValues)
				db.insert(IMDBHelper.TABLE_NETCONF, null, cv);
			
		}
	}
}
