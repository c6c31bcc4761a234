/*
 * Renders one HMI object, supplied by the layer that owns this view, onto an Android canvas. Each
 * onDraw runs in two stages. First it walks the object's controls in list order: blink controls
 * tell the layer to start or stop blinking, visible controls may hide the object, size controls
 * shrink the object's drawn size and set an anchor, and color controls pick the object's color
 * from tag comparisons. Then, unless hidden, it works out a drawing offset from the stroke
 * thickness and that anchor and draws the shape by its type code. The second stage reads the size
 * and color that the first stage wrote onto the object, so the two stages must run in this order.
 */
package com.galrevel.cimon.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.galrevel.cimon.activity.IMServerListActivity;
import com.galrevel.cimon.classes.ctls.IMCtlBase;
import com.galrevel.cimon.classes.ctls.IMCtlBlink;
import com.galrevel.cimon.classes.ctls.IMCtlColor;
import com.galrevel.cimon.classes.ctls.IMCtlColorItem;
import com.galrevel.cimon.classes.ctls.IMCtlHSize;
import com.galrevel.cimon.classes.ctls.IMCtlRangeBase;
import com.galrevel.cimon.classes.ctls.IMCtlVSize;
import com.galrevel.cimon.classes.ctls.IMCtlVisible;
import com.galrevel.cimon.classes.nodes.IMNodeArc;
import com.galrevel.cimon.classes.nodes.IMNodeColor;
import com.galrevel.cimon.classes.nodes.IMNodeFile;
import com.galrevel.cimon.classes.nodes.IMNodeFont;
import com.galrevel.cimon.classes.nodes.IMNodePoint;
import com.galrevel.cimon.classes.nodes.IMNodeRound;
import com.galrevel.cimon.classes.nodes.IMNodeSize;
import com.galrevel.cimon.classes.nodes.IMNodeTag;
import com.galrevel.cimon.classes.objs.IMObjArc;
import com.galrevel.cimon.classes.objs.IMObjBase;
import com.galrevel.cimon.classes.objs.IMObjChord;
import com.galrevel.cimon.classes.objs.IMObjCircle;
import com.galrevel.cimon.classes.objs.IMObjFan;
import com.galrevel.cimon.classes.objs.IMObjImage;
import com.galrevel.cimon.classes.objs.IMObjLine;
import com.galrevel.cimon.classes.objs.IMObjMultiLine;
import com.galrevel.cimon.classes.objs.IMObjPolygon;
import com.galrevel.cimon.classes.objs.IMObjRect;
import com.galrevel.cimon.classes.objs.IMObjRoundRect;
import com.galrevel.cimon.classes.objs.IMObjTagText;
import com.galrevel.cimon.classes.objs.IMObjText;
import com.galrevel.cimon.interfaces.IMUsingColorInterface;
import com.galrevel.cimon.interfaces.IMUsingThicknessInterface;
import com.galrevel.cimon.singleton.IMAppManager;
import com.galrevel.cimon.singleton.IMPageManager;
import com.galrevel.cimon.singleton.IMProjectManager;

public class IMObjectView extends View {
	/**
	 * Supplies the object to draw and receives the blink start and stop calls made during onDraw.
	 */
	private IMObjectLayer _ownLayer = null;
	/**
	 * Result of the latest visible-control pass: reset to true at the start of every onDraw, so an
	 * object hidden on one draw shows again once no visible control matches.
	 */
	private Boolean _isShow = true;	
	/**
	 * Shared rectangle reused by the round-rect, oval, arc, chord and fan branches, so no RectF is
	 * allocated on each draw.
	 */
	private RectF _rf = new RectF();	
	
	public IMObjectView(Context context, IMObjectLayer layer) {
		super(context);
		_ownLayer = layer;		
	}
	
	/**
	 * Reports the outcome of the most recent onDraw; before the first draw it is still its initial
	 * true.
	 */
	public Boolean IsShow(){return _isShow;}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// tmpString holds first the horizontal and then the vertical alignment text; tmpBoolean
		// records whether any color item matched during a color-control pass.
		String tmpString = null;
		Boolean tmpBoolean = false;
		_isShow = true;
		
		IMObjBase imObject = _ownLayer.GetObjectBase();
		
		// Controls apply in list order, so a later size control overwrites the anchor and a later
		// color control overrides an earlier one's color.
		int nCtlCnt = imObject.GetCtlCnt();
		
