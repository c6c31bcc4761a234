/*
 * A layout that hosts the view for one drawn object and can make it blink. AddObject links the
 * object to this layer and builds the IMObjectView. TagNotification asks that view to redraw from
 * any thread through postInvalidate. StartBlinkAnimation runs or stops an endless fade from opaque
 * to clear.
 */
package com.galrevel.cimon.classes;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.galrevel.cimon.classes.objs.IMObjBase;

public class IMObjectLayer extends LinearLayout
{
	private Context _context;

	private IMObjectView _objView;
	private IMObjBase _objBase;

	private Animation _aniBlink;
	
	public IMObjectLayer(Context context)
	{
		super(context);
	
		_context = context;

		_objBase = null;
		_objView = null;

		_aniBlink = null;
	}

	/**
	 * Each call adds another IMObjectView and repoints both fields at the newest object.
	 */
	public void AddObject(IMObjBase pObjBase)
	{
		_objBase = pObjBase; 
		_objBase.SetOwnLayer(this);

		_objView = new IMObjectView(_context, this);
		
		addView(_objView);
	}
	
	public IMObjectView GetObjectView() { return _objView; }
	public IMObjBase GetObjectBase() { return _objBase; }

	public void TagNotification()
	{
		if(_objView != null)
			_objView.postInvalidate();		
	}

	public void StartBlinkAnimation(Boolean bEnable, int nMilliPeriod)
	{
		if(bEnable)
		{
			if(_aniBlink == null)
			{
				_aniBlink = new AlphaAnimation(1, 0);				
				_aniBlink.setInterpolator(new AccelerateInterpolator());
				_aniBlink.setRepeatCount(Animation.INFINITE);
				_aniBlink.setRepeatMode(Animation.RESTART);
			}
			
			// The period is taken in tenths of a second: 5 gives a 500 ms fade. An animation
			// already running only has its duration changed.
			_aniBlink.setDuration(nMilliPeriod * 100);
			
			if(_aniBlink.hasStarted()==false)
				startAnimation(_aniBlink);
		}
		else
		{
			// Dropping the animation after cancelling means the next enable builds a new one,
			// which has not started.
			if(_aniBlink != null && _aniBlink.hasStarted())
			{
				_aniBlink.cancel();
				clearAnimation();
				_aniBlink = null;
			}
		}
	}
}
