/*
 * Robolectric tests for SFBilling against StoreBillingService, a fake billing service that a test
 * launch binds the game to. Engine calls are read as a text log, and each read empties it, so each
 * assert sees only the calls made since the last read. The tests check the price list sent at
 * setup and that a buy answer without an OK code grants nothing. They also check that a purchase
 * whose signature fails is refused both when restored and when bought, and that destroying the
 * activity unbinds the service.
 */
package com.zalbetix.townjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith( RobolectricTestRunner.class )
public class SFBillingTest
{
    /**
     * A new fake store for each test; mOwned seeds the owned purchases it returns.
     */
    private final StoreBillingService store = new StoreBillingService( RuntimeEnvironment.getApplication() );

    @Test
    public void pricesReachTheEngineInOrder()
    {
        StartGame.launch( store );
        // Three items, so GetSKU is asked for ids up to 3, which gives none. The price of item_n
        // is 0.99 times n+1.
        assertEquals( "GetSKU(0)\nGetSKU(1)\nGetSKU(2)\nGetSKU(3)\nCreateShopDP()\n"
                + "AddPriceNode(0,item_0,Description of item_0,0.99)\nAddPriceNode(1,item_1,Description of item_1,1.98)\n"
                + "AddPriceNode(2,item_2,Description of item_2,2.97)\nApplyShopDP()\n", shopCalls() );
    }

    @Test
    public void unpaidPurchaseGrantsNothing()
    {
        TownJumpActivity activity = StartGame.launch( store ).get();
        // Empties the launch's calls so the next assert sees only the purchase's.
        shopCalls();
        SFBilling.purchaseItem( 1 );
        // The fake buy screen carries the sku it was asked for: item_1 for id 1.
        assertEquals( "item_1", shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity().getStringExtra( "sku" ) );
        ShadowActivity.IntentSenderRequest buy = shadowOf( activity ).getLastIntentSenderRequest();
        shadowOf( activity ).callOnActivityResult( buy.requestCode, Activity.RESULT_CANCELED, StoreBillingService.buyScreenAnswer() );
        // Only purchaseItem's GetSKU(1) is logged: no key lookup and no BuyItem.
        assertEquals( "GetSKU(1)\n", shopCalls() );
    }

    @Test
    public void paidPurchaseAndOwnedItemAreRefusedWithoutTheAppKey()
    {
        // Paid, by this test alone: the store owns item_0 and answers a purchase with its data.
        String strData = "{\"productId\":\"item_0\",\"developerPayload\":\"\",\"purchaseToken\":\"token\"}";
        String strSignature = Base64.encodeToString( "signed by the store".getBytes(), Base64.NO_WRAP );
        store.mOwned.put( strData, strSignature );
        Intent paid = new Intent().putExtra( "RESPONSE_CODE", 0 ).putExtra( "INAPP_PURCHASE_DATA", strData ).putExtra( "INAPP_DATA_SIGNATURE", strSignature );

        TownJumpActivity activity = StartGame.launch( store ).get();
        // The owned item's signature is checked at launch, so the key is fetched. The check fails,
        // so neither CheckDeveloperPayload nor RestoreItem follows.
        assertTrue( shopCalls().endsWith( "ApplyShopDP()\nGetAppKey()\n" ) );
        SFBilling.purchaseItem( 0 );
        int nRequestCode = shadowOf( activity ).getLastIntentSenderRequest().requestCode;
        shadowOf( activity ).callOnActivityResult( nRequestCode, Activity.RESULT_OK, paid );
        assertEquals( "GetSKU(0)\nGetAppKey()\n", shopCalls() );

        // True for the buy screen's request code even when nothing was granted; false for any
        // other code.
        assertTrue( SFBilling.handleActivityResult( nRequestCode, Activity.RESULT_OK, paid ) );
        assertFalse( SFBilling.handleActivityResult( nRequestCode + 1, Activity.RESULT_OK, paid ) );
    }

    @Test
    public void destroyUnbindsTheStore()
    {
        ActivityController<TownJumpActivity> controller = StartGame.launch( store );
        assertTrue( shadowOf( RuntimeEnvironment.getApplication() ).getUnboundServiceConnections().isEmpty() );
        controller.pause().stop().destroy();
        // Exactly one connection is unbound after destroy.
        assertEquals( 1, shadowOf( RuntimeEnvironment.getApplication() ).getUnboundServiceConnections().size() );
    }

    /** The engine's calls, less OnResume: the GL thread records it at its own time during launch. */
    private static String shopCalls()
    {
        return EngineCalls.takeCalls().replace( "OnResume()\n", "" );
    }
}
