/*
 * Draws a horizontal 24-hour time ruler at 100 px per hour, with midnight placed at half the
 * screen width, and overlays recording segments on it. PaintVideo decodes 8-byte time records into
 * pixel ranges and flags stored in pos, sets bReDraw and invalidates; onDraw then paints the
 * ruler, hour labels and coloured segments. The minimum width is the screen width plus 2400 px, so
 * a full day fits after the half-screen margin.
 */
package com.obvemex.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class MyTextView extends TextView {
	public int width = 0;
	public boolean bReDraw = false; 
	/**
	 * Holds three floats per segment (start x, end x, flag), so the 128 * 1024 floats fit up to
	 * 43690 segments.
	 */
	float [] pos= new float [128*1024];
	public int posItemNum = 0;
	DisplayMetrics dm = getResources().getDisplayMetrics();  
	public int scrWidth = dm.widthPixels;
	
	public MyTextView(Context context) {
		super(context);
		InitTextView();
	}
	public MyTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    InitTextView(); 
	}
	  public MyTextView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    InitTextView();
	  }
	  public void InitTextView(){
		  // 2400 px is 24 hours at 100 px per hour.
		  width = scrWidth + 2400;
		  this.setMinimumWidth(width);
		  this.setMaxHeight(30);
		  for(int i=0;i<1024;i++){
			  pos[i] = 0;
		  }
	  }
	  @SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		    canvas.drawColor(Color.BLACK);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        paint.setStyle(Paint.Style.FILL_AND_STROKE);
		    paint.setStrokeWidth(1.0f);
		    paint.setFakeBoldText(true);
		    paint.setTextSize(30.0f);
		    paint.setColor(Color.GRAY);
		    canvas.drawLine(0, 0, this.getWidth(), 0, paint);
		    paint.setColor(Color.YELLOW);
		    int i = 0;
		    // Fills the left margin with the last hours before midnight, labelled from the
		    // previous day. For example, with a width of 1080, half is 540, giving 5 ticks at x =
		    // 40, 140, …, 440, labelled 19:00 to 23:00.
		    for(i=0;i<(scrWidth/2)/100;i++){
		    	float xPos = (scrWidth/2)%100+i*100;
			    canvas.drawLine(xPos, 0, xPos, 15, paint);
			    canvas.drawText(Integer.toString(24-(scrWidth/2)/100+i) + ":00", xPos-15, this.getHeight()-5, paint);
		    }
		    int k = 0;
		    // Hour ticks start at x = half width for 0:00; from i = 24 the labels restart at 0.
		    // With a width of 1080, i = 24 falls at 2940 and is labelled 0:00, and ticks run on to
		    // 5:00.
		    for(i=0;i<=((scrWidth/2)/100+24);i++){
		    	float xPos = (scrWidth/2)+i*100;
		    	String str = Integer.toString(i);
		    	if(i >= 24){	
		    		str = Integer.toString(k);
		    		k++;
		    	}
			    canvas.drawLine(xPos, 0, xPos, 15, paint);
			    canvas.drawText(str + ":00", xPos-15, this.getHeight()-5, paint);
		    }	
		    if(bReDraw){
		    	// Each segment: start x, end x, alarm flag (1 = alarm recording)
		    	for(i=0;i<=(posItemNum-1)*3;i=i+3){
		    		int j = 0;
		    		for(j=(int)pos[i];j<pos[i+1];j++){
		    			// Each segment is drawn as one-pixel vertical lines from start x to end x,
		    			// red when the flag equals 1 and green otherwise.
		    			paint.setColor((1.00f == pos[i+2]?Color.RED:Color.GREEN));
		    			canvas.drawLine(j, 0, j, 15, paint);
		    		}
		    	}
		    }
	  }
	  public void PaintVideo(byte [] dt,int n){
		  // If n is 0 or less, the existing segments and bReDraw are left unchanged and no redraw
		  // is requested.
		  if(n > 0){
			  posItemNum  = n;
			  bReDraw=true;
			  int i = 0,j=0;	
			  for(i=0;i<=(n-1)*8;i=i+8){
				  // Each record is 8 bytes: bytes 0 to 2 are the start hour, minute and second,
				  // bytes 3 to 5 the end time, and byte 7 the flag; byte 6 is not read.
				  int a = (dt[i+0])*60*60;
				  int b = (dt[i+1])*60;
				  int c = dt[i+2];
				  int start = a+b+c;	
				  int d = (dt[i+3])*60*60;
				  int e = (dt[i+4])*60;
				  int f = dt[i+5];
				  int end = d+e+f;
				  // Integer division runs before the float conversion. For example, 01:30:00 is
				  // 5400 s, and 5400 * 2400 / 86400 = 150 px; 59 s gives 141600 / 86400 = 1 px.
				  // The result is offset by half the screen width.
				  float zoomStart = (start*2400/(24*60*60));
				  float zoomEnd = (end*2400/(24*60*60));
				  pos[0+j] = (scrWidth/2)+zoomStart;
				  pos[1+j] = (scrWidth/2)+zoomEnd;
				  pos[2+j] = dt[i+7];
				  j=j+3;
			  }
		      this.invalidate();
		  }
	   }
}
