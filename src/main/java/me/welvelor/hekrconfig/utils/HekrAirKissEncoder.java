package me.welvelor.hekrconfig.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes the Wi-Fi's name, its password and the pin code as a series of packet lengths, in the
 * manner of AirKiss: a device that can't join any network yet still sees how long the phone's
 * packets are. The data is ssid, 0, password, 0, pin code (UTF-8), sent as
 * <ul>
 * <li>the guide field: lengths 1, 2, 3, 4;</li>
 * <li>the magic field: 0x00 | high nibble and 0x10 | low nibble of the data's length, then 0x20 |
 * high nibble and 0x30 | low nibble of the data's CRC-8;</li>
 * <li>one sequence field per 4 bytes of data: 0x80 | (CRC-8 of the index and the bytes) & 0x7F,
 * 0x80 | the index, then 0x100 | each byte.</li>
 * </ul>
 * CRC-8 is the reflected polynomial 0x8C (Dallas/Maxim), from 0.
 */
public class HekrAirKissEncoder {

    private final int[] encoded;

    public HekrAirKissEncoder(String ssid, String password, String pinCode) {
        byte[] data = (ssid + '\0' + password + '\0' + pinCode).getBytes(StandardCharsets.UTF_8);
        List<Integer> lengths = new ArrayList<>();
        for (int guide = 1; guide <= 4; guide++) {
            lengths.add(guide);
        }
        int crc = crc8(data, 0, data.length, 0);
        lengths.add(data.length >> 4 & 0xF);
        lengths.add(0x10 | data.length & 0xF);
        lengths.add(0x20 | crc >> 4);
        lengths.add(0x30 | crc & 0xF);
        for (int index = 0; index * 4 < data.length; index++) {
            int count = Math.min(4, data.length - index * 4);
            lengths.add(0x80 | crc8(data, index * 4, count, crc8(new byte[]{(byte) index}, 0, 1, 0)) & 0x7F);
            lengths.add(0x80 | index);
            for (int i = 0; i < count; i++) {
                lengths.add(0x100 | data[index * 4 + i] & 0xFF);
            }
        }
        encoded = new int[lengths.size()];
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = lengths.get(i);
        }
    }

    /** The packet lengths, in the order to send them, over and over. */
    public int[] getEncodedData() {
        return encoded.clone();
    }

    /** CRC-8 of the bytes, going on from crc. */
    public static int crc8(byte[] data, int offset, int count, int crc) {
        for (int i = offset; i < offset + count; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? crc >>> 1 ^ 0x8C : crc >>> 1;
            }
        }
        return crc;
    }
}