		// Stays -1 unless a size control computes a size; only then does the anchor switch further
		// down shift the drawing origin.
		int nAnchorPoint = -1;
		if(nCtlCnt > 0)
		{		
			for(int i=0;i<nCtlCnt;i++)
			{						
				IMCtlBase imCtlBase = imObject.GetCtlItem(i);
				
				// blink control 처리 
				
				if(imCtlBase instanceof IMCtlBlink)
				{					
					IMCtlBlink imCtlBlink = (IMCtlBlink)imCtlBase;
					IMNodeTag imNodeTag = imCtlBlink.GetConditionTag();
					IMNodeSize imNodeSize = imCtlBlink.GetInterval();
					
					if(imNodeTag != null)
					{						
						String tag = imNodeTag.GetTagFullName();
						String condition = imNodeTag.GetTagValue();
						// Interval used when the blink control has no interval node.
						int nInterval = 10;
						if(imNodeSize != null)
							nInterval = imNodeSize.GetSizeInterval();
						
						if(tag != null && condition != null)
						{
							String value = imNodeTag.GetTagRawValue();
							if(value != null)
							{
								boolean actuationValue;
								try{	
									// A raw value that parses to a nonzero integer counts as on;
									// zero, or text that is not an integer such as "1.5" or "abc",
									// counts as off.
									actuationValue = ((Integer.parseInt(value) == 0) ? false : true);
								}catch(Exception e)
								{
									actuationValue = false;
								}
								
								// A condition of "0" makes the object blink while the tag is off;
								// any other condition text makes it blink while the tag is on.
								// Either start or stop is called on every redraw that has a
								// readable tag value.
								if(condition.equalsIgnoreCase("0"))
								{
									if(actuationValue == false)
									{
										_ownLayer.StartBlinkAnimation(true, nInterval);
										
									}
									else
									{
										_ownLayer.StartBlinkAnimation(false, -1);
										
									}
								}
								else
								{
									if(actuationValue == true)
									{
										_ownLayer.StartBlinkAnimation(true, nInterval);										
									}
									else
									{
										_ownLayer.StartBlinkAnimation(false, -1);		
										
									}
								}
							}
						}						
					}
				}


				// visible control process
				
				else if(imCtlBase instanceof IMCtlVisible)
				{
					IMCtlVisible imVisible = (IMCtlVisible)imCtlBase;
					
					IMNodeTag imNodeTag = imVisible.GetConditionTag();										
					if(imNodeTag != null)
					{
						String tag = imNodeTag.GetTagFullName();
						String condition = imNodeTag.GetTagValue();
						
						
						if(tag != null && condition != null)
						{
							String value = imNodeTag.GetTagRawValue();
							if(value != null)
							{				
								boolean actuationValue;
								try{	
									actuationValue = ((Integer.parseInt(value) == 0) ? false : true);
								}catch(Exception e)
								{
									actuationValue = false;
								}
								
								
								// Condition "0" hides the object while the tag is on, any other
								// condition hides it while the tag is off. This branch only ever
								// clears _isShow, so with several visible controls the object
								// shows only if none of them hides it.
								if(condition.equalsIgnoreCase("0"))
								{
									if(actuationValue == true)
										_isShow = false;
								}
								else
								{
									if(actuationValue == false)
										_isShow = false;
								}
							}
						}						
					}
				}

				// size control process
				
				else if(imCtlBase instanceof IMCtlRangeBase){
					IMCtlRangeBase imRangeBase = (IMCtlRangeBase)imCtlBase;
					IMNodeTag imNodeTag = imRangeBase.GetRangeTag();
					
					if(imNodeTag != null)
					{						
						String min = imNodeTag.GetTagMinValue();
						String max = imNodeTag.GetTagMaxValue();
						// The bounds come from the tag node's min and max, while the current value
						// is the tag's raw value.
						String value = imNodeTag.GetTagRawValue();										
						
						if(min != null && max != null && value != null)
						{
							double dfMin = Double.parseDouble(min);
							double dfMax = Double.parseDouble(max);
							double dfValue;
							try{	
								// A value that is not numeric falls back to the minimum, which
								// gives a drawn size of zero along the controlled axis.
								dfValue = Double.parseDouble(value);
							}catch(Exception e)
							{
								dfValue = dfMin;
							}
							
							
							// The value is clamped to [min, max], and its offset from min is divided
							// by the span. For example, min 20, max 120, value 70 and whole height
							// 200 give a drawn height of 100.
							double dfScale =  dfMax - dfMin;
												
							if(dfValue < dfMin)
								dfValue = dfMin;
							if(dfValue > dfMax)
								dfValue = dfMax;
							
							// The shrunk dimension is written into the Point returned by
							// GetCalcSize; the drawing stage later fetches GetCalcSize again and
							// uses its size, and the other axis is left as it was.
							Point wholeSize = imObject.GetWholeSize();
							Point calcSize = imObject.GetCalcSize();								
							
							// Any range control that is not a vertical size control is cast to the
							// horizontal type.
							if(imRangeBase instanceof IMCtlVSize)
							{
								// With whole height 200, min 0, max 100 and value 25 the drawn
								// height is 200 * 0.25 = 50.
								calcSize.y = (int)(wholeSize.y * ((dfValue - dfMin) / dfScale)); 
								nAnchorPoint = ((IMCtlVSize)imRangeBase).GetVSizeBase();
							}
							else
							{
								calcSize.x = (int)(wholeSize.x * ((dfValue - dfMin) / dfScale));
								// The +3 shifts a horizontal base into the switch's x cases, 4 and
								// 5, away from the vertical cases 1 and 2.
								nAnchorPoint = ((IMCtlHSize)imRangeBase).GetHSizeBase()+3; // anchor point 위치 조정 때문에
							}
						}
					}						
				}				
								
				// color control
				
				else if(imCtlBase instanceof IMCtlColor){
					// Color controls are ignored for objects whose class does not implement the
					// color interface.
					if(imObject instanceof IMUsingColorInterface)
					{
						IMCtlColor imCtlColor = (IMCtlColor)imCtlBase;
						IMUsingColorInterface imColorObject = (IMUsingColorInterface)imObject;													
						int nItemCnt = 0;
												
						// The object's color is saved as its default the first time a color
						// control runs, so it can be restored whenever no item matches.
						if(imObject.GetDefaultColor() == null)
						{
							imObject.SetDefaultColor(imColorObject.GetObjectColor());
						}
						nItemCnt = imCtlColor.GetItemCnt(); 
						tmpBoolean = false;
						// Every item is tested and each match sets the color, so the last matching
						// item in list order decides the final color.
						for(int ii=0;ii<nItemCnt;ii++)
						{							
							IMCtlColorItem imCtlColorItem = imCtlColor.GetItem(ii);
							if(imCtlColorItem != null)
							{
								IMNodeTag imNodeTag = imCtlColorItem.GetItemTag();
								IMNodeColor imNodeColor = imCtlColorItem.GetItemColor();								
								if(imNodeTag != null)
								{
									IMProjectManager.CompareOperand operand = imNodeTag.GetTagCompare();
									String tag = imNodeTag.GetTagValue();
									String value = imNodeTag.GetTagRawValue();
									// The item's threshold (its tag value) and the live raw value
									// must both be numeric; otherwise the item is skipped and
									// cannot match.
									if(IMAppManager.IsNumeric(tag))
									{
										if(value != null)
										{
											if(IMAppManager.IsNumeric(value))
											{
												double production = Double.parseDouble(tag);
												double realvalue = Double.parseDouble(value);
												Boolean bChange = false;
												// The live value is compared with the threshold:
												// with threshold 50, MORE_LESS matches a value of
												// 30, while a value of exactly 50 matches only
												// EQUAL, MORE_LESS_AND_EQUAL and
												// MORE_BIGGER_AND_EQUAL.
												if(operand == IMProjectManager.CompareOperand.MORE_LESS && realvalue < production)
													bChange = true;
												else if(operand == IMProjectManager.CompareOperand.MORE_LESS_AND_EQUAL && realvalue <= production)
													bChange = true;
												else if(operand == IMProjectManager.CompareOperand.EQUAL && realvalue == production)
													bChange = true;
												else if(operand == IMProjectManager.CompareOperand.MORE_BIGGER_AND_EQUAL && realvalue >= production)
													bChange = true;
												else if(operand == IMProjectManager.CompareOperand.MORE_BIGGER && realvalue > production)
													bChange = true;
												
												if(bChange == true)
												{
													imColorObject.SetObjectColor(imNodeColor);
													tmpBoolean = true;
												}																																					
											}
										}
									}
								}							
							}
						}						
						
						// With no matching item the saved default color comes back, undoing a
						// color set on an earlier draw.
						if(!tmpBoolean)
						{
							imColorObject.SetObjectColor(imObject.GetDefaultColor());							
						}
					}
				}				
			}
		}
		
