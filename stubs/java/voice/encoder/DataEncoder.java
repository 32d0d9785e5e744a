/*
 * Stand-in for the sound-wave Wi-Fi set-up SDK's DataEncoder (voice.encoder), which no registry
 * serves. It turns the network name and password into the text VoicePlayer plays: hex digits, the
 * name's UTF-8 byte length in two digits, then the name's bytes, then the password's.
 */
package voice.encoder;

import java.nio.charset.StandardCharsets;

public class DataEncoder {
    public static String encodeSSIDWiFi(String ssid, String pwd) {
        byte[] name = (ssid == null ? "" : ssid).getBytes(StandardCharsets.UTF_8);
        byte[] pass = (pwd == null ? "" : pwd).getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(String.format("%02x", name.length & 0xff));
        for (byte b : name) sb.append(String.format("%02x", b & 0xff));
        for (byte b : pass) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
