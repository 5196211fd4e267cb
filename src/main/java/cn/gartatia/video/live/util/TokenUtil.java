/*
 * Builds a 32-character lowercase hex MD5 digest of the phone number's UTF-8 bytes.
 */
package cn.gartatia.video.live.util;

import java.security.MessageDigest;

/** The login token sent with a phone number: the MD5 of the number, in hex. */
public class TokenUtil {

    public static String generateToken(String phone) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(phone.getBytes("UTF-8"))) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff"; any exception,
                // including a null phone, makes the method return "".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
