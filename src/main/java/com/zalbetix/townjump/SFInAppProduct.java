/*
 * Parses one store SKU-details JSON string into fixed fields at construction and exposes them
 * read-only, keeping the raw JSON for toString.
 */
package com.zalbetix.townjump;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
class SFInAppProduct 
{
    private String  mProductId;
    private String  mStoreName;
    private String  mStoreDescription;
    private String  mPriceString;
    private String  mType;
    private long    mPriceAmountMicros;
    private String  mCurrencyIsoCode;
    private String  mJson;

    /**
     * Every key is required: a missing one makes getString throw JSONException, and a non-numeric
     * price_amount_micros throws NumberFormatException from Long.parseLong.
     */
    SFInAppProduct( String jsonSkuDetails ) throws JSONException
    {
        JSONObject mObject = new JSONObject( jsonSkuDetails );
        mJson = jsonSkuDetails;
        mProductId = mObject.getString( "productId" );
        mStoreName = mObject.getString( "title" );
        mStoreDescription = mObject.getString( "description" );
        mPriceString = mObject.getString( "price" );
        mType = mObject.getString( "type" );
        mPriceAmountMicros = Long.parseLong( mObject.getString( "price_amount_micros" ) );
        mCurrencyIsoCode = mObject.getString( "price_currency_code" );
    }

    public String getProductId()
    {
        return mProductId;
    }

    public String getStoreName()
    {
        return mStoreName;
    }

    public String getStoreDescription()
    {
        return mStoreDescription;
    }

    public String getPriceString()
    {
        return mPriceString;
    }

    public String getType()
    {
        return mType;
    }

    public long getPriceAmountMicros()
    {
        return mPriceAmountMicros;
    }
    
    /**
     * Converts micro-units to whole currency units as a float; for example, 1990000 micros gives
     * 1.99, and large amounts can lose precision.
     */
    public float getPriceFloatValue()
    {
        return (float)mPriceAmountMicros / 1000000;
    }

    public String getCurrencyIsoCode()
    {
        return mCurrencyIsoCode;
    }

    /**
     * True only for the exact type "subs"; any other type counts as a one-off product.
     */
    public boolean isSubscription()
    {
        return ( mType != null && mType.equals( "subs" ) );
    }

    @Override
    public String toString()
    {
        return "SkuDetails:" + mJson;
    }
}
