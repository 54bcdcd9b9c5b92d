/*
 * Plays a queue of audio files through MediaPlayer and draws a compact player strip with a
 * play/pause icon, a tick-marked progress line and a position dot. playSound adds an entry to
 * players and prepares it either through mLoadHandler or on a new thread, and playSoundThread
 * starts it only if it is at the head. Completion, stopSound and failed loads remove the head and
 * start the next prepared entry, hiding the view when the queue empties. While visible, a 100ms
 * handler loop redraws the strip, and touches on it pause, resume or seek the head player.
 */
package eotw.mobi_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MyMediaPlayer extends View {
	/**
	 * One queue entry. player stays null until the file has been prepared, and onDraw shows that
	 * state as Loading.
	 */
	private class MyAudioPlayer {
		public MediaPlayer player;
		public String file;
		public String theName;
	}

	private Handler mHandler = new Handler();
	// redraws the player every 100ms while a sound is active
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			invalidate();
			mHandler.postDelayed(this, 100);			
		}
	};


	/**
	 * Carries an entry into a handler post so that playSoundThread runs on mLoadHandler's thread
	 * rather than on a new thread.
	 */
	private class MyRunnable implements Runnable {
	    private MyAudioPlayer sound = null;

	    public MyRunnable( MyAudioPlayer sound ) {
	    	this.sound = sound;
	    }

	    public void run() {
	    	playSoundThread(this.sound);
	    }
	}
	
	/**
	 * Runs delayed loads and the removal of failed entries on the looper of the thread that built
	 * the view.
	 */
	private Handler mLoadHandler = new Handler();	
	
	/**
	 * Index 0 is the current sound. Later entries wait their turn and are started only by
	 * stopSound, or when the current one cannot be loaded.
	 */
	private ArrayList<MyAudioPlayer> players = new ArrayList<MyAudioPlayer>(5);
	
	boolean soundPlaying = false;
	/**
	 * When false, playSound ignores every request.
	 */
	boolean playSound = true;
	boolean touching = false;
	boolean isPaused = false;
	/**
	 * startXPos keeps the left 50 pixels for the play/pause icon and its touch area. lineLength
	 * starts at 145 and is recomputed from the canvas width on each draw.
	 */
	float startXPos = 50;
	float lineLength = 200 - startXPos - 5;
	float touchpoint = startXPos;
	
	Bitmap pauseIcon;
	Bitmap playIcon;

	/**
	 * Starts hidden; only playSound with stopPrevious makes it visible.
	 */
	public MyMediaPlayer( Context context ) {
		super( context );
		setVisibility(View.GONE);
		pauseIcon =  BitmapFactory.decodeResource(getResources(), R.drawable.control_pause_blue);
		playIcon =  BitmapFactory.decodeResource(getResources(), R.drawable.control_play_blue);
	}		

	public void onDraw( Canvas canvas ){
		super.onDraw(canvas);

		// For example, a 320-pixel-wide canvas gives 320 - 50 - 5 = 265 pixels of line.
		lineLength = canvas.getWidth() - startXPos - 5;
		
		Paint myPaint = new Paint();
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setAntiAlias(true);
		myPaint.setTextSize(14);
		MyAudioPlayer player = null;
		if( players.size() > 0 ) {
			player = players.get(0);
			if( player != null) {
				if( player.player == null ) {
					canvas.drawText("Loading: \"" + player.theName + "\"", 10, 14, myPaint);
				} else {
					canvas.drawText("Playing: \"" + player.theName + "\"", 10, 14, myPaint);
					String theZero = ":";
					int currSeconds = player.player.getCurrentPosition()/1000;
					// Pads seconds below 10, so 65 seconds prints 1:05 and 75 prints 1:15.
					if( currSeconds - (currSeconds / 60) * 60 < 10 )
						theZero = ":0";
					canvas.drawText(""+(currSeconds / 60) + theZero + (currSeconds - (currSeconds / 60) * 60), startXPos + lineLength - 35, 14, myPaint);
				}
			}
		}
		canvas.drawLine(startXPos, 30, startXPos + lineLength, 30, new Paint());
		if( isPaused ) {
			canvas.drawBitmap( playIcon, 17, 18, myPaint);
		} else {
			canvas.drawBitmap( pauseIcon, 17, 18, myPaint);
		}
		// tick marks along the progress line
		for( int i=0; i<17; i++ ){
			float X1 = ((lineLength / 16) * i) + startXPos;
			// 17 ticks split the line into 16 parts, and the last one is pinned to the exact end
			// so that float rounding cannot leave it short.
			if (i==16) X1 = lineLength + startXPos;
			// Heights are 10 at ticks 0, 8 and 16, 7 at ticks 4 and 12, 5 at the other even ticks
			// and 3 at odd ones.
			float h = 3;
			if (i%8 == 0) {
				h=10;
			} else if (i%4 == 0) {
				h = 7;
			} else if (i%2 == 0 ) {
				h = 5;
			}
			canvas.drawLine( X1, 30 - h,
							 X1, 30 + h, new Paint() );
		}
		float cPoint = startXPos;
		// While dragging, the dot follows the finger. Otherwise it sits at position/duration along
		// the line, so 30s of 120s on a 200-pixel line puts it at 50 + 50 = 100.
		if( touching ) {
			cPoint = touchpoint;			
		} else if( player != null && player.player != null){									
			cPoint = ((float)player.player.getCurrentPosition() / (float)player.player.getDuration()) * lineLength + startXPos;									
		}
		myPaint.setARGB(255, 191, 148, 69);
		canvas.drawCircle( cPoint, 30, 5, myPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Takes whatever width the parent offers and a fixed height of 42.
		setMeasuredDimension( desiredWidth, 42);
	}
	
	public boolean onTouchEvent( MotionEvent event) {
		// A down event, or a move that arrives with no drag in progress, is handled only if the
		// head player is loaded. A raw screen X left of startXPos toggles play/pause; anywhere
		// else a drag begins, clamped to the line's end.
		if( event.getAction()==MotionEvent.ACTION_DOWN || (!touching && event.getAction() == MotionEvent.ACTION_MOVE) ) {
			if( getCurrentPlayer() != null ) {
				if( event.getRawX() < startXPos ) {
					playPause();
				} else {
					touching = true;
					touchpoint = Math.min(event.getRawX(), startXPos + lineLength);
				}
			}						
		} else if( touching && event.getAction() == MotionEvent.ACTION_MOVE ) {
			// Moves outside the line are ignored, so the dot stays at its last in-range spot.
			if( event.getRawX() >= startXPos && event.getRawX() <= startXPos + lineLength)
				touchpoint = event.getRawX();
		} else if( touching && (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
			touching = false;			
			// Seeks to the same fraction of the duration: touchpoint 150 with startXPos 50 and
			// lineLength 200 seeks halfway.
			MediaPlayer player = getCurrentPlayer();
			if( player != null )
				player.seekTo((int) (((touchpoint - startXPos)/lineLength) * player.getDuration()));
		}

		// Consumes every event, including those that arrive before anything is loaded.
		return true;
	}

	public void playSound( String file, String name ) {	
		playSound( file, name, true);
	}
	
	public void playSound( final String file, String name, boolean stopPrevious ){
		if (playSound){					
			Log.i("eotw app", "Playing Sound: " + file + " Called: " + name);
			// Clears the whole queue first, but stopSound acts only when the head already has a
			// prepared player.
			if( stopPrevious )
				stopSound(true);	
			soundPlaying = true;									
			final MyAudioPlayer myAV = new MyAudioPlayer();
			myAV.player = null;
			myAV.theName = name;
			myAV.file = file;			
			players.add(myAV);
			// A replacing sound loads through mLoadHandler and restarts the redraw loop; removing
			// the callback first keeps a single loop running. A queued sound prepares on its own
			// thread and waits at its place in the list.
			if( stopPrevious ) {
				setVisibility(View.VISIBLE);
				MyRunnable mr = new MyRunnable( myAV );
				mLoadHandler.postDelayed(mr, 10);
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.postDelayed(mUpdateTimeTask, 100);
			} else {
				Thread t = new Thread() {
					public void run(){
						playSoundThread(myAV);						
					}
				};
				t.start();				
			}
		}
	}
	
	/**
	 * prepare() blocks, so this runs either on mLoadHandler or on a new thread. A loaded entry
	 * starts at once only if it is the head by then; otherwise stopSound starts it later.
	 */
	public void playSoundThread( final MyAudioPlayer sound ) {
		sound.player = audioPlayerWithContentsOfFile(sound.file);
		if( sound.player == null ) {
			soundPlaying = false;
			// A sound that cannot be loaded leaves the list on the UI thread. If it was current,
			// the next one starts when already prepared; with nothing left the view hides.
			mLoadHandler.post(new Runnable() {
				public void run() {
					boolean wasCurrent = players.indexOf(sound) == 0;
					players.remove(sound);
					if( players.size() == 0 ) {
						mHandler.removeCallbacks(mUpdateTimeTask);
						setVisibility(View.GONE);
					} else if( wasCurrent && players.get(0).player != null ) {
						isPaused = false;
						players.get(0).player.start();
					}
				}
			});
		} else if( players != null && players.size() > 0 && players.get(0) == sound ) {
			isPaused = false;
			sound.player.start();
		}		
	}
	
	public MediaPlayer getCurrentPlayer(){
		if( players.size() > 0 ) {
			MyAudioPlayer player = players.get(0);
			if( player != null && player.player != null) {
				return player.player;
			}
		}
		return null;
	}
	/**
	 * Does nothing while the head is still loading. Otherwise it flips between start and pause and
	 * records the state for the icon.
	 */
	public void playPause(){
		MediaPlayer player = getCurrentPlayer();
		if( player != null ){
			if( isPaused ) {
				player.start();
			} else {
				player.pause();
			}
			isPaused = !isPaused;
		}
	}
	public void stopSound() {
		stopSound(false);
	}
	/**
	 * With force, every queued player is also released and the list is emptied. Without force, the
	 * next entry starts here if it is already prepared; an entry still loading starts itself in
	 * playSoundThread if it is the head when its load ends.
	 */
	public void stopSound( boolean force ) {
		if( players != null && players.size() > 0 ) {
			MyAudioPlayer myAV = players.get(0);
			// Does nothing while the head has no player yet.
			if( myAV != null && myAV.player != null) {
				if( myAV.player.isPlaying()) {
					myAV.player.stop();
				}
				myAV.player.reset();
				myAV.player.release();
				myAV.player = null;
				players.remove(0);				
				if( force ) {
					for( MyAudioPlayer queued : players ) {
						if( queued.player != null )
							queued.player.release();
					}
					players.clear();
				}
				if( players.size() > 0 ) {
					myAV = players.get(0);
					if( myAV != null && myAV.player != null) {
						myAV.player.start();
					}
				} else {
					mHandler.removeCallbacks(mUpdateTimeTask);
					setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Prepares synchronously. On any exception it releases the half-built player and returns null,
	 * which playSoundThread treats as a failed load. Completion calls stopSound(false), so a
	 * finished sound advances the queue.
	 */
	public MediaPlayer audioPlayerWithContentsOfFile(String path) {
		MediaPlayer mp = null;
	    try {
	        mp = new MediaPlayer();
	        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopSound();
				}
	        });
	        mp.setDataSource(path);
	        mp.prepare();
	    } catch (Exception e) {
	       if( mp != null )
	    	   mp.release();
	       mp = null;
	    }
	    return mp;
	}

}
