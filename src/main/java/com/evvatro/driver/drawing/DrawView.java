/*
 * Records a finger-drawn signature: touch events build a smoothed Path, finished strokes are
 * painted onto an offscreen bitmap, and each stroke's points go into the signature list while a
 * copy of its Path goes into path. The owner must assign mPaint, signature and path before the
 * first touch or resize, since the handlers and onSizeChanged use them without creating them. A
 * gesture runs touch_start, any number of touch_move calls, then touch_up.
 */
package com.evvatro.driver.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvatro.driver.utility.Util;

import java.util.LinkedList;
import java.util.List;

public class DrawView extends View
{
	Paint mPaint;
	private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	private Path mPath = new Path();
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private float mX;
	private float mY;
	private static final float TOUCH_TOLERANCE = 4;
	LinkedList<PointF> signature;
	List<Path> path;

	public DrawView(Context context)
	{
		super(context);
	}
	public DrawView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}
	
	/**
	 * Replaces the bitmap with one of the new size and repaints every stored Path into it, so
	 * committed strokes survive a resize; a zero dimension or an OutOfMemoryError leaves the
	 * earlier bitmap in place.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		try
		{
			super.onSizeChanged(w, h, oldw, oldh);
			if (w > 0 && h > 0)
			{
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mBitmap);
				if (path != null)
					for (Path p : path)
						mCanvas.drawPath(p, mPaint);
			}
		}
		catch (OutOfMemoryError e) {}
	}

    @Override
	protected void onDraw(Canvas canvas)
    {
        // Layers are painted bottom up: grey background, committed strokes, then the stroke still
        // in progress.
        canvas.drawColor(0xFFCCCCCC);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
    }

    private void touch_start(float x, float y)
    {
        mPath.reset();
        mPath.moveTo(x, y);
        // (-1,-1) marks the start of a new stroke in the signature
        signature.add(new PointF(-1,-1));
		signature.add(new PointF(x, y));
        mX = x;
        mY = y;
    }
    private void touch_move(float x, float y)
    {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Points closer than TOUCH_TOLERANCE on both axes are dropped: from (10,10) a move to
        // (12,13) is ignored, while (13,15) adds a curve with control (10,10) ending at the
        // midpoint (11.5,12.5) and records (10,10).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
        {
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
			signature.add(new PointF(mX, mY));
            mX = x;
            mY = y;
        }
    }
    private void touch_up()
    {
        mPath.lineTo(mX, mY);
        signature.add(new PointF(mX, mY));
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // keep a copy of the stroke, then reset so it isn't drawn twice
		path.add(new Path(mPath));
        mPath.reset();
    }

    @Override
	public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        
        try
    	{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					touch_start(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					touch_move(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					touch_up();
					invalidate();
					break;
			}
    	}
        catch (Exception e) { Util.logError(e); }
    	// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
    	// coming to this view.
    	return true;
    }
    
    public void clearCanvas()
    {
    	signature.clear();
    	path.clear();
    	// CLEAR mode wipes the bitmap to transparent whatever the colour, so the grey from onDraw
    	// shows through.
    	mCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
		invalidate();  
    }
	
}
