package com.evmenix.LibertyControl;

public class SimpleStringCrypt {

    final static String key = "YOUR_KEY_HERE";
    public static String decryptString(String encVal) {
        // Decryption is the same operation as encryption, so a value round-trips unchanged.
        return encryptString(encVal);
    }

    // Currently no encryption: the value is returned unchanged
    public static String encryptString(String notEncVal) {
        return notEncVal;
    }

}
