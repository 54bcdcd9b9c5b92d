/*
 * Turns quick horizontal swipes into one-page snaps of a paged horizontal scroller. Both touch
 * hooks record the down position, then measure distance and elapsed time on later events.
 * onInterceptTouchEvent claims a gesture from the children only once it qualifies, and
 * onTouchEvent performs the snap. setFeatureItems must be called before touches arrive, because it
 * sets the page width used to divide scroll positions and the owner that a right snap from the
 * first page notifies.
 */
package eotw.mobi_android;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class SnappingHorizontalScrollView extends HorizontalScrollView {
	
	private float startPos;
	private int width;
	/**
	 * Set after a snap so that each gesture snaps at most once until the next down event.
	 */
	private boolean doneleft;
	private boolean doneright;
	private TheApp owner;
	
	public SnappingHorizontalScrollView( Context context, AttributeSet attrs, int defStyle ){
		super(context,attrs,defStyle);
	}
	public SnappingHorizontalScrollView( Context context, AttributeSet attrs){
		super(context,attrs);
	}
	public SnappingHorizontalScrollView( Context context ){
		super(context);
	}
	
	public boolean onInterceptTouchEvent( MotionEvent event ) {
		boolean result = false;
		
		if( event.getAction()==MotionEvent.ACTION_DOWN ){
			startPos = event.getRawX();
			doneleft=false;
			doneright=false;
		} else {
			long time = (event.getEventTime() - event.getDownTime());
			float move = event.getRawX() - startPos;
			if( move < 0 )
				move = move * -1;
			// only intercept fast, long enough swipes
			if( !doneright && !doneleft && time > 50 && move > width / 6 ) {
				float speed = move / time;
				if( speed > 0.4 ) {
					result = true;
				}
			}
		}
		
		return result;
	}
	
	public boolean onTouchEvent( MotionEvent event ) {
		if( event.getAction()==MotionEvent.ACTION_DOWN ){
			startPos = event.getRawX();
			doneleft=false;
			doneright=false;
		} else {
			long time = (event.getEventTime() - event.getDownTime());
			float move = event.getRawX() - startPos;
			// right means the finger moved left, which advances to the next page.
			boolean right = false;
			if( move < 0 ) {
				move = move * -1;
				right = true;
			}
			if( !doneright && !doneleft && time > 50 && move > width / 6 ) {
				float speed = move / time;
				if( speed > 0.4 ) {
					if( right && !doneright ) {
						// Notifies the owner when the snap leaves the first page.
						if(this.getScrollX() < width)
							owner.handlemenuaction( -1, false);
						// Pages come from integer division: scrollX 450 with width 300 is page 1,
						// so the snap goes to 600.
						int currPos = this.getScrollX() / width;
						Log.i("eotw","right: " + (currPos+1));
						this.smoothScrollTo(width*(currPos+1), 0);
						startPos = event.getRawX();
						doneleft=false;
						doneright=true;
					} else if( !right && !doneleft ) {
						int currPos = this.getScrollX() / width;
						Log.i("eotw","left: " + (currPos-1));
						this.smoothScrollTo(width*(currPos-1), 0);
						startPos = event.getRawX();
						doneright=false;
						doneleft=true;
					}
					return false;
				}
			}
		}
		
		// Never passes events on to HorizontalScrollView, so the view moves only through these
		// snaps.
		return true;
	}
	
	public void setFeatureItems( int itemWidth, TheApp theOwner ){
		startPos = 0;
		width = itemWidth;
		doneleft = false;
		doneright = false;
		this.owner = theOwner;
	}
}
