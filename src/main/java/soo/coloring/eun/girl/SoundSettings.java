package soo.coloring.eun.girl;

/**
 * The fields are static, so their values last for the whole process rather than for one activity.
 */
class SoundSettings {
	
	/** 배경음악 재생 여부를 저장 */
	public static boolean bgmOn = true; 
	
	/** 배경음악 중지 여부를 결정 */
	public static boolean isSoundPaused = false;  
	

}
