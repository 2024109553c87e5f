/*
 * Shows the server account settings screen and, in the background, keeps a plain TCP connection to
 * a local port whose incoming text is only logged. onCreate seeds a default server address,
 * installs ServerSettingsFragment and starts a thread that connects; a second thread then reads
 * until the stream ends. The socket and destroyed fields are shared between those threads and
 * onDestroy, which closes the connection.
 */
package eu.alvavan.common.android.ui.upload;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import app.leak.calc.PrefUtils;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import app.ui.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Activity that leads the user to app credentials settings
 */
public class AccountSettingsActivity extends BaseActivity {

    /**
     * Public, static and mutable; getDefaultServerUrl returns it unless a subclass overrides that
     * method.
     */
    public static String baseUrl = "https://www.upload.example/";

    private FragmentManager fragmentManager = getFragmentManager();

    private volatile Socket socket;

    private volatile boolean destroyed;

    private void connectLocalSocket() {
        try {
            Socket s = new Socket("127.0.0.1", 8688);
            socket = s;
            // Paired with onDestroy, which sets destroyed before reading socket, while this code
            // stores socket before reading destroyed. With both fields volatile, at least one side
            // sees the other's write, so a socket opened during teardown is still closed.
            if (destroyed) {
                closeSocket(s);
                return;
            }
            s.getOutputStream();
            InputStream is = s.getInputStream();
            Thread t = new Thread() {
                public void run() {
                    try {
                        readServerMessages(is);
                    } finally {
                        closeSocket(s);
                    }
                }
            };
            t.start();
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    private void readServerMessages(InputStream is) {
        String req = "";
        try {
            while (!req.equals("bye")) {
                byte[] sbuffer = new byte[512];
                int rc;
                // read blocks until data arrives, and each call yields at most 512 bytes, which
                // are decoded and logged as their own string. It returns -1 once the peer closes.
                // Closing the socket from onDestroy makes it throw instead, so either way the
                // reader thread ends.
                while ((rc = is.read(sbuffer, 0, 512)) != -1) {
                    byte[] serverTemp = new byte[rc];
                    System.arraycopy(sbuffer, 0, serverTemp, 0, rc);
                    req = new String(serverTemp, "UTF-8");
                    log.info("socket server message.." + req);
                }
                // the server closed the connection, nothing more can be read
                break;
            }
        } catch(IOException e) {
            log.error("Error handling message from server "+e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(LayoutIds.LAYOUT_ACCOUNT_SETTINGS);

        String url = PrefUtils.readString(this, "server.address");
        // A missing or blank address is replaced by the default, so later readers of
        // server.address find a value.
        if (url == null || url.trim().isEmpty()){
            PrefUtils.putString(this, "server.address", getDefaultServerUrl());
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ServerSettingsFragment serverSettingsFragment = new ServerSettingsFragment();
        transaction.replace(ViewIds.VIEW_ID_SETTINGS_CONTAINER, serverSettingsFragment);
        transaction.commit();
        // The connect runs off the main thread, because Android rejects network calls made there.
        Thread t = new Thread(){
            public void run(){
                connectLocalSocket();
            }
        };
        t.start();
    }

    protected String getDefaultServerUrl() {
        return baseUrl;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        Socket s = socket;
        if (s != null) {
            closeSocket(s);
        }
        super.onDestroy();
    }

    private void closeSocket(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            log.error(e.getMessage());
        }
    }
}
