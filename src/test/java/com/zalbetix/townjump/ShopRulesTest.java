/*
 * Unit checks of the shop's two helpers. SFSecurity.verifyPurchase returns false for an empty key,
 * data or signature, or for a key that is Base64 but no X.509 key. It throws
 * IllegalArgumentException for a key that is not Base64 at all. SFInAppProduct reads a listing's
 * price in micros and as a float, and tells a subscription by its type. It throws JSONException
 * when a key it reads is absent.
 */
package com.zalbetix.townjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ShopRulesTest
{
    private static final String LISTING = "{\"productId\":\"coins\",\"title\":\"Coins\",\"description\":\"A bag of coins\",\"price\":\"$1.99\","
            + "\"type\":\"subs\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}";

    @Test
    public void purchaseSignatureNeedsAllInputsAndARealKey()
    {
        assertFalse( SFSecurity.verifyPurchase( "", "{}", "c2lnbmVk" ) );
        assertFalse( SFSecurity.verifyPurchase( "a2V5", "", "c2lnbmVk" ) );
        assertFalse( SFSecurity.verifyPurchase( "a2V5", "{}", "" ) );
        // Base64, but no X.509 key.
        assertFalse( SFSecurity.verifyPurchase( "a2V5", "{}", "c2lnbmVk" ) );
        assertThrows( IllegalArgumentException.class, () -> SFSecurity.verifyPurchase( "no key!", "{}", "c2lnbmVk" ) );
    }

    @Test
    public void productListingParsesAndNeedsEveryKey() throws Exception
    {
        SFInAppProduct product = new SFInAppProduct( LISTING );
        // 1990000 micros is 1.99 in the listing's currency.
        assertEquals( 1990000L, product.getPriceAmountMicros() );
        assertEquals( 1.99f, product.getPriceFloatValue(), 0f );
        assertTrue( product.isSubscription() );
        // Only type subs counts as a subscription.
        assertFalse( new SFInAppProduct( LISTING.replace( "subs", "inapp" ) ).isSubscription() );
        // Renaming title makes the constructor throw, so title is a required key.
        assertThrows( JSONException.class, () -> new SFInAppProduct( LISTING.replace( "\"title\"", "\"name\"" ) ) );
    }
}