		// The control pass above has already run, so a hidden object still issues blink calls and
		// still has its size and color updated.
		if(!_isShow)
			return;
		
		// Objects without a thickness get 1, which sets both the stroke width and the inset below.
		int nThickness = 1;
		if(imObject instanceof IMUsingThicknessInterface)
		{
			nThickness = ((IMUsingThicknessInterface)imObject).GetThickness();
		}
		
		// Insets every shape by the stroke thickness, so a stroke that straddles the shape's edge
		// stays inside the view's left and top.
		Point sideMargin = new Point(nThickness, nThickness);
		
		
		
		Point calcSize = imObject.GetCalcSize();
		// shift the drawing origin according to the size anchor
		if(nAnchorPoint != -1)
		{
			// Anchor 5 pushes the shrunk shape to the right edge and 4 centers it; 2 pushes it to
			// the bottom and 1 centers it vertically; any other value keeps it at the top left.
			// With whole width 100 and drawn width 40, case 5 adds 60 to the x offset and case 4
			// adds 30.
			switch(nAnchorPoint)
			{
			case 5:
				int ox = imObject.GetWholeSize().x; 
				sideMargin.x += (ox - calcSize.x);
				break;
				
			case 4:
				ox = imObject.GetWholeSize().x;
				sideMargin.x += (ox - calcSize.x) / 2;
				break;
				
				
			case 2:
				int oy = imObject.GetWholeSize().y; 
				sideMargin.y += (oy - calcSize.y);
				break;
				
				
			case 1:
				oy = imObject.GetWholeSize().y;
				sideMargin.y += (oy - calcSize.y) / 2;
				break;				
			}
		}									
		
