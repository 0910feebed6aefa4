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
		// The ad needs both a count of 5 or more and a loaded interstitial; until one has loaded
		// the count keeps rising.
		if (count >= 5) {
			if (SoundSettings.isInterstitialLoaded)
			{
				activity.showInterstitialAd();
				SoundSettings.isInterstitialLoaded = false;
				count = 0;
			}
		}
	}
}
