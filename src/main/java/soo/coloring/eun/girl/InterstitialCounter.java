package soo.coloring.eun.girl;

public class InterstitialCounter
{
	int count;
	SoosPaintActivity activity;

	public InterstitialCounter(SoosPaintActivity activity)
	{
		count = 0;
		this.activity = activity;
	}

	public void onPaintChanged()
	{
		count++;
		// The ad needs both a count of 5 or more and the paused flag; until the flag is set the
		// count keeps rising.
		if (count >= 5) {
			if (SoundSettings.isSoundPaused)
			{
				activity.showInterstitialAd();
				SoundSettings.isSoundPaused = false;
				count = 0;
			}
		}
	}
}
