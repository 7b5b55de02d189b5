// Stand-in for the store's side of the in-app billing service (version 3), bound by SFBilling.
// It lists each SKU asked for, owns nothing and takes no payment: its buy screen answers that
// the user left without paying. Nothing here sets it to paid.
package com.zalbetix.townjump;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreBillingService extends IInAppBillingService.Stub
{
    /** The intent that binds the billing service, as SFBilling sends it. */
    public static final Intent BIND_INTENT = new Intent( "com.android.vending.billing.InAppBillingService.BIND" ).setPackage( "com.android.vending" );
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    /** The purchases the user owns, as purchase data to its signature. */
    public final Map<String, String> mOwned = new LinkedHashMap<String, String>();
    private final Context mContext;

    public StoreBillingService( Context context )
    {
        mContext = context;
    }

    @Override
    public Bundle getSkuDetails( int apiVersion, String packageName, String type, Bundle skusBundle )
    {
        ArrayList<String> mDetails = new ArrayList<String>();
        ArrayList<String> mSKUs = skusBundle.getStringArrayList( "ITEM_ID_LIST" );
        try
        {
            for ( int i = 0; i < mSKUs.size(); i++ )
            {
                // Each listed item costs 0.99 more than the one before it.
                long nMicros = ( i + 1 ) * 990000L;
                mDetails.add( new JSONObject().put( "productId", mSKUs.get( i ) ).put( "type", type )
                        .put( "title", "Title of " + mSKUs.get( i ) ).put( "description", "Description of " + mSKUs.get( i ) )
                        .put( "price", String.format( "$%.2f", nMicros / 1e6 ) ).put( "price_amount_micros", nMicros )
                        .put( "price_currency_code", "USD" ).toString() );
            }
        }
        catch ( JSONException ex )
        {
            throw new IllegalStateException( ex );
        }
        Bundle mAnswer = new Bundle();
        mAnswer.putInt( "RESPONSE_CODE", RESULT_OK );
        mAnswer.putStringArrayList( "DETAILS_LIST", mDetails );
        return mAnswer;
    }

    @Override
    public Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken )
    {
        Bundle mAnswer = new Bundle();
        mAnswer.putInt( "RESPONSE_CODE", RESULT_OK );
        mAnswer.putStringArrayList( "INAPP_PURCHASE_DATA_LIST", new ArrayList<String>( mOwned.keySet() ) );
        mAnswer.putStringArrayList( "INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>( mOwned.values() ) );
        return mAnswer;
    }

    @Override
    public Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload )
    {
        Intent mBuyScreen = new Intent( "com.android.vending.billing.PURCHASE" ).putExtra( "sku", sku ).putExtra( "developerPayload", developerPayload );
        Bundle mAnswer = new Bundle();
        mAnswer.putInt( "RESPONSE_CODE", RESULT_OK );
        mAnswer.putParcelable( "BUY_INTENT", PendingIntent.getActivity( mContext, 0, mBuyScreen, PendingIntent.FLAG_IMMUTABLE ) );
        return mAnswer;
    }

    /** What the buy screen gives back: no payment is taken, so the user left without a purchase. */
    public static Intent buyScreenAnswer()
    {
        return new Intent().putExtra( "RESPONSE_CODE", RESULT_USER_CANCELED );
    }
}
