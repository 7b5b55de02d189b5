/*
 * Connects to the store's billing service, sends native code the price of each of its items,
 * restores items the player already owns, and then runs single purchases through the store's buy
 * screen. onInit binds the service, and its connection callback stores it in the shared static
 * mService, which purchaseItem needs; onDestroy unbinds and clears it. purchaseItem keeps the item
 * id in mPurchaseId so that handleActivityResult, called later with the buy screen's answer,
 * grants that same item. Every item id, the key, the payload check and each grant go through
 * TownJumpJNILib.
 */
package com.zalbetix.townjump;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The in-app shop, through the store's billing service (version 3). Static entry points like
 * SFSocialNetworks, acting on the current activity through its weak reference. Prices and owned
 * items reach native code once the service is connected. A purchase or an owned item is granted
 * only when its signature passes SFSecurity with the app key and native code accepts its
 * developer payload.
 */
public class SFBilling 
{
    /**
     * Request code of the buy screen; handleActivityResult uses it to tell that screen's answer
     * from any other activity result.
     */
    private static final int RC_TJ_PURCHASE = 1001;
    private static final int BILLING_API_VERSION = 3;
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Set when the connection is made and cleared on disconnect or in onDestroy; purchaseItem does
     * nothing while it is null.
     */
    private static IInAppBillingService mService;
    /**
     * Kept so that onDestroy unbinds the same connection object that onInit bound.
     */
    private static ServiceConnection mServiceConnection;
    /**
     * Native item id of the last buy screen started, read when its answer reaches
     * handleActivityResult.
     */
    private static int mPurchaseId;

    /**
     * Binds the billing service for the current activity, and does nothing when there is none. The
     * setup work runs later, in onServiceConnected on the main thread, once the service is up.
     */
    public static void onInit()
    {
        // A final local, so the anonymous connection below can use the activity after onInit
        // returns.
        final TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null )
        {
            mServiceConnection = new ServiceConnection()
            {
                @Override
                public void onServiceConnected( ComponentName name, IBinder service )
                {
                    mService = IInAppBillingService.Stub.asInterface( service );
                    String strPackage = mCurrentTJActivity.getPackageName();
                    try
                    {
                        // Native code lists its items by id, from 0 until GetSKU gives none.
                        ArrayList<String> mSKUs = new ArrayList<String>();
                        // Asks for id 0, then for the id equal to the count so far, so the ids
                        // must run 0, 1, 2 without gaps. With three items it asks for 0, 1, 2 and
                        // 3, and stops when 3 gives null.
                        for ( String strSKU = TownJumpJNILib.GetSKU( 0 ); strSKU != null; strSKU = TownJumpJNILib.GetSKU( mSKUs.size() ) )
                        {
                            mSKUs.add( strSKU );
                        }

                        Bundle mQuery = new Bundle();
                        mQuery.putStringArrayList( "ITEM_ID_LIST", mSKUs );
                        // The answer Bundle holds RESPONSE_CODE and, when that is OK, DETAILS_LIST
                        // with one JSON string per product.
                        Bundle mDetails = mService.getSkuDetails( BILLING_API_VERSION, strPackage, ITEM_TYPE_INAPP, mQuery );
                        if ( mDetails.getInt( "RESPONSE_CODE" ) == BILLING_RESPONSE_RESULT_OK )
                        {
                            // AddPriceNode calls are made only between CreateShopDP and
                            // ApplyShopDP; a failed query sends none of the three.
                            TownJumpJNILib.CreateShopDP();
                            for ( String strDetails : mDetails.getStringArrayList( "DETAILS_LIST" ) )
                            {
                                SFInAppProduct mProduct = new SFInAppProduct( strDetails );
                                // The native id is the product's position in mSKUs, found by its
                                // productId, so a listing whose id was never asked for gives -1.
                                TownJumpJNILib.AddPriceNode( mSKUs.indexOf( mProduct.getProductId() ), mProduct.getProductId(), mProduct.getStoreDescription(), mProduct.getPriceFloatValue() );
                            }
                            TownJumpJNILib.ApplyShopDP();
                        }

                        // A null continuation token asks for the owned list from its start.
                        Bundle mOwned = mService.getPurchases( BILLING_API_VERSION, strPackage, ITEM_TYPE_INAPP, null );
                        if ( mOwned.getInt( "RESPONSE_CODE" ) == BILLING_RESPONSE_RESULT_OK )
                        {
                            ArrayList<String> mPurchases = mOwned.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );
                            ArrayList<String> mSignatures = mOwned.getStringArrayList( "INAPP_DATA_SIGNATURE_LIST" );
                            // The data and signature lists are read at the same index: signature i
                            // belongs to purchase data i.
                            for ( int i = 0; i < mPurchases.size(); i++ )
                            {
                                JSONObject mPurchase = new JSONObject( mPurchases.get( i ) );
                                int nIntId = mSKUs.indexOf( mPurchase.getString( "productId" ) );
                                // The && makes the payload check run only after the signature
                                // passes. A failure of either skips the item without logging.
                                if ( SFSecurity.verifyPurchase( TownJumpJNILib.GetAppKey(), mPurchases.get( i ), mSignatures.get( i ) ) && TownJumpJNILib.CheckDeveloperPayload( nIntId, mPurchase.optString( "developerPayload" ) ) )
                                {
                                    TownJumpJNILib.RestoreItem( nIntId );
                                }
                            }
                        }
                    }
                    catch ( RemoteException | JSONException ex )
                    {
                        // An exception ends setup where it happens: a JSON error in the price loop
                        // skips ApplyShopDP and the owned-item pass.
                        TownJumpActivity.logError( "Billing setup failed: " + ex );
                    }
                }

                @Override
                public void onServiceDisconnected( ComponentName name )
                {
                    // If the service comes back, onServiceConnected runs again and redoes the
                    // price and owned-item pass.
                    mService = null;
                }
            };

