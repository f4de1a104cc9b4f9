package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** The host's Wi-Fi and the stand-in programs (stubs/camera, stubs/cloud) for tests and the launcher. */
public final class TestEnv {
    public static final String CAMERA_SSID = "DALTEREX-STANDIN";
    private static final List<Process> programs = new ArrayList<>();

    private TestEnv() {
    }

    /** Joins the host to a Wi-Fi whose DHCP server (the camera) and own address are 127.0.0.1. */
    public static void wifiOnLoopback(String ssid) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007F; // 127.0.0.1, little-endian as Android gives it
        dhcp.gateway = 0x0100007F;
        dhcp.ipAddress = 0x0100007F;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    /** Starts `java <source> <args>` from the project root and waits until it listens on the port. */
    public static Process startProgram(String source, int port, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), source));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File("target/" + new File(source).getName() + ".log")).start();
        programs.add(p);
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return p;
            } catch (Exception e) {
                if (!p.isAlive()) {
                    throw new IllegalStateException(source + " exited: see target/" + new File(source).getName() + ".log");
                }
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException(source + " did not listen on " + port);
    }

    /** Starts the cloud stand-in on the port and points the app's cloud base URL at it. */
    public static Process startCloud(int port, File dataFolder) throws Exception {
        Process p = startProgram("stubs/cloud/CloudStandIn.java", port, String.valueOf(port), dataFolder.getPath());
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("cloud_base_url_tagstring", "http://127.0.0.1:" + port).commit();
        return p;
    }

    /** Stops every program this class started. */
    public static void stopPrograms() throws InterruptedException {
        for (Process p : programs) {
            p.destroy();
            p.waitFor();
        }
        programs.clear();
    }
}