		// Each branch casts to the concrete class for its type code, so the type code and the
		// object's class must agree.
		if(imObject.GetType() == IMProjectManager.ObjectType.OBJECT_LINE.value())
		{						
			Paint _paint = new Paint();			
			_paint.setAntiAlias(true);			
			IMObjLine imLine = (IMObjLine)imObject;
			IMNodePoint start = imLine.GetStartPoint();
			IMNodePoint end = imLine.GetEndPoint();						
			IMNodeColor color = imLine.GetObjectColor();
			_paint.setStyle(Style.STROKE);
			_paint.setStrokeWidth(nThickness);
			_paint.setColor(color.GetPenColor());
			// Endpoints are taken relative to the object and shifted by the margin; the line uses
			// only the pen color.
			canvas.drawLine(sideMargin.x+start.GetPoint().x, sideMargin.y+start.GetPoint().y
					, sideMargin.x+end.GetPoint().x, sideMargin.y+end.GetPoint().y, _paint);
			
			
		}
		else if(imObject.GetType() == IMProjectManager.ObjectType.OBJECT_MULTI_LINE.value())
		{						
			Paint _paint = new Paint();			
			_paint.setAntiAlias(true);			
			IMObjMultiLine imMultiline = (IMObjMultiLine)imObject;			
			IMNodeColor color = imMultiline.GetObjectColor();
			_paint.setStyle(Style.STROKE);
			_paint.setStrokeWidth(nThickness);
			_paint.setColor(color.GetPenColor());

			Point tmpSave = null;
			// Draws a segment between each pair of neighbouring points starting from point 0;
			// fewer than two points draws nothing.
			for(int i=0;i<imMultiline.GetPointCnt();i++)
			{
				IMNodePoint tmpPoint = imMultiline.GetPoint(i);				
				if(i == 0)
				{
					tmpSave = new Point(tmpPoint.GetPoint());
					continue;
				}
				
				if(tmpSave != null)
				{					
					canvas.drawLine(sideMargin.x+tmpSave.x, sideMargin.y+tmpSave.y
							, sideMargin.x+tmpPoint.GetPoint().x, sideMargin.y+tmpPoint.GetPoint().y, _paint);
					tmpSave = new Point(tmpPoint.GetPoint());
				}
			}		
		}
		else if(imObject.GetType() == IMProjectManager.ObjectType.OBJECT_RECT.value())
		{
			Paint _paint = new Paint();			
			_paint.setAntiAlias(true);			
			IMObjRect imRect = (IMObjRect)imObject;
			IMNodeColor color = imRect.GetObjectColor();
			// Fill is drawn first and the outline second, so the pen-colored border sits on top of
			// the back color.
			_paint.setStyle(Style.FILL);
			_paint.setColor(color.GetBackColor());			
			canvas.drawRect(sideMargin.x, sideMargin.y, sideMargin.x+calcSize.x, sideMargin.y+calcSize.y, _paint);
			
			_paint.setStyle(Style.STROKE);
			_paint.setColor(color.GetPenColor());			
			_paint.setStrokeWidth(nThickness);			
			canvas.drawRect(sideMargin.x, sideMargin.y, sideMargin.x+calcSize.x, sideMargin.y+calcSize.y, _paint);
		}
		else if(imObject.GetType() == IMProjectManager.ObjectType.OBJECT_RNDRECT.value())
		{	
			Paint _paint = new Paint();			
			_paint.setAntiAlias(true);			
			IMObjRoundRect imRect = (IMObjRoundRect)imObject;
			IMNodeColor color = imRect.GetObjectColor();
			IMNodeRound round = imRect.GetObjectRound();
			_paint.setStyle(Style.FILL);
			_paint.setColor(color.GetBackColor());						
			// The same rectangle bounds both the fill and the outline of the rounded shape, using
			// the node's x and y corner radii.
			_rf.set(sideMargin.x, sideMargin.y, sideMargin.x+calcSize.x, sideMargin.y+calcSize.y);
			canvas.drawRoundRect(_rf, round.GetRadiusX(), round.GetRadiusY(), _paint);
			      
			_paint.setStyle(Style.STROKE);
			_paint.setColor(color.GetPenColor());			
			_paint.setStrokeWidth(nThickness);
			canvas.drawRoundRect(_rf, round.GetRadiusX(), round.GetRadiusY(), _paint);			
		}
		else if(imObject.GetType() == IMProjectManager.ObjectType.OBJECT_CIRCLE.value())
		{								
			Paint _paint = new Paint();			
			_paint.setAntiAlias(true);			
			IMObjCircle imCircle = (IMObjCircle)imObject;
			IMNodeColor color = imCircle.GetObjectColor();
			
			// The oval fills the object's drawn box, so unequal width and height give an ellipse.
			_rf.set(sideMargin.x, sideMargin.y, sideMargin.x+calcSize.x, sideMargin.y+calcSize.y);
			_paint.setStyle(Style.FILL);						
			_paint.setColor(color.GetBackColor());	
			canvas.drawOval(_rf, _paint);
			      
			_paint.setStyle(Style.STROKE);
			_paint.setStrokeWidth(nThickness);
			_paint.setColor(color.GetPenColor());			
			canvas.drawOval(_rf, _paint);
		}
		else if(imObject.GetType() == IMProjectManager.ObjectType.OBJECT_POLYGON.value())
		{						
			Paint _paint = new Paint();			
			_paint.setAntiAlias(true);			
			IMObjPolygon imPolygon = (IMObjPolygon)imObject;			
			IMNodeColor color = imPolygon.GetObjectColor();
			_paint.setStyle(Style.FILL);
			_paint.setColor(color.GetBackColor());
			Point tmpSave = null;			
			
			// The first point starts the path and each later point extends it; close joins the
			// last point back to the first, and the same path is then filled and stroked.
			Path path = new Path();
			
			for(int i=0;i<imPolygon.GetPointCnt();i++)
			{
				IMNodePoint tmpPoint = imPolygon.GetPoint(i);				
				if(i == 0)
				{
					tmpSave = new Point(tmpPoint.GetPoint());
					path.moveTo(sideMargin.x+tmpSave.x, sideMargin.y+tmpSave.y);					
				}
				else if(tmpSave != null)
				{
					path.lineTo(sideMargin.x+tmpPoint.GetPoint().x, sideMargin.y+tmpPoint.GetPoint().y);
					tmpSave = new Point(tmpPoint.GetPoint());
					
				}								
			}
			path.close();
			canvas.drawPath(path, _paint);
			_paint.setStyle(Style.STROKE);
			_paint.setStrokeWidth(nThickness);
			_paint.setColor(color.GetPenColor());
			canvas.drawPath(path, _paint);													
		}		
		else if(imObject.GetType() == IMProjectManager.ObjectType.OBJECT_TEXT.value())
		{
			Paint _paint = new Paint();			 
			_paint.setAntiAlias(true);
			IMObjText imText = (IMObjText)imObject;
			IMNodeColor color = imText.GetObjectColor();
			IMNodeFont font = imText.GetTextFont();		
			_paint.setStyle(Style.FILL);
			_paint.setColor(color.GetBackColor());    	
			
        	// The text box is painted in the back color over its whole drawn size before the text
        	// goes on.
        	canvas.drawRect(sideMargin.x, sideMargin.y,sideMargin.x+calcSize.x,sideMargin.y+calcSize.y,_paint);        	        	        
			
			_paint.setStyle(Style.FILL_AND_STROKE);			
			_paint.setColor(color.GetPenColor());			
        	
        	// Plain text objects draw the fixed string stored in their font node.
        	String realValue = font.GetFontString();
        	_paint.setTextSize(font.GetFontSize());
        	// Bold wins when both bold and italic are set; italic is imitated with a horizontal
        	// skew on the default typeface.
        	if(font.GetFontBold())
        		_paint.setTypeface(Typeface.create((String)null, Typeface.BOLD));
        	else if(font.GetFontItalic())
        		_paint.setTextSkewX(-0.5f);
        	else
        		_paint.setTypeface(Typeface.create((String)null, Typeface.NORMAL));
        	if(font.GetFontUnder() > 0)        		        	
        		_paint.setUnderlineText(true);
        	else
        		_paint.setUnderlineText(false);
			// The measured width of the string drives the horizontal alignment below.
			float ptInText_X = _paint.measureText(realValue);
						
			float offsetX = 0.0f;
			float offsetY = 0.0f;
			// CENTER and RIGHT are matched case-insensitively; any other value, or none, leaves
			// the text at the left.
			tmpString = font.GetFontAlign();
			
			// adjust x
			if(tmpString != null && tmpString.equalsIgnoreCase("CENTER"))
				offsetX = (calcSize.x - ptInText_X) / 2;
			else if(tmpString != null && tmpString.equalsIgnoreCase("RIGHT"))
				offsetX = calcSize.x - ptInText_X;			
			
			// adjust y
			tmpString = font.GetFontVAlign();
			// offsetY is a baseline position. With box height 40 and font size 20, MIDDLE gives
			// (40 - 20) / 2 + 20 = 30, BOTTOM puts the baseline at 40, and anything else starts at
			// 0 before the clamp below.
			if(tmpString != null && tmpString.equalsIgnoreCase("MIDDLE"))
				offsetY = (calcSize.y - font.GetFontSize()) / 2 + font.GetFontSize();
			else if(tmpString != null && tmpString.equalsIgnoreCase("BOTTOM"))
				offsetY = calcSize.y - font.GetFontSize() + font.GetFontSize();
			else
				offsetY = 0.0f;
			
			// Text wider than the box is pinned to the left, and the baseline is kept at least one
			// font size down so the glyphs start inside the box.
			if(offsetX < 0.0f)
				offsetX = 0.0f;
			if(offsetY < font.GetFontSize())
				offsetY = font.GetFontSize();
			
			canvas.drawText(realValue, sideMargin.x+offsetX, sideMargin.y+offsetY, _paint);				
		}
		else if(imObject.GetType() == IMProjectManager.ObjectType.OBJECT_IMAGE.value())
		{
			Paint _paint = new Paint();
			_paint.setAntiAlias(true);			
			IMProjectManager imPrjManager = IMProjectManager.GetInstance();						
			IMObjImage imImage = (IMObjImage)imObject;					
			IMNodeFile imFile = imImage.GetImageFile();			
			Bitmap bitmap = null;
			
			try
			{				
				// Imported files carry Base64 image data inline; any other file type names a file
				// under the project root directory and the current project name, with the name
				// upper-cased.
				if(IMProjectManager.FileType.FILE_IMPORT == imFile.GetFileType())
				{					
					byte [] stringtofiles = Base64.decode(imFile.GetFileSource(), Base64.DEFAULT);
					bitmap= BitmapFactory.decodeByteArray(stringtofiles, 0, stringtofiles.length);					
				}
				else
				{					
					bitmap = BitmapFactory.decodeFile(String.format("%s%s/", IMServerListActivity.GetPrjRootDir(), imPrjManager.GetCurrentProjectName())
							+imFile.GetFileSource().toUpperCase());
				}
				
				// The decoded image is stretched to the object's drawn size. Any exception in
				// decoding, scaling or cropping is logged by the catch below, and the image is
				// skipped for this draw.
				Bitmap resize = Bitmap.createScaledBitmap(bitmap, calcSize.x, calcSize.y, true);
				boolean bRegion = false;
						
				IMPageManager imPageManager = IMPageManager.GetInstance();			
				int nPageWidth = imPageManager.GetWidth();
				int nPageHeight = imPageManager.GetHeight();
				
				Point drawSize = new Point();
				drawSize.x = calcSize.x;
				drawSize.y = calcSize.y;
				
							
			
				// Crops whatever would run past the page: with page width 800, x offset 1 and
				// drawn width 900, only 799 columns are kept.
				if((sideMargin.x+calcSize.x) > nPageWidth)
				{
					bRegion = true;
					drawSize.x = nPageWidth-sideMargin.x;
				}
				if((sideMargin.y+calcSize.y) > nPageHeight)
				{
					bRegion = true;
					drawSize.y = nPageHeight-sideMargin.y;
				}	
							
				Bitmap region;
				if(bRegion)
				{					
					// The crop keeps the top-left part of the scaled image, so the cut-off part is
					// lost at the right or bottom.
					region = Bitmap.createBitmap(resize, 0, 0, drawSize.x, drawSize.y);
				}
				else
					region = resize;
				
				canvas.drawBitmap(region,  sideMargin.x, sideMargin.y, _paint);			
			
				// The bitmaps are released after drawing because all of them are rebuilt on the
				// next draw.
				region.recycle();
				resize.recycle();
				bitmap.recycle();				
			}
			catch(Exception e)
			{
				Log.e("IMPageView::OnDraw", e.toString());
			}
		}
		else if(imObject.GetType() == IMProjectManager.ObjectType.OBJECT_ARC.value())
		{	
			Paint _paint = new Paint();
			_paint.setAntiAlias(true);
			IMObjArc imObjArc = (IMObjArc)imObject;
			IMNodeArc nodeArc = imObjArc.GetNodeArc();
			IMNodeColor color = imObjArc.GetObjectColor();
			float startangle = 0.0f;
			// The end edge chooses which quarter of an ellipse to draw. The ellipse's bounds are
			// twice the drawn size and are placed so the chosen quarter fills the box from
			// (nThickness, nThickness) to (calcSize.x + nThickness, calcSize.y + nThickness).
			// Android angles run clockwise from 3 o'clock, so edge 3 draws the lower-right
			// quarter, 6 the upper-left, 8 the lower-left and every other value the upper-right.
			// These shapes are offset by nThickness alone, not by sideMargin, so a size anchor
			// does not move them.
			switch(nodeArc.GetEndEdge())
			{
			// Bounds centered on (nThickness, nThickness), swept from 0 to 90 degrees.
			case 3:
				_rf.set(-calcSize.x+nThickness, -calcSize.y+nThickness, calcSize.x+nThickness, calcSize.y+nThickness);
				break;
			case 6:
				_rf.set(nThickness, nThickness, calcSize.x*2+nThickness, calcSize.y*2+nThickness);
				startangle = 180.0f;
				break;			
			default:
				_rf.set(-calcSize.x+nThickness, nThickness, calcSize.x+nThickness, calcSize.y*2+nThickness);
				startangle = 270.0f;
				break;			
			case 8:
				_rf.set(nThickness, -calcSize.y+nThickness, calcSize.x*2+nThickness, calcSize.y+nThickness);
				startangle = 90.0f;
				break;						
			}
			_paint.setStyle(Style.STROKE);			
			_paint.setStrokeWidth(nThickness);
			_paint.setColor(color.GetPenColor());						
			// Only the pen color is used; an arc has no fill.
			canvas.drawArc(_rf, startangle, 90.0f, false, _paint);
		}
		else if(imObject.GetType() == IMProjectManager.ObjectType.OBJECT_CHORD.value())
		{
			Paint _paint = new Paint();
			_paint.setAntiAlias(true);			
			IMObjChord imObjChord = (IMObjChord)imObject;
			IMNodeArc nodeArc = imObjChord.GetNodeArc();
			IMNodeColor color = imObjChord.GetObjectColor();
			float startangle = 0.0f;
			float fx = 0.0f;
			float fy = 0.0f;
			// Same quarter choice as the arc. (fx, fy) is one endpoint of the chosen quarter: with
			// size 40 by 30 and thickness 1, edge 3 sweeps from (41, 1) to (1, 31) and lineTo goes
			// to (41, 1).
			switch(nodeArc.GetEndEdge())
			{
			case 3:
				_rf.set(-calcSize.x+nThickness, -calcSize.y+nThickness, calcSize.x+nThickness, calcSize.y+nThickness);
				fx = (float)calcSize.x+nThickness;
				fy = nThickness;
				break;
			case 6:
				_rf.set(nThickness, nThickness, calcSize.x*2+nThickness, calcSize.y*2+nThickness);
				fx = nThickness;
				fy = (float)calcSize.y + nThickness;
				startangle = 180.0f;
				break;			
			default:
				_rf.set(-calcSize.x+nThickness, nThickness, calcSize.x+nThickness, calcSize.y*2+nThickness);
				fx = (float)calcSize.x+nThickness;
				fy = (float)calcSize.y + nThickness;				
				startangle = 270.0f;
				break;			
			case 8:
				_rf.set(nThickness, -calcSize.y+nThickness, calcSize.x*2+nThickness, calcSize.y+nThickness);
				fx = nThickness;
				fy = nThickness;
				startangle = 90.0f;
				break;						
			}
			_paint.setStyle(Style.FILL);
			_paint.setColor(color.GetBackColor());
			Path path = new Path();
			path.addArc(_rf, startangle, 90.0f);
			// The line to one endpoint, followed by close back to the path's start, adds the
			// straight chord that closes the arc into a fillable shape.
			path.lineTo(fx, fy);
			path.close();
			canvas.drawPath(path, _paint);
			
			_paint.setStyle(Style.STROKE);						
			_paint.setStrokeWidth(nThickness);
			_paint.setColor(color.GetPenColor());						
			canvas.drawPath(path, _paint);
		}
		else if(imObject.GetType() == IMProjectManager.ObjectType.OBJECT_FAN.value())
		{
			Paint _paint = new Paint();
			_paint.setAntiAlias(true);			
			IMObjFan imObjFan = (IMObjFan)imObject;
			IMNodeArc nodeArc = imObjFan.GetNodeArc();
			IMNodeColor color = imObjFan.GetObjectColor();
			float startangle = 0.0f;
			// Same quarter choice as the arc.
			switch(nodeArc.GetEndEdge())
			{
			case 3:
				_rf.set(-calcSize.x+nThickness, -calcSize.y+nThickness, calcSize.x+nThickness, calcSize.y+nThickness);				
				break;
			case 6:
				_rf.set(nThickness, nThickness, calcSize.x*2+nThickness, calcSize.y*2+nThickness);
				startangle = 180.0f;
				break;			
			default:
				_rf.set(-calcSize.x+nThickness, nThickness, calcSize.x+nThickness, calcSize.y*2+nThickness);				
				startangle = 270.0f;
				break;			
			case 8:
				_rf.set(nThickness, -calcSize.y+nThickness, calcSize.x*2+nThickness, calcSize.y+nThickness);				
				startangle = 90.0f;
				break;						
			}
			
			_paint.setStyle(Style.FILL);
			_paint.setColor(color.GetBackColor());			
			// Passing true for useCenter connects both arc ends to the ellipse center, giving a
			// pie slice that is filled and then outlined.
			canvas.drawArc(_rf, startangle, 90.0f, true, _paint);
			
			_paint.setStyle(Style.STROKE);			
			_paint.setStrokeWidth(nThickness);
			_paint.setColor(color.GetPenColor());						
			canvas.drawArc(_rf, startangle, 90.0f, true, _paint);					
		}		
		else if(imObject.GetType() == IMProjectManager.ObjectType.OBJECT_ANIMATION_IMAGE.value())
		{			
			// animation images are not drawn here
		}
		else if(imObject.GetType() == IMProjectManager.ObjectType.OBJECT_TAG_TEXT.value())
		{
			Paint _paint = new Paint();			 
			_paint.setAntiAlias(true);
			IMObjTagText tagText = (IMObjTagText)imObject;
			IMNodeColor color = tagText.GetObjectColor();
			// Unlike plain text, a tag text shows the tag's live raw value rather than a fixed
			// string.
			IMNodeTag imTag = tagText.GetTagText();
			IMNodeFont font = tagText.GetTagTextFont();		
			_paint.setStyle(Style.FILL);
			_paint.setColor(color.GetBackColor());			
        	canvas.drawRect(sideMargin.x, sideMargin.y,sideMargin.x+calcSize.x,sideMargin.y+calcSize.y,_paint);        	        	        
			
			_paint.setStyle(Style.FILL_AND_STROKE);			
			_paint.setColor(color.GetPenColor());			
        	String realValue = imTag.GetTagRawValue();
        	// A missing value is shown as "????" so the box still displays something.
        	if(realValue == null)
        		realValue = "????";
        	// display format: 1 = integer, 2..4 = fixed point with 1..3 decimals
        	if(imTag.GetTagDisplayFormat() == 1)
            {
				try
				{
					// If the value does not parse, for example "3.7" under format 1, the
					// unformatted raw text is shown and the error is logged. String.format without
					// a locale uses the device locale, so the decimal formats may print a comma as
					// the separator.
					realValue = String.format("%d" , Integer.parseInt(realValue));
					
				}
				catch (Exception e)
				{
					
					Log.d("IMPageView::onDraw", "error : "+e.getMessage());
					e.getStackTrace();
				}               
            } 
            else if (imTag.GetTagDisplayFormat() == 2) 
            {
            	try 
        		{        			 
            		// One decimal: a raw value of "3.14159" becomes "3.1".
            		realValue = String.format("%.1f" , Double.parseDouble(realValue));
        		} catch (Exception e) 
        		{        			
        			Log.d("IMPageView::onDraw", "error : "+e.getMessage());
        			e.getStackTrace();
        		}            	
            } 
            else if (imTag.GetTagDisplayFormat() == 3) 
            {
            	try 
        		{        			  
            		// Two decimals: "3.14159" becomes "3.14".
            		realValue = String.format("%.2f", Double.parseDouble(realValue));
        		} catch (Exception e) 
        		{        			        			
        			Log.d("IMPageView::onDraw", "error : "+e.getMessage());
        			e.getStackTrace();
        		}            	
            }
            else if (imTag.GetTagDisplayFormat() == 4) 
            {
            	try 
        		{        			         		
            		// Three decimals: "3.14159" becomes "3.142".
            		realValue = String.format("%.3f" , Double.parseDouble(realValue));
        		} catch (Exception e) 
        		{        			            		
        			Log.d("IMPageView::onDraw", "error : "+e.getMessage());
        			e.getStackTrace();
        		}            	
            }	            
        	        	        	        	
        	        	
        	// From here the font, alignment and clamping follow the same rules as plain text
        	// objects, applied to the formatted tag value.
        	_paint.setTextSize(font.GetFontSize());
        	if(font.GetFontBold())
        		_paint.setTypeface(Typeface.create((String)null, Typeface.BOLD));
        	else if(font.GetFontItalic())
        		_paint.setTextSkewX(-0.5f);
        	else
        		_paint.setTypeface(Typeface.create((String)null, Typeface.NORMAL));
        	if(font.GetFontUnder() > 0)        		        	
        		_paint.setUnderlineText(true);
        	else
        		_paint.setUnderlineText(false);
			float ptInText_X = _paint.measureText(realValue);
						
			float offsetX = 0.0f;
			float offsetY = 0.0f;
			tmpString = font.GetFontAlign();
			
			// adjust x
			if(tmpString != null && tmpString.equalsIgnoreCase("CENTER"))
				offsetX = (calcSize.x - ptInText_X) / 2;
			else if(tmpString != null && tmpString.equalsIgnoreCase("RIGHT"))
				offsetX = calcSize.x - ptInText_X;			
			
			// adjust y
			tmpString = font.GetFontVAlign();
			if(tmpString != null && tmpString.equalsIgnoreCase("MIDDLE"))
				offsetY = (calcSize.y - font.GetFontSize()) / 2 + font.GetFontSize();
			else if(tmpString != null && tmpString.equalsIgnoreCase("BOTTOM"))
				offsetY = calcSize.y - font.GetFontSize() + font.GetFontSize();
			else
				offsetY = 0.0f;
			
			if(offsetX < 0.0f)
				offsetX = 0.0f;
			if(offsetY < font.GetFontSize())
				offsetY = font.GetFontSize();
			
			// The baseline position is relative to the object box, shifted by the same margin as
			// every other shape.
			canvas.drawText(realValue, sideMargin.x+offsetX, sideMargin.y+offsetY, _paint);				

		}
	}
}
