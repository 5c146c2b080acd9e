/*
 * Plays the rows in MainActivity.noteItems on a background thread, one row per note length, and
 * mirrors the progress on the UI thread. Each pass of playSong marks a row visible and publishes
 * its index so onProgressUpdate can colour it. It then starts or stops the row's note and click
 * and sleeps out the rest of the row. Sound goes through MainActivity.player unless
 * soundPoolFallback selects the two SoundPools. The key and click handles carried between rows let
 * each new note stop the one before it, and between passes the task can trigger the melody-hunt
 * actions.
 */
package com.minevan.lyricsengineerlite;

import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.widget.TextView;

class PlaybackTask extends AsyncTask<Void, String, String> {
	
	private MainActivity activity;
	boolean cancelled = false;
	int count = 0;
	
	/**
	 * Returns the SoundPool stream id, or -1 on any exception. A "P" plays its mapped sound at
	 * zero volume.
	 */
	public int playMelodySound(String item, int priority)
	{
		try
		{
			if (!item.equals("P"))
			{
				int soundId = MainActivity.soundIdMap.get(item);
				return MainActivity.soundPool.play(soundId, MainActivity.volumeRatio,
		                   MainActivity.volumeRatio, priority, 0, 1f);
			}
			else
			{
				//generate silence
				int soundId = MainActivity.soundIdMap.get(item);
				return MainActivity.soundPool.play(soundId, 0,
		                   0, priority, 0, 1f);				
			}
		}
		catch (Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * Unlike playMelodySound, this returns the sound id rather than a stream id, and playSong
	 * later passes that id to player.stopSound. "P" starts nothing and returns -1.
	 */
	public int startMelodySound(String item, int priority)
	{
		try
		{
			if (!item.equals("P"))
			{
				int soundId = MainActivity.soundIdMap.get(item);
				if (soundId>=0)
					MainActivity.player.startSound(soundId);
				return soundId;
			}
			else
			{
				return -1;
			}
		}
		catch (Exception e)
		{
			return -1;
		}
	}
	
	public void playSong(boolean useAutoRepeat)
	{
		String note = "";
		boolean highlighted = false;
		long startTime = 0;
		int i;
		
		int lastKeyResource = 0;
		int keyResource = 0;

		int clickResource = 0;
		int lastClickResource = 0;
		
		int priority = 100;
		int noteDuration = 0;
		int playCount = 1;
		
		// With auto-repeat the song loops 100 passes, or 1000 when auto lyrics are allowed;
		// cancellation ends it sooner.
		if (useAutoRepeat)
			if (MainActivity.allowAutoLyrics)
				playCount = 1000; //will be broken 
			else
				playCount = 100;
		
		//note sound
		for (int l = 0; l<playCount; l++)
		{
			// Every melodyHuntCount passes, never before the first, it waits one second and asks
			// the UI thread for one hunt action. The action is chosen by the first of
			// harmonyEditable, autoLyricsMode and lyricsLocked that is set, and the task then
			// waits two seconds more.
			if ((l>0) && ((l % MainActivity.melodyHuntCount)==0) && MainActivity.allowAutoLyrics)
			{
				if (MainActivity.harmonyEditable)
				{
					SystemClock.sleep(1000);
					publishProgress("melodyhuntsurpriseme", "", "");
					SystemClock.sleep(2000);
				}
				else if (MainActivity.autoLyricsMode)
				{
					SystemClock.sleep(1000);
					publishProgress("melodyhuntautocompose", "", "");
					SystemClock.sleep(2000);
				}
				else if (MainActivity.lyricsLocked)
				{
					SystemClock.sleep(1000);
					publishProgress("melodyhuntharmony", "", "");
					SystemClock.sleep(2000);
				}
			}
			
			for (i=0; i<MainActivity.noteItems.size(); i++)
			{	
				if (cancelled || isCancelled())
				{
					// Setting playCount to 1 ends the outer loop as well. After its increment l is
					// at least 1, so l<1 fails once this pass's closing stop calls have run.
					playCount = 1; //just to get out of the loop 
					break; // l only
				}

				try
				{
					MainActivity.noteItems.get(i).visible = true;
					publishProgress("", "", String.valueOf(i)); //progress[2] visual effect
				}
				catch (Exception e)
				{
					continue;
				}
		
				startTime = System.currentTimeMillis();
				note = "";

				try
				{
						note = MainActivity.noteItems.get(i).selectedKey.trim();
						highlighted = MainActivity.noteItems.get(i).highlighted;
				}
				catch (Exception e)
				{}
				
				try
				{
					// Row length in ms is (4000 / noteType) times one beat in seconds. At tempo
					// 120 and noteType 8, that is 500 × 0.5 = 250 ms.
					double beatDuration = 60.0d / MainActivity.tempo;
					noteDuration = (int)((4000 / MainActivity.noteType) * beatDuration);
					priority = priority + 1;
					if (priority >= 1000000)
						priority = 1000000;
	
					// A "-" row skips this block, so the previous note keeps sounding through it.
					// "P" stops that note and leaves no handle.
					if (MainActivity.soundOn && !note.equals("-"))
					{
						if (!MainActivity.soundPoolFallback)
						{
							if (!note.equals("P"))
							{
								if (keyResource>=0)
									MainActivity.player.stopSound(keyResource);
								keyResource = startMelodySound(note.trim(), priority+10);
							}
							else
							{
								if (keyResource>=0)
									MainActivity.player.stopSound(keyResource);
								keyResource = -1;
							}
						}
						else
						{
							try
							{
								if (Build.VERSION.SDK_INT<MainActivity.stopStreamsBelowSdk)
									MainActivity.soundPool.stop(keyResource);
							}
							catch (Exception e) {}
							try
							{
								lastKeyResource = playMelodySound(note.trim(), priority);
								keyResource = lastKeyResource;
							}
							catch (Exception e)
							{}
						}
					}
				}
				catch (Exception e)
				{
					continue;
				}
	
	
				try
				{
					if (MainActivity.clickOn)
					{
						int accentLevel = activity.melodyTrack.items.get(i).accent;
						// The click sounds on rows that carry a real note or are highlighted, and
						// it always uses the strong click sample.
						if ((!note.equals("-") && !note.equals("P")) || highlighted)
						{
							if (!MainActivity.soundPoolFallback)
							{
								if (clickResource>=0)
									MainActivity.player.stopSound(clickResource);
								clickResource = startClickSound("clickstrong");
							}
							else
							{
								try
								{
									if (Build.VERSION.SDK_INT<MainActivity.stopStreamsBelowSdk)
										MainActivity.secondSoundPool.stop(clickResource);
								}
								catch (Exception e)
								{}
								try
								{
									clickResource = playClickSound("clickstrong", priority);
									lastClickResource = clickResource;
								}
								catch (Exception e) {}
							}
						}
					}
	
				}
				catch (Exception e)
				{
					continue;
				}
	
				//delay using (System.currentTimeMillis() - startTime) accounts for processor time
				int msRemaining = 0;
				try
				{
					msRemaining = noteDuration - (int)((System.currentTimeMillis() - startTime));
				}
				catch (Exception e)
				{
					continue;
				}
	
				
				try
				{
					int shortening = 0;
					// Only the last row is shortened by lastRowShortening. rowShortening is taken off
					// every row.
					if (i == MainActivity.noteItems.size()-1)
						shortening = MainActivity.lastRowShortening;
	
					SystemClock.sleep(msRemaining - (MainActivity.rowShortening + shortening));
				}
				catch (Exception e)
				{}
				
				try
				{
					MainActivity.noteItems.get(i).visible = false;
				}
				catch (Exception e)
				{}
			}
	
							
			// At the end of each pass, including a cancelled one, the held note and click are
			// stopped, so nothing keeps sounding into the hunt pause or past the song.
			if (!MainActivity.soundPoolFallback)
			{
				try
				{
					if (keyResource>=0)
					{
						MainActivity.player.stopSound(keyResource);
						keyResource = -1;
					}
				}
				catch (Exception e)
				{}
				
				try
				{
					if (clickResource>=0)
					{
						MainActivity.player.stopSound(clickResource);
					}
				}
				catch (Exception e)
				{}
			}
			else
			{
				try
				{
					MainActivity.soundPool.stop(lastKeyResource);
					MainActivity.secondSoundPool.stop(lastClickResource);
				}
				catch (Exception e)
				{}
			}
		}
	}

	/**
	 * Click counterpart of playMelodySound: it looks the sample up in volumeMap and plays it on
	 * the second pool, so clicks and notes use separate streams. Any exception gives -1.
	 */
	public int playClickSound(String item, int priority)
	{
		try
		{
			if (!item.equals("P"))
			{
				int soundId = MainActivity.volumeMap.get(item);
				return MainActivity.secondSoundPool.play(soundId, MainActivity.volumeRatio,
		                   MainActivity.volumeRatio, priority, 0, 1f);
			}
			else
			{
				//generate silence
				int soundId = MainActivity.volumeMap.get(item);
				return MainActivity.secondSoundPool.play(soundId, 0,
		                   0, priority, 0, 1f);				
			}
		}
		catch (Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * Returns the click's sound id for later stopSound calls. For "P" it returns the mapped id
	 * without starting anything.
	 */
	public int startClickSound(String item)
	{
		try
		{
			if (!item.equals("P"))
			{
				int soundId = MainActivity.volumeMap.get(item);
				if (soundId>=0)
					MainActivity.player.startSound(soundId);
				return soundId;
			}
			else
			{
				int soundId = MainActivity.volumeMap.get(item);
				return soundId;
			}
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public PlaybackTask(MainActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    protected void onPreExecute() {
    }
    
    @Override
    protected String doInBackground(Void...nothing) {
    	try
    	{
    		playSong(true);
    	}
    	catch (Exception e)
    	{}
        return null;
    }

    /**
     * This runs only after doInBackground has returned; playSong checks isCancelled() as well as
     * cancelled before each row, so cancel(true) stops it at the next row.
     */
    @Override
    protected void onCancelled() {
        cancelled = true;
    }

    @Override
    protected void onProgressUpdate(String...progress) {
    	// An auto-compose hunt message runs compose on the UI thread. Every other message, hunt
    	// names included, is written into the two text views.
    	if (progress[0].equals("melodyhuntautocompose"))
    	{
        	try
        	{
        		activity.compose(false);
        	}
        	catch (Exception e)
        	{}
    	}
    	else
    	{
        	try
        	{
        		activity.noteChart.invalidate();
        	}
        	catch (Exception e)
        	{}
        	
        	try
        	{
        		((TextView)activity.findViewById(R.id.activeharmony)).setText(progress[0]);
        		((TextView)activity.findViewById(R.id.activemelodyshift)).setText(progress[1]);
        		
        		try
        		{
        			// progress[2] is the row index: that row turns red and the row before it is
        			// cleared. For row 0 the clear fails on index -1 and is skipped, so the last
        			// row stays red until row 1 clears it.
        			MainActivity.noteItems.get(Integer.valueOf(progress[2])).setRedBackground();
        		}
        		catch (Exception e) {}
        		MainActivity.noteItems.get(Integer.valueOf(progress[2])-1).clearBackground();
        		if ((Integer.valueOf(progress[2])-1)==0)
        			MainActivity.noteItems.get(MainActivity.noteItems.size()-1).clearBackground();
        	}
        	catch (Exception e)
        	{}
    	}

    }

    @Override
    protected void onPostExecute(String result) {
    }
}