            // setPackage makes the service intent explicit, which newer Android requires for
            // bindService.
            Intent mServiceIntent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
            mServiceIntent.setPackage( "com.android.vending" );
            // BIND_AUTO_CREATE starts the service if it is not running.
            mCurrentTJActivity.bindService( mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE );
        }
    }

    /**
     * Called by native code to buy its item nIntId. The store's buy screen answers through
     * handleActivityResult.
     */
    public static void purchaseItem( int nIntId )
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        // Without a connected service or a current activity nothing is logged and no buy screen
        // opens.
        if ( mCurrentTJActivity != null && mService != null )
        {
            try
            {
                // The last argument is the developer payload. The store returns it in the purchase
                // data, and handleActivityResult passes it to CheckDeveloperPayload.
                Bundle mBuyIntent = mService.getBuyIntent( BILLING_API_VERSION, mCurrentTJActivity.getPackageName(), TownJumpJNILib.GetSKU( nIntId ), ITEM_TYPE_INAPP, "" );
                if ( mBuyIntent.getInt( "RESPONSE_CODE" ) != BILLING_RESPONSE_RESULT_OK )
                {
                    TownJumpActivity.logError( "Buy intent refused: " + mBuyIntent.getInt( "RESPONSE_CODE" ) );
                    return;
                }
                // Set only after the store accepts, so a refused request leaves the earlier id in
                // place.
                mPurchaseId = nIntId;
                PendingIntent mPendingIntent = mBuyIntent.getParcelable( "BUY_INTENT" );
                // The answer comes back through the activity's onActivityResult with
                // RC_TJ_PURCHASE as the request code.
                mCurrentTJActivity.startIntentSenderForResult( mPendingIntent.getIntentSender(), RC_TJ_PURCHASE, new Intent(), 0, 0, 0 );
            }
            catch ( RemoteException | IntentSender.SendIntentException ex )
            {
                TownJumpActivity.logError( "Purchase failed: " + ex );
            }
        }
    }

    /**
     * Returns false for results that are not the buy screen's. For those it grants the item
     * only when the store answered OK and the purchase passes both checks.
     */
    public static boolean handleActivityResult( int requestCode, int resultCode, Intent intent )
    {
        if ( requestCode != RC_TJ_PURCHASE )
        {
            return false;
        }

        // The grant rests on the intent's RESPONSE_CODE, not on resultCode. A missing extra reads
        // as -1, and a missing intent grants nothing, yet either still returns true.
        if ( intent != null && intent.getIntExtra( "RESPONSE_CODE", -1 ) == BILLING_RESPONSE_RESULT_OK )
        {
            String strData = intent.getStringExtra( "INAPP_PURCHASE_DATA" );
            String strSignature = intent.getStringExtra( "INAPP_DATA_SIGNATURE" );
            try
            {
                // The signature is checked first; the JSON parse and the payload check run only
                // after it passes. Both the check and the grant use mPurchaseId, the id set by the
                // last purchaseItem.
                if ( SFSecurity.verifyPurchase( TownJumpJNILib.GetAppKey(), strData, strSignature ) && TownJumpJNILib.CheckDeveloperPayload( mPurchaseId, new JSONObject( strData ).optString( "developerPayload" ) ) )
                {
                    TownJumpJNILib.BuyItem( mPurchaseId );
                }
            }
            catch ( JSONException ex )
            {
                TownJumpActivity.logError( "Purchase data failed to parse: " + ex );
            }
        }
        return true;
    }

    /**
     * Unbinds only when a connection exists and an activity is current. Both fields are cleared
     * either way, so a later purchaseItem does nothing.
     */
    public static void onDestroy()
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null && mServiceConnection != null )
        {
            mCurrentTJActivity.unbindService( mServiceConnection );
        }
        mServiceConnection = null;
        mService = null;
    }
}
