/*
 * Runs one sender thread at a time. startConfig stops any earlier sender, turns the Wi-Fi name,
 * password and pin code into packet lengths, and starts a daemon thread that cycles through those
 * lengths, sending one UDP packet every 5 ms. stopConfig interrupts that thread, and the loop ends
 * at its next check or sleep.
 */
package me.welvelor.hekrconfig.common;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import me.welvelor.hekrconfig.utils.HekrAirKissEncoder;
import me.welvelor.sdk.utils.LogUtil;

/**
 * NativeDeviceConfig's smart config sender: the HekrAirKissEncoder lengths, as broadcast packets
 * to port 7001, over and over until stopped. -Dhekr.config.smartHost sends them to another
 * address (runs and tests here: 127.0.0.1).
 */
class InternalNativeConfig {

    private static final String TAG = "InternalNativeConfig";
    private Thread sender;

    synchronized boolean startConfig(String ssid, String pwd, String pinCode) {
        stopConfig();
        final int[] lengths = new HekrAirKissEncoder(ssid, pwd, pinCode).getEncodedData();
        sender = new Thread(new Runnable() {
            @Override
            public void run() {
                send(lengths);
            }
        }, "native-config");
        sender.setDaemon(true);
        sender.start();
        return true;
    }

    synchronized boolean stopConfig() {
        if (sender == null) {
            return false;
        }
        sender.interrupt();
        sender = null;
        return true;
    }

    private void send(int[] lengths) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            InetAddress address = InetAddress.getByName(System.getProperty("hekr.config.smartHost", "255.255.255.255"));
            // 512 bytes covers the longest length the encoder makes, 0x100 | 0xFF = 511. Every
            // byte is 1, because only each packet's length carries data.
            byte[] ones = new byte[0x200];
            Arrays.fill(ones, (byte) 1);
            for (int i = 0; !Thread.currentThread().isInterrupted(); i = (i + 1) % lengths.length) {
                // A negative length sends nothing but still takes its 5 ms slot.
                if (lengths[i] >= 0) {
                    socket.send(new DatagramPacket(ones, lengths[i], address, 7001));
                }
                Thread.sleep(5);
            }
        } catch (IOException e) {
            // A send or address failure ends the sender for good. The sender field stays set, so
            // stopConfig still returns true.
            LogUtil.e(TAG, "Smart config send: " + e);
        } catch (InterruptedException e) {
            LogUtil.d(TAG, "Smart config stopped");
        }
    }
}
