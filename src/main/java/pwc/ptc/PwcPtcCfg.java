/*
 * Exposes a fixed version name string and integer version code as public constants.
 */
package pwc.ptc;

import com.tortatix.push.Proguard;

public class PwcPtcCfg implements Proguard {
	/** 版本名字 */
	public static final String PWC_PTC_CFG_VER_NAME = "2.6.0";
	/** 版本号 */
	public static final int PWC_PTC_CFG_VER_CODE= 0x0103;
}
