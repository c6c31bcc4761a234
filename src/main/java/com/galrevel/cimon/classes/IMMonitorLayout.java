/*
 * A full-screen touch layer that turns pinches into page zoom steps and taps into page actions
 * through IMPageManager. onTouchEvent handles the second finger itself: it records the finger
 * spacing on pointer-down and move, and scales the page when a finger lifts. All other actions go
 * to a GestureDetector, whose single- and double-tap callbacks pass the touch point on. oldDist
 * and newDist are shared between these calls, with -1 meaning no pinch is in progress.
 */
package com.galrevel.cimon.classes;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.galrevel.cimon.singleton.IMPageManager;

public class IMMonitorLayout extends FrameLayout implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	
	private GestureDetector _detector;
	
	public IMMonitorLayout(Context context) {
		super(context);
		initPoints();
		
		_detector = new GestureDetector(context, this);
		_detector.setOnDoubleTapListener(this);
	}
	
	private void initPoints(){
		oldDist = -1.0f;
		newDist = -1.0f;
	}
	
	/**
	 * Needs at least two pointers, which the callers make sure of with ACTION_POINTER_DOWN or a
	 * pointer-count check.
	 */
	private float spacing(MotionEvent event){
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt( x*x + y*y );
	}
	
	/**
	 * Finger spacing when the second finger went down and at the latest move; -1 means not
	 * recorded.
	 */
	float oldDist;
	float newDist;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		
		switch ( action ){
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			// The scale is applied when a finger lifts or the gesture is cancelled. The step is
			// fixed: 1.2 if the fingers moved apart, otherwise 0.8, however far they moved.
			if( oldDist != -1 && newDist != -1 && event.getPointerCount() > 1 ){
				newDist = spacing( event );
				
				float newScale = ( newDist > oldDist ) ? 1.2f : 0.8f;
				
				//줌처리
				IMPageManager.GetInstance().ScalePage(newScale);				
				Log.i("JYS", String.format("%f", newScale));
			}
			// Resets on every pointer-up or cancel, so each pinch starts from a fresh spacing.
			initPoints();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing( event );
			break;
		case MotionEvent.ACTION_MOVE:
			if( oldDist != -1 && event.getPointerCount() > 1 ){
				newDist = spacing( event );
			}
			break;
		default:
			// Only actions not matched above reach the detector, such as the first finger's down
			// and up.
			_detector.onTouchEvent( event );
			break;
		}
		
		// Returning true keeps this view receiving the rest of each gesture.
		return true;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		Log.i("JYS", "Single Tap");
		Point currentPoint = new Point( (int)event.getX(), (int)event.getY() ); 
		IMPageManager.GetInstance().CheckActionFromPoint(currentPoint, true);
		return true;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent event) {
		Log.i("JYS", "Double Tap");
		Point currentPoint = new Point( (int)event.getX(), (int)event.getY() ); 
		IMPageManager.GetInstance().CheckActionFromPoint(currentPoint, false);
		return true;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return true;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent event) {
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent event) {
	}
}
