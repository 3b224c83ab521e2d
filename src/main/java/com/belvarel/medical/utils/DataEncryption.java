package com.belvarel.medical.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DataEncryption {

    /**
     * Hashes the UTF-8 bytes and returns lowercase hex. It uses MD5 when the type equals "MD5"
     * ignoring case, and SHA-1 for any other value. MD5 yields 32 characters, SHA-1 yields 40. A
     * null type throws NullPointerException.
     */
    public static String encryptString(String encrpytionString, String encrpytionType) throws Exception{
        Log.d(LoggingUtils.tagForClass(DataEncryption.class),"encryptString");
        byte []digest;
        String encrpytionalgo = "SHA-1";
        if(encrpytionType.equalsIgnoreCase("MD5"))
        {
            encrpytionalgo = "MD5";
        }

        StringBuffer hexString = new StringBuffer();
        MessageDigest ms = null;
        try {
            ms = MessageDigest.getInstance(encrpytionalgo);
            ms.update(encrpytionString.getBytes("UTF-8"));
            digest = ms.digest();
            for (int i=0; i < digest.length; i++) {
                // Masking with 0xFF maps the signed byte to 0..255. A single digit is padded, so
                // 0x0a becomes "0a", not "a".
                String hextemp = Integer.toHexString(0xFF & digest[i]);
                if (hextemp.length() < 2) {
                    hexString.append("0");
                }
                hexString.append(hextemp);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new Exception();
        } catch (UnsupportedEncodingException e) {
            throw new Exception();
        }
    }

    /*
	USAGE NOTES:
	1) On input string, always call this method (or Encoding base64 after replacement)
	2) After output string is returned for display anywhere (on screen or to server), it needs to be passed to stringByDecodingXMLEntitiesinString
	3) This method handles replacing extra characters as well as base64 encoding
	 */
    public static String stringByEncodingXMLEntitiesinString(String xmlString){
        Log.d(LoggingUtils.tagForClass(DataEncryption.class),"stringByEncodingXMLEntitiesinString");
        Log.d(LoggingUtils.tagForClass(DataEncryption.class),String.format("stringByEncodingXMLEntitiesinString encode (%s)", xmlString));
        String resultString = xmlString;
        try{
            // getBytes() here and new String() in the decoder both use the platform default
            // charset.
            String base64EncodedString = Base64.encodeToString(xmlString.getBytes(), 0);
            // The decoder looks for this prefix to tell encoded text from plain text.
            resultString = ("@BASE64@" + base64EncodedString);
        } catch(Exception e) {
            e.printStackTrace();
            // Reached only if encoding throws. Of these, the decoder maps back only #444, #555 and
            // #666.
            resultString = resultString.replace("'", "#146");        //'
            resultString = resultString.replace("\\", "#148");       //Backslash
            resultString = resultString.replace("&", "#444");       //&
            resultString  = resultString.replace(">","#555");        //Greater than
            resultString  = resultString.replace("<","#666");        //Lesser than
        }
        return resultString;
    }

    /**
     * A null argument throws NullPointerException.
     */
    public static String stringByDecodingXMLEntitiesinString(String xmlString){
        String resultString = xmlString;
        if(xmlString.contains("@BASE64@")){
            // Every occurrence of the prefix is removed, and commas are read as '+', before
            // decoding.
            String base64DecodeString = resultString.replace("@BASE64@", "");
            base64DecodeString = base64DecodeString.replace(",", "+");
            try{
                resultString = new String(Base64.decode(base64DecodeString, 0));
            } catch(Exception e){
                e.printStackTrace();
                // If decoding fails, the stripped text gets the same entity replacements as
                // unprefixed input.
                resultString = base64DecodeString;

                /*
                Sometimes the string trying to be decoded can't be because it was never encoded.
                Catch this exception and do normal tag decoding for special characters
                 */
                resultString = resultString.replace("#444",  "&");
                resultString  = resultString.replace("#555",  ">");
                resultString  = resultString.replace("#666",  "<");

            }
        } else {
            resultString = resultString.replace("#444",  "&");
            resultString  = resultString.replace("#555",  ">");
            resultString  = resultString.replace("#666",  "<");
        }

        return resultString;
    }
}
