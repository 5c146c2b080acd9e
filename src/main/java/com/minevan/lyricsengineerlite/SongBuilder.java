/*
 * Builds the stress tracks for a song and picks modes from them. init turns the lyric and melody
 * lines into prepared BeatTracks and copies the melody's per-token weights onto
 * MainActivity.noteItems by position. pickMode then reads the melody tokens marked with "*" and
 * their accents to choose a Mode for a note row and apply it.
 */
package com.minevan.lyricsengineerlite;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

public class SongBuilder implements ChordListener {

	BeatTrack lyricTrack;
	BeatTrack melodyTrack;
	int beatsPerBar = 4;
	String name;
	MainActivity activity;
	public Context context;
	
	void init(String text, String melody, int beatsPerBar)
	{
		lyricTrack = new BeatTrack(text, beatsPerBar);
		lyricTrack.prepare();
		
		this.beatsPerBar = beatsPerBar;
		
		melodyTrack = new BeatTrack(melody, beatsPerBar);
		melodyTrack.prepare();
		
		try
		{
			applyAttributes();
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * Copying stops at the first index that either list lacks, because the exception ends the
	 * loop, and the later rows keep their old values. If context is not a MainActivity, the cast
	 * throws and nothing is copied.
	 */
	void applyAttributes()
	{
		try
		{
			activity = (MainActivity)context;
			
			
			for (int i=0; i<MainActivity.noteItems.size(); i++)
			{
				
				MainActivity.noteItems.get(i).beatLevel = melodyTrack.items.get(i).beatLevel;
				MainActivity.noteItems.get(i).barLevel = melodyTrack.items.get(i).barLevel; 
				MainActivity.noteItems.get(i).weight = melodyTrack.items.get(i).weight; 
				MainActivity.noteItems.get(i).maxWeight = melodyTrack.items.get(i).maxWeight;
				
			}
		}
		catch (Exception e)
		{}
	}
	
	public Mode pickMode(int startNoteIndex)
	{
		int lookIndex = startNoteIndex;
		int j = 0; int k = 0; int m = 0; String lowPattern = "";
		ArrayList<Mode> candidates = new ArrayList<>();
		ArrayList<String> candidateNames = new ArrayList<>();
		boolean foundStrict = false;
		Mode selectedMode = null;
		
		//find the opening star
		int i = lookIndex;
		int j1 = i; 
		// Walks back through consecutive starred tokens to the first of the run, unless the start
		// token is exactly "@*", which then begins the range by itself.
		while ((i>=0) && (melodyTrack.items.get(i).text.contains("*")) && (!melodyTrack.items.get(lookIndex).text.equals("@*")))
		{
			j1 = i;
			i = i - 1;
		}
		j = j1;
		lookIndex = j;
		//now j has the near side of the bracket
		//move forward to find the end of the bracket, limited by the syllable count
		for (i=j+1; i<melodyTrack.items.size(); i++)
		{
			try
			{
				if ((i-j) < MainActivity.syllablesNumber)
				{
					if ((melodyTrack.items.get(i).text.equals("*")) || (melodyTrack.items.get(i).text.equals("-")))
					{
						lookIndex = i;
						continue;
					}
					if ((i==melodyTrack.items.size()-1)) //end of song
					{
						if (melodyTrack.items.get(i).text.equals("@*"))
							break;
						lookIndex = i;
					}
					else
					{
						break;
					}
				}
				else
					{
						break;
					}
			}
			catch (Exception e)
			{
				break;
			}
		}
		
		//shrink the range from its end until some mode matches its stress pattern
		for (m=lookIndex; m>=j; m--)
		{
			lowPattern = "";
			// The pattern is the accents of the starred tokens from j to m; for example, accents
			// 1,0,2 give "102".
			for (k=j; k<=m; k++)
			{
				if (melodyTrack.items.get(k).text.contains("*"))
				{
					lowPattern = lowPattern + melodyTrack.items.get(k).accent;
				}
			}
			foundStrict = false;	
			for (Mode md : MainActivity.allModes)
			{
				if (md.matchesStrict(lowPattern)) //strict match
				{
					candidates.add(md);
					candidateNames.add(md.displayName);
					foundStrict = true;
				}
			}
			
			if (candidates.size()>10)
				break;
			// Loose matches are added after a strict hit, or without one when the pattern holds a
			// medium stress and there are few candidates. The first m that yields any candidate
			// ends the search.
			if (foundStrict || (!foundStrict && (lowPattern.contains("2") && candidates.size()<=3)))
			{
				for (Mode md : MainActivity.allModes)
				{
					if (md.matchesLoose(lowPattern) && !candidates.contains(md)) //loose match
					{
						candidates.add(md);
						candidateNames.add(md.displayName);
					}
				}
			}
			if (candidates.size()>0)
				break;
		}	
		
	
		if (candidates.size()>0)
		{
			// randomInt(1, n)-1 picks a uniform index from 0 to n-1. The row keeps the full
			// candidate list for its spinner, and a null result means no mode fit.
			selectedMode = candidates.get(randomInt(1, candidates.size())-1);
			MainActivity.noteItems.get(startNoteIndex).modes=candidates;
			MainActivity.noteItems.get(startNoteIndex).modeNames=candidateNames;
			MainActivity.noteItems.get(startNoteIndex).refreshModeSpinner();
			MainActivity.noteItems.get(startNoteIndex).selectedMode = selectedMode;
			MainActivity.noteItems.get(startNoteIndex).selectMode();
			MainActivity.noteItems.get(startNoteIndex).applyModeToRows();
			MainActivity.pickedModeNames = MainActivity.pickedModeNames + selectedMode.displayName + " ";
		}
		
		return selectedMode;
	}
	
	/**
	 * Returns a value from i0 to i1 inclusive; for example, (1,3) gives 1 + nextInt(3). If i1 <
	 * i0, nextInt throws and i0 is returned.
	 */
	int randomInt(int i0, int i1)
	{
		try
		{
			Random rand = new Random(); 
			return (i0 + rand.nextInt((i1-i0) + 1));
		}
		catch (Exception e) {}
		return i0;
	}
	
	public SongBuilder(Context context, String name)
	{
		this.context = context;
		this.name = name;
	}
}
