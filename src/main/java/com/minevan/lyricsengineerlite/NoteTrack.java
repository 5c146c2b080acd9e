/*
 * Holds the NoteItem tokens of a melody row and scores their stress with the same span and
 * weighting rules as BeatTrack. The differences are that "P" rather than "" marks a token that
 * starts no span, and that any nonzero weight counts as accented. buildText must run before
 * assignAccents, which reads span. No next or previous links are built here.
 */
package com.minevan.lyricsengineerlite;

import java.util.ArrayList;

public class NoteTrack {
	
	String text = "";
	ArrayList<NoteItem> items = new ArrayList<>();

	void buildText()
	{
		int itemCount = items.size();
		int i = 0;
		int counted = 0;
		int j = 0;
		this.text = "";
		
		try
		{
			for (i=0; i<itemCount; i++)
			{
				this.text = this.text + items.get(i).text + " ";
				
				// A "P" after the first item gets span -1, and it also ends the span of the note
				// before it, since only "-" extends a span: "do - P" gives do a span of 2.
				if ((items.get(i).text.equals("-") || (items.get(i).text.equals("P"))) && (i>0))
				{
					items.get(i).span = -1;
				}
				else
				{
					counted = 1;
					for (j=i+1; j<itemCount; j++)
					{
						if (!items.get(j).text.equals("-"))
						{
							items.get(i).span = counted;
							break;
						}
						counted = counted + 1;
					}
					items.get(i).span = counted;
				}
			}
		}
		catch (Exception e) {}
	}

	
	void assignAccents()
	{
		int i = 0;
		int j = 0;
		
		for (i=0; i<items.size(); i++)
		{	
			// index mirrors the list position. A period of zero or less leaves beatLevel as it
			// was, and an exception skips the rest of that item's scoring.
			items.get(i).index = i;
			
			try
			{
			if (items.get(i).period > 2)
			{
				if ((i % items.get(i).period) < (items.get(i).period / 4))
					items.get(i).beatLevel = 4;
				else if ((i % items.get(i).period) < (items.get(i).period * 2 / 4))
					items.get(i).beatLevel = 0;
				else if ((i % items.get(i).period) < (items.get(i).period * 3 / 4))
					items.get(i).beatLevel = 2;
				else if ((i % items.get(i).period) < (items.get(i).period * 4 / 4))
					items.get(i).beatLevel = 0;
			}
			else
			{
				if (items.get(i).period == 2)
				{
					if ((i % items.get(i).period) == 0)
						items.get(i).beatLevel = 4;
					else
						items.get(i).beatLevel = 0;
				}
				else if (items.get(i).period == 1)
				{
					items.get(i).beatLevel = 4;
				}
			}
			
			if ((i % 4) == 0)
				items.get(i).barLevel = 4;
			else if ((i % 2) == 0)
				items.get(i).barLevel = 2;
			else
				items.get(i).barLevel = 0;
			
			if ((items.get(i).beatLevel == 4) && (items.get(i).barLevel == 4))
				items.get(i).weight = 8;
			else if ((items.get(i).beatLevel == 4) && (items.get(i).barLevel == 2))
				items.get(i).weight = 4;
			else if ((items.get(i).beatLevel == 4) && (items.get(i).barLevel == 0))
				items.get(i).weight = 2;
			else if ((items.get(i).beatLevel == 2) && (items.get(i).barLevel == 4))
				items.get(i).weight = 4;
			else if ((items.get(i).beatLevel == 2) && (items.get(i).barLevel == 2))
				items.get(i).weight = 2;
			else if ((items.get(i).beatLevel == 2) && (items.get(i).barLevel == 0))
				items.get(i).weight = 0;
			else if ((items.get(i).beatLevel == 0) && (items.get(i).barLevel == 4))
				items.get(i).weight = 2;
			else if ((items.get(i).beatLevel == 0) && (items.get(i).barLevel == 2))
				items.get(i).weight = 0;
			else if ((items.get(i).beatLevel == 0) && (items.get(i).barLevel == 0))
				items.get(i).weight = 0;
			
			items.get(i).maxWeight = 0;
			}
			catch (Exception e) {}

		}
		
		for (i=0; i<items.size(); i++)
		{	
			if (items.get(i).span != -1)
			{
				int maxWeight = 0;
				maxWeight = items.get(i).weight;
				
				for (j=i; j<=i+items.get(i).span-1; j++)
				{
					if (items.get(j).weight > maxWeight)
						maxWeight = items.get(j).weight;
				}
					
				items.get(i).maxWeight = maxWeight;
			}
		}
		
		// Unlike BeatTrack, a maxWeight of 2 already counts as stressed here. Only spans whose
		// items all weigh 0, and every span -1 item, stay unaccented.
		for (i=0; i<items.size(); i++)
		{
			if (items.get(i).maxWeight > 0)
				items.get(i).accent = 1; //strong stress nuclear accent
			else
				items.get(i).accent = 0;
		}
	}
	
	/**
	 * Each space-separated token becomes one NoteItem, beatsPerBar its period; two spaces in a row
	 * yield an "" token.
	 */
	public NoteTrack(String source, int beatsPerBar)
	{
		String[] parts = source.split(" ");
		
		for (final String p : parts)
		{
			NoteItem item = new NoteItem(p, beatsPerBar);
			items.add(item);
		}
	}
	
}
