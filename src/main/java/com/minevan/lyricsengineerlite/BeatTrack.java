/*
 * Splits a line into BeatNote tokens and derives a metrical stress for each one. prepare must call
 * buildText, then assignAccents, then linkBeats. The accents read the spans that buildText sets,
 * and linkBeats looks items up by the index that assignAccents writes. A "-" token holds the
 * previous token on.
 */
package com.minevan.lyricsengineerlite;

import java.util.ArrayList;

public class BeatTrack {

	String text = "";
	ArrayList<BeatNote> items = new ArrayList<>();
	
	void prepare()
	{
		buildText();
		assignAccents();
		linkBeats();
	}

	/**
	 * Chains the items whose text is neither "-" nor "" through next and previous, then points the
	 * last one's next back at the first. So "la - di" gives la→di→la, and a single sounding item
	 * links to itself.
	 */
	void linkBeats()
	{
		int lastIndex = 0;
		int i = 0;
		BeatNote previous = null;
		
		for (i=0; i<items.size(); i++)
		{			
			if (!items.get(i).text.equals("-") && !items.get(i).text.equals(""))
			{
				lastIndex = items.get(i).index;
				
				if (previous != null)
				{
					previous.next = items.get(i);
					items.get(i).previous = previous;
				}
				
				previous = items.get(i);
			}
		}
		
		// the last beat links back to the first one
		for (i=0; i<items.size(); i++)
		{
			if (!items.get(i).text.equals("-") && !items.get(i).text.equals(""))
			{
				items.get(lastIndex).next = items.get(i);
				break;
			}
		}
		
	}

	
	/**
	 * Span is -1 for a "-" or "" after the first item; otherwise it is 1 plus the run of "-" items
	 * right after it. In "la - - di", la gets 3 and di gets 1. Only "-" extends a run, so an ""
	 * ends it.
	 */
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
				
				if ((items.get(i).text.equals("-") || items.get(i).text.equals("")) && (i>0))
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
			items.get(i).index = i;
			
			try
			{
			// Beat level follows i's place within the item's period, cut into quarters by integer
			// division. Period 4 gives 4,0,2,0 and period 8 gives 4,4,0,0,2,2,0,0; period 2
			// alternates 4 and 0.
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
			
			// Bar level repeats every four items. Weight is 8 when both levels are 4; 4 for one 4
			// and one 2; 2 for (4,0), (2,2) or (0,4); and 0 otherwise.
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
		
		// With period 4, "la - - di" has weights 8,0,2,0. La's span covers three items, so its
		// maxWeight is 8 and its accent 1, while di stays at 0. A maxWeight of exactly 2 gives
		// accent 2 only when medium stress is on.
		for (i=0; i<items.size(); i++)
		{
			if (items.get(i).maxWeight > 2)
				items.get(i).accent = 1; //strong stress
			else if ((items.get(i).maxWeight == 2) && (MainActivity.useMediumStress))
				items.get(i).accent = 2;
			else
				items.get(i).accent = 0;
		}
	}
	
	public BeatTrack(String source, int beatsPerBar)
	{
		String[] parts = source.split(" ");
		
		for (final String p : parts)
		{
			BeatNote item = new BeatNote(p, beatsPerBar);
			items.add(item);
		}
	}
	
}
