package soo.coloring.eun.girl;

/**
 * The fields are static, so their values last for the whole process rather than for one activity.
 */
class SoundSettings {
	
	/** 배경음악 재생 여부를 저장 */
	public static boolean bgmOn = true; 
	
	/** 전면 광고 로드 여부를 저장 */
	public static boolean isInterstitialLoaded = false;  
	

}
