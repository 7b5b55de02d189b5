package com.zalbetix.townjump;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods for verifying in-app purchase signatures on the device.
 */
class SFSecurity 
{
    /**
     * The key must be an X.509-encoded RSA public key, given as Base64.
     */
    private static final String KEY_FACTORY_ALGORITHM      = "RSA";
    /**
     * The signature has to be made with SHA-1 and RSA over the exact signed bytes.
     */
    private static final String SIGNATURE_ALGORITHM        = "SHA1withRSA";
            
    /**
    * Verifies that the data was signed with the given signature. The data is in JSON format and signed
    * with a private key.
    * 
    * @param base64PublicKey the base64-encoded public key to use for verifying.
    * @param signedData the signed JSON string (signed, not encrypted)
    * @param signature the signature for the data, signed with the private key
    * @return true if the purchase data is correctly signed
    */
    public static boolean verifyPurchase( String base64PublicKey, String signedData, String signature ) 
    {
        // Any empty input fails at once, before any key parsing.
        if ( TextUtils.isEmpty( signedData ) || TextUtils.isEmpty( base64PublicKey ) || TextUtils.isEmpty( signature ) ) 
        {
            TownJumpActivity.logError( "Purchase verification failed: missing data." );
            return false;
        }

        // A null key means the key could not be parsed, and the purchase is rejected.
        PublicKey mKey = SFSecurity.generatePublicKey( base64PublicKey );
        if ( mKey == null )
        {
            return false;
        }
        boolean blVerified = SFSecurity.verify( mKey, signedData, signature );

        if ( !blVerified ) 
        {
            return false;
        }

        return true;
    }

    /**
    * Generates a PublicKey instance from a string containing the Base64-encoded public key.
    * 
    * @param encodedPublicKey Base64-encoded public key
    * @throws IllegalArgumentException if encodedPublicKey is invalid
    */
    private static PublicKey generatePublicKey( String encodedPublicKey ) 
    {
        try
        {
            // Malformed Base64 throws IllegalArgumentException. It is not caught here, so it
            // leaves verifyPurchase as well.
            byte[] decodedKey = Base64.decode( encodedPublicKey, Base64.DEFAULT );
            KeyFactory mKeyFactory = KeyFactory.getInstance( KEY_FACTORY_ALGORITHM );
            return mKeyFactory.generatePublic( new X509EncodedKeySpec( decodedKey ) );
        }
        catch ( NoSuchAlgorithmException e ) 
        {
            TownJumpActivity.logError( "NoSuchAlgorithmException." );
        }
        catch ( InvalidKeySpecException e ) 
        {
            TownJumpActivity.logError( "Invalid key specification." );
        }

        // Reached only after a logged algorithm or key-spec failure.
        return null;
    }

    /**
    * Verifies that the signature from the server matches the computed signature on the data. Returns true if the data is correctly signed.
    * 
    * @param publicKey public key associated with the developer account
    * @param signedData signed data from server
    * @param signature server signature
    * @return true if the data and signature match
    */
    private static boolean verify( PublicKey publicKey, String signedData, String signature ) 
    {
        byte[] mSignature;
        try 
        {
            // A signature that is not valid Base64 counts as a failed check, not an exception.
            mSignature = Base64.decode( signature, Base64.DEFAULT );
        }
        catch ( IllegalArgumentException ex ) 
        {
            TownJumpActivity.logError( "Base64 decoding failed." );
            return false;
        }

        try 
        {
            Signature mSignatureAlgorithm = Signature.getInstance( SIGNATURE_ALGORITHM );
            mSignatureAlgorithm.initVerify( publicKey );
            // The bytes must match what was signed exactly. getBytes uses the platform default
            // charset, which is UTF-8 on Android.
            mSignatureAlgorithm.update( signedData.getBytes() );

            if ( !mSignatureAlgorithm.verify( mSignature ) ) 
            {
                TownJumpActivity.logError( "Signature verification failed." );
            }
            else
            {
                return true;
            }
        }
        catch ( NoSuchAlgorithmException e ) 
        {
            TownJumpActivity.logError( "NoSuchAlgorithmException." );
        }
        catch ( InvalidKeyException e ) 
        {
            TownJumpActivity.logError( "Invalid key specification." );
        }
        catch ( SignatureException e ) 
        {
            TownJumpActivity.logError( "Signature exception." );
        }

        // Every exception path and every mismatch ends here as false.
        return false;
    }
}
