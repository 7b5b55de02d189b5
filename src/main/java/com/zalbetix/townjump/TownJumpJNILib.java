/*
 * Declares the native entry points of the TownJumpJNI library and caches startup values from the
 * activity. SetInitParams fills the static fields, and SetScreenParams and SetScreenSize overwrite
 * size and orientation. InitGame passes whatever is cached at that moment to InitGE20, so it must
 * run after SetInitParams. The other natives cover rendering, input, lifecycle, download
 * completion, the shop and ad display.
 */
package com.zalbetix.townjump;

import android.content.res.AssetManager;

class TownJumpJNILib
{

    private static AssetManager m_AssetMgr;
    private static boolean m_blIsRetina = false;
    private static int m_nScrWidth = 0;
    private static int m_nScrHeight = 0;
    private static String mStrPath, mStrPathExt;
    private static String m_strLang;
    public static int m_nOrientation = 0;
    
    /**
     * Runs once, on first use of the class; if the library cannot be loaded, UnsatisfiedLinkError
     * propagates and the class cannot be used.
     */
    static 
    {
        System.loadLibrary( "TownJumpJNI" );
    }

    static void SetInitParams( AssetManager assetMgr, int nWidth, int nHeight, int nOrientation, boolean blRetina, String strInternalPath, String strExternalPath, String strDefSystemLanguage )
    {
        m_AssetMgr = assetMgr;
        m_blIsRetina = blRetina;
        m_nScrWidth = nWidth;
        m_nScrHeight = nHeight;
        m_nOrientation = nOrientation;
        mStrPath = strInternalPath;
        mStrPathExt = strExternalPath;
        m_strLang = strDefSystemLanguage;
    }

    /**
     * Called before SetInitParams has run, this passes a null AssetManager, null paths and zero
     * sizes.
     */
    public static void InitGame() 
    {
        InitGE20( m_AssetMgr, m_nScrWidth, m_nScrHeight, m_nOrientation, m_blIsRetina, mStrPath, mStrPathExt, m_strLang );
    }
    
    /**
     * Only stores the values; native code is not told and receives them at the next InitGame.
     */
    public static void SetScreenParams( int nWidth, int nHeight, int nOrientation )
    {
        m_nScrWidth = nWidth;
        m_nScrHeight = nHeight;
        m_nOrientation = nOrientation;
    }

    public static void SetScreenSize( int nWidth, int nHeight )
    {
        m_nScrWidth = nWidth;
        m_nScrHeight = nHeight;
    }

    /**
     * Arguments come in the same order as SetInitParams: width and height in pixels, and
     * orientation 0, 1 or 2 as the activity computes it.
     */
    public static native void InitGE20( AssetManager assetMgr, int width, int height, int orientation, boolean isRetina, String strInternalPath, String strExternalPath, String strDefSystemLanguage );
    public static native void OnSurfaceChanged( int width, int height, int orientation );
    public static native void OnSurfaceCreated();
    public static native void Tick();
    public static native void OnTouch( int actionType, float finX, float finY, int pointerNum );
    public static native void OnTap( float finX, float finY );
    public static native void OnScroll( int actionType, float finIX, float finIY, float finFX, float finFY, float finSX, float finSY );
    public static native void OnPause();
    public static native void OnResume();
    public static native void OnLowMemory();
    public static native void ShutDownGE20();

    /**
     * Called by SFDownload on the UI thread with the full response body and the id given when the
     * download started.
     */
    public static native void DownloadComplete( byte[] downloadedBytes, String strMsgId );
    
    public static native void AddPriceNode( int mProductId, String strId, String strDescription, double mPrice );
    public static native void CreateShopDP();
    public static native void ApplyShopDP();
    public static native void BuyItem(int nIntId);
    public static native String GetSKU(int nIntId);
    public static native boolean CheckDeveloperPayload( int nIntId, String strPayload );
    public static native String GetAppKey();
    public static native void RestoreItem( int nIntId );

    public static native boolean IsGameInited();
    public static native void StartShowingInterstitial();
    public static native void EndShowingInterstitial();
    public static native void StartShowingRewardedVideo();
    public static native void EndShowingRewardedVideo();

}
