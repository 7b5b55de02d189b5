/*
 * Stand-in for the game engine, libTownJumpJNI: one function for each native of TownJumpJNILib.
 * It draws and plays nothing. It records each call, one line "Name(arguments)" a call (byte
 * arrays by their length), and EngineCalls.takeCalls returns and clears the record.
 * IsGameInited is true once InitGE20 ran, until ShutDownGE20. GetSKU gives a few plain SKUs,
 * then null. GetAppKey gives no key and CheckDeveloperPayload refuses, so no purchase passes.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define FN( name ) JNICALL Java_com_zalbetix_townjump_TownJumpJNILib_##name
#define SKU_COUNT 3

static pthread_mutex_t mLock = PTHREAD_MUTEX_INITIALIZER;
static char *mCalls = NULL;
static size_t mUsed = 0, mSize = 0;
static int mInited = 0;

static void record( const char *fmt, ... )
{
    va_list args;
    va_start( args, fmt );
    int n = vsnprintf( NULL, 0, fmt, args );
    va_end( args );

    pthread_mutex_lock( &mLock );
    if ( mUsed + n + 2 > mSize )
    {
        mSize = ( mUsed + n + 2 ) * 2;
        mCalls = realloc( mCalls, mSize );
    }
    va_start( args, fmt );
    vsnprintf( mCalls + mUsed, n + 1, fmt, args );
    va_end( args );
    mUsed += n;
    mCalls[mUsed++] = '\n';
    mCalls[mUsed] = 0;
    pthread_mutex_unlock( &mLock );
}

/* A Java string as UTF-8, "null" for null. Give it back with unstr. */
static const char *str( JNIEnv *env, jstring s )
{
    return s ? ( *env )->GetStringUTFChars( env, s, NULL ) : "null";
}

static void unstr( JNIEnv *env, jstring s, const char *chars )
{
    if ( s )
    {
        ( *env )->ReleaseStringUTFChars( env, s, chars );
    }
}

#define PLAIN( name ) JNIEXPORT void FN( name )( JNIEnv *env, jclass c ) { record( #name "()" ); }
#define WITH_ID( name ) JNIEXPORT void FN( name )( JNIEnv *env, jclass c, jint id ) { record( #name "(%d)", id ); }

PLAIN( OnSurfaceCreated )
PLAIN( Tick )
PLAIN( OnPause )
PLAIN( OnResume )
PLAIN( OnLowMemory )
PLAIN( CreateShopDP )
PLAIN( ApplyShopDP )
PLAIN( StartShowingInterstitial )
PLAIN( EndShowingInterstitial )
PLAIN( StartShowingRewardedVideo )
PLAIN( EndShowingRewardedVideo )
WITH_ID( BuyItem )
WITH_ID( RestoreItem )

JNIEXPORT void FN( InitGE20 )( JNIEnv *env, jclass c, jobject assetMgr, jint width, jint height, jint orientation, jboolean isRetina, jstring internalPath, jstring externalPath, jstring language )
{
    const char *strInternal = str( env, internalPath ), *strExternal = str( env, externalPath ), *strLanguage = str( env, language );
    record( "InitGE20(%s,%d,%d,%d,%d,%s,%s,%s)", assetMgr ? "assets" : "null", width, height, orientation, isRetina, strInternal, strExternal, strLanguage );
    unstr( env, internalPath, strInternal );
    unstr( env, externalPath, strExternal );
    unstr( env, language, strLanguage );
    mInited = 1;
}

JNIEXPORT void FN( ShutDownGE20 )( JNIEnv *env, jclass c )
{
    record( "ShutDownGE20()" );
    mInited = 0;
}

JNIEXPORT jboolean FN( IsGameInited )( JNIEnv *env, jclass c )
{
    record( "IsGameInited()" );
    return mInited ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void FN( OnSurfaceChanged )( JNIEnv *env, jclass c, jint width, jint height, jint orientation )
{
    record( "OnSurfaceChanged(%d,%d,%d)", width, height, orientation );
}

JNIEXPORT void FN( OnTouch )( JNIEnv *env, jclass c, jint action, jfloat x, jfloat y, jint pointer )
{
    record( "OnTouch(%d,%g,%g,%d)", action, x, y, pointer );
}

JNIEXPORT void FN( OnTap )( JNIEnv *env, jclass c, jfloat x, jfloat y )
{
    record( "OnTap(%g,%g)", x, y );
}

JNIEXPORT void FN( OnScroll )( JNIEnv *env, jclass c, jint action, jfloat ix, jfloat iy, jfloat fx, jfloat fy, jfloat sx, jfloat sy )
{
    record( "OnScroll(%d,%g,%g,%g,%g,%g,%g)", action, ix, iy, fx, fy, sx, sy );
}

JNIEXPORT void FN( DownloadComplete )( JNIEnv *env, jclass c, jbyteArray bytes, jstring msgId )
{
    const char *strMsgId = str( env, msgId );
    record( "DownloadComplete(%d,%s)", bytes ? ( *env )->GetArrayLength( env, bytes ) : -1, strMsgId );
    unstr( env, msgId, strMsgId );
}

JNIEXPORT void FN( AddPriceNode )( JNIEnv *env, jclass c, jint id, jstring sku, jstring description, jdouble price )
{
    const char *strSKU = str( env, sku ), *strDescription = str( env, description );
    record( "AddPriceNode(%d,%s,%s,%g)", id, strSKU, strDescription, price );
    unstr( env, sku, strSKU );
    unstr( env, description, strDescription );
}

JNIEXPORT jstring FN( GetSKU )( JNIEnv *env, jclass c, jint id )
{
    char sku[32];
    record( "GetSKU(%d)", id );
    if ( id < 0 || id >= SKU_COUNT )
    {
        return NULL;
    }
    snprintf( sku, sizeof sku, "item_%d", id );
    return ( *env )->NewStringUTF( env, sku );
}

JNIEXPORT jstring FN( GetAppKey )( JNIEnv *env, jclass c )
{
    record( "GetAppKey()" );
    return NULL;
}

JNIEXPORT jboolean FN( CheckDeveloperPayload )( JNIEnv *env, jclass c, jint id, jstring payload )
{
    const char *strPayload = str( env, payload );
    record( "CheckDeveloperPayload(%d,%s)", id, strPayload );
    unstr( env, payload, strPayload );
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_zalbetix_townjump_EngineCalls_takeCalls( JNIEnv *env, jclass c )
{
    pthread_mutex_lock( &mLock );
    jstring calls = ( *env )->NewStringUTF( env, mCalls ? mCalls : "" );
    mUsed = 0;
    if ( mCalls )
    {
        mCalls[0] = 0;
    }
    pthread_mutex_unlock( &mLock );
    return calls;
}
