package jp.co.dravalor.lib;

/**
 * CA Reward settings that the game's scripts set; UnityAndroidActivityClass.measure hands them to
 * CARController.
 */
public class CARewardSDKClass {
    public static String m_appkey;
    public static String m_cid;
    public static boolean m_mcwait;
    public static int m_nor;
    public static int m_cpi;
}
