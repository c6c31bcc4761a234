/*
 * Binds a mixed vector of IMGroup and IMNodeTag objects to the rows of a tag browser list. getView
 * recycles or inflates the row layout, and searchRow decides for each item whether to draw a group
 * row, a move-to-parent row, or a tag row with its name, raw value and description. Tag
 * descriptions come from a separate table keyed by a tag's full name, and the raw value of the
 * matching entry is shown. getItems and getItemDescs return the same vector and table the rows are
 * drawn from, so callers that change them change what later rows show.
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
import com.galrevel.cimon.classes.IMGroup;
import com.galrevel.cimon.classes.nodes.IMNodeTag;

import java.util.Hashtable;
import java.util.Vector;

public class IMDatabaseStringAdapter extends ArrayAdapter<Object>{

	private Vector<Object> 					items;
	private Hashtable<String, IMNodeTag> 	items_desc;
	private Activity							activity;
	private int							textViewResourceId;
	
	/**
	 * Every element of items must be an IMGroup or an IMNodeTag, because anything that is not an
	 * IMGroup is cast to IMNodeTag in searchRow.
	 */
	public IMDatabaseStringAdapter(Context context, int textViewResourceId, Vector<Object> items, Hashtable<String, IMNodeTag> items_desc, Activity activity) 
	{
		super(context, textViewResourceId, items);
		
		this.items					= items;
		this.items_desc			= items_desc;
		this.activity 				= activity;
		this.textViewResourceId 	= textViewResourceId;
	}
	
	public Vector<Object> getItems()
	{
		return items;
	}
	
	public Hashtable<String, IMNodeTag> getItemDescs()
	{
		return items_desc;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(textViewResourceId, null);
		}
		
		return searchRow(position, view);
	}
	
	/**
	 * Each branch sets the visibility of all five text views, because rows are recycled between
	 * group and tag items and would otherwise keep the visibility left by the previous item.
	 */
	public View searchRow(int position, View parentView) 
	{
		ImageView imgRow 		= (ImageView)parentView.findViewById(R.id.imgTagType); 
		TextView lblTagName	= (TextView)parentView.findViewById(R.id.lblTagName); 
		TextView txtTagName	= (TextView)parentView.findViewById(R.id.txtTagName); 
		TextView lblTagValue	= (TextView)parentView.findViewById(R.id.lblTagValue); 
		TextView txtTagValue	= (TextView)parentView.findViewById(R.id.txtTagValue); 
		TextView txtTagDesc	= (TextView)parentView.findViewById(R.id.txtTagDesc); 
		// This stays null unless items_desc has an entry for the tag's full name, and a null value
		// leads to an empty description text.
		String tagDesc			= null;
		Object item 			= items.get(position);
		
		if(item instanceof IMGroup)
		{
			IMGroup item1		= (IMGroup)item;
			
			if(item1 != null)
			{
				// A NORMAL group shows only its name. Any other group type is drawn as a link back
				// to the parent, showing its name, its path and the move_to_parent text.
				if(item1.GetGroupType() == IMGroup.GroupType.NORMAL)
				{
					lblTagName.setVisibility(View.VISIBLE);
					txtTagName.setVisibility(View.INVISIBLE); 
					lblTagValue.setVisibility(View.INVISIBLE);
					txtTagValue.setVisibility(View.INVISIBLE);
					txtTagDesc.setVisibility(View.INVISIBLE);
					
					String GroupName	= item1.GetGroupName();
					lblTagName.setTextColor(Color.LTGRAY);
					lblTagName.setText(GroupName);

					imgRow.setImageResource(R.drawable.group);
				}
				else
				{		
					lblTagName.setVisibility(View.VISIBLE);
					txtTagName.setVisibility(View.INVISIBLE); 
					lblTagValue.setVisibility(View.VISIBLE);
					txtTagValue.setVisibility(View.INVISIBLE); 
					txtTagDesc.setVisibility(View.VISIBLE);
					
					String GroupName		= item1.GetGroupName();
					String GroupPath		= item1.GetGroupPath();
					lblTagName.setTextColor(Color.LTGRAY);
					lblTagName.setText(GroupName);
					lblTagValue.setTextColor(Color.LTGRAY);
					lblTagValue.setText(GroupPath);
					
					txtTagDesc.setText(R.string.move_to_parent);
					imgRow.setImageResource(R.drawable.back);              								
				}
			}
		} 
		else 
		{
			IMNodeTag item2	= (IMNodeTag)item;
			
			if(item2 != null)
			{
				lblTagName.setVisibility(View.VISIBLE);
				txtTagName.setVisibility(View.VISIBLE); 
				lblTagValue.setVisibility(View.VISIBLE);
				txtTagValue.setVisibility(View.VISIBLE);
				txtTagDesc.setVisibility(View.VISIBLE);
				
				String	tagName			= item2.GetTagName();
				String   tagFullName		= item2.GetTagFullName(); 
				String   tagValue			= item2.GetTagRawValue();
				
				// The description is looked up by full name, not by the short name that is
				// displayed, so a tag whose full name has no entry gets an empty description.
				IMNodeTag tmpNode			= items_desc.get(tagFullName);
				if(tmpNode != null) tagDesc = tmpNode.GetTagRawValue();
				lblTagName.setTextColor(Color.YELLOW);
				lblTagName.setText(R.string.tag_name);
				txtTagName.setText(tagName);
				lblTagValue.setTextColor(Color.YELLOW);
				lblTagValue.setText(R.string.tag_value);
				
				// A null value becomes empty text, so a recycled row never keeps the previous
				// tag's value.
				if(tagValue != null)
				{
					txtTagValue.setText(tagValue);
				}
				else
				{
					txtTagValue.setText("");
				}
				
				if(tagDesc != null)
				{
					txtTagDesc.setText(tagDesc);
				}
				else
				{
					txtTagDesc.setText("");
				}
				
				imgRow.setImageResource(R.drawable.tag);
			}
		}              
      
	   return parentView;
	}

}
