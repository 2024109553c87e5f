/*
 * Owns the binding to a GalnezoService and turns its messages into ClientListener callbacks.
 * startAndBind starts and binds the service. The subclass's onGalnezoConnected stores the service
 * with setService, and until then connect, disconnect and isConnected see no service. Service
 * messages go through messenger to MessageHandler and then onMessage. handleLinkStatus turns link
 * events into status text plus a ResultCode. A disconnection clears the stored service.
 */
package app.galnezo;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import app.resources.SyncStringIds;
import app.export.MeasurementHelper;
import app.leak.calc.LeakCalculator;
import app.dravevo.LinkEvent;
import app.dravevo.TransferEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.io.bluetooth.GalnezoService;

/**
 * Base client that starts and binds a GalnezoService and forwards service messages to onMessage.
 * MessageHandler is created in the constructor, so it needs a thread with a Looper. Subclasses
 * must override onGalnezoConnected.
 */
public class GalnezoClient {
    protected Logger log = LoggerFactory.getLogger(getClass());
    /**
     * When set, unbind unregisters this messenger instead of messenger.
     */
    Messenger replyMessenger;
    ClientListener listener;
    /**
     * Wraps the MessageHandler; subclasses register it with the service so that service messages
     * reach onMessage.
     */
    Messenger messenger;
    private Context context;
    private GalnezoService galnezoService;
    /**
     * A single instance, so the same connection object is passed to bindService and later to
     * unbindService.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            onGalnezoConnected(className, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            onGalnezoDisconnected(className);
        }
    };

    GalnezoClient(Context context, ClientListener listener) {
        this.context = context;
        this.listener = listener;
        messenger = new Messenger(new MessageHandler());
    }

    /**
     * Logs and returns null when no link key is stored; otherwise builds the link name from the
     * key.
     */
    private String getSavedLinkName() {
        String linkNo = MeasurementHelper.getLinkKey(context);
        if (linkNo == null) {
            log.error("no link # in prefs");
            return null;
        }
        return MeasurementHelper.buildLinkPattern(context, linkNo);
    }

    /**
     * Computes a score from the transfer's percent, total, end time and current value, then
     * reports the score together with the current value.
     */
    void forwardMeasurement(TransferEvent etransfer) {
        LeakCalculator calc = new LeakCalculator();
        double score = calc.computeScore(etransfer.getPercent(), etransfer.getTotal(), etransfer.getEndTime(), etransfer.getCurrent());
        listener.onMeasurement(etransfer.getCurrent(), score);
    }

    /**
     * Does nothing until the service is bound and set, or when no link key is saved.
     */
    public void connect() {
        if (galnezoService == null) {
            return;
        }
        String linkName = getSavedLinkName();
        if (linkName == null) {
            return;
        }

        log.info("Connecting to link " + linkName);
        galnezoService.connect(linkName);
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Does nothing when no service is set.
     */
    public void disconnect() {
        if (galnezoService == null) {
            return;
        }
        log.info("Disconnecting from link ");
        galnezoService.disconnect();
    }

    public Context getContext() {
        return context;
    }


    protected void onMessage(final Message msg) {
        // to be implemented in subclasses
    }

    public GalnezoService getService() {
        return galnezoService;
    }

    protected void onGalnezoConnected(ComponentName name, IBinder service) {
        throw null;
    }

    /**
     * Maps each link state to a localized string and appends a space and the event label, so
     * CONNECTED with label L gives the connected text followed by " L". BLUETOOTH_OFF returns its
     * text without the label. Unmatched states get a fixed English text plus the label.
     */
    public String describeStatus(LinkEvent event) {
        String result;
        Resources r = context.getResources();
        switch (event.getState()) {
            case GALNEZO_NOT_FOUND:
                result = r.getString(SyncStringIds.galnezoNotFound);
                break;
            case BUSY:
                result = r.getString(SyncStringIds.galnezoBusy);
                break;
            case CONNECTING:
                result = r.getString(SyncStringIds.connecting);
                break;
            case DISCONNECTED:
                result = r.getString(SyncStringIds.disconnected);
                break;
            case BLUETOOTH_OFF:
                return r.getString(SyncStringIds.bluetoothOff);
            case GALNEZO_NOT_PAIRED:
                result = r.getString(SyncStringIds.galnezoNotPaired);
                break;
            case CONNECTED:
                result = r.getString(SyncStringIds.connected);
                break;
            case INITIALIZING:
                result = r.getString(SyncStringIds.initializing);
                break;
            case READY:
                result = r.getString(SyncStringIds.ready);
                break;
            default:
                result = "unknown connection status";
        }

        return result + " " + event.getLabel();
    }

    /**
     * True only when a service is set and reports itself bound, so it turns false after
     * onGalnezoDisconnected.
     */
    public boolean isConnected() {
        return galnezoService != null && galnezoService.isBound();
    }

    /**
     * Subclasses override this and call it to clear the service reference.
     */
    protected void onGalnezoDisconnected(ComponentName className) {
        log.info("onServiceDisconnected");
        galnezoService = null;
    }

    public void setService(GalnezoService galnezoService) {
        this.galnezoService = galnezoService;
    }

    /**
     * Starting as well as binding keeps the service running after unbind until it is stopped. The
     * connection callbacks arrive later, on the main thread.
     */
    void startAndBind(Class serviceClass) {
        log.info("Starting service");
        Intent i = new Intent(context, serviceClass);
        context.startService(i);
        context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing unless connected. The messenger is unregistered before unbinding, with
     * replyMessenger taking precedence when it is set.
     */
    public void unbind() {
        if (isConnected()) {
            if (replyMessenger != null) {
                galnezoService.unregisterClient(replyMessenger);
            } else {
                galnezoService.unregisterClient(messenger);
            }

            log.info("Unbinding from service");
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Ignores messages whose obj is not a LinkEvent, null included, and stops after logging once
     * the listener is cleared.
     */
    void handleLinkStatus(final Message msg) {

        Object m = msg.obj;
        if (!(m instanceof LinkEvent)) {
            return;
        }

        LinkEvent event = (LinkEvent) m;
        log.info("LinkStatus " + event.getState());

        if (listener == null) {
            log.info("communication client listener is null ");
            return;
        }

        // Status text always goes out before any result.
        listener.onStatusText(describeStatus(event));

        // BUSY gives status text only. CONNECTING maps to PROGRESS. CONNECTED, READY and
        // INITIALIZING map to SUCCESS. Not found, not paired, Bluetooth off and disconnected map
        // to FAILURE.
        switch (event.getState()) {
            case BUSY:
                break;
            case GALNEZO_NOT_FOUND:
            case GALNEZO_NOT_PAIRED:
            case BLUETOOTH_OFF:
                listener.onResult(ResultCode.FAILURE, event);
                break;
            case CONNECTING:
                listener.onResult(ResultCode.PROGRESS, event);
                break;
            case READY:
                listener.onResult(ResultCode.SUCCESS, event);
                break;
            case CONNECTED:
                listener.onResult(ResultCode.SUCCESS, event);
                break;
            case DISCONNECTED:
                listener.onResult(ResultCode.FAILURE, event);
                break;
            case INITIALIZING:
                listener.onResult(ResultCode.SUCCESS, event);
                break;
        }
    }

    /**
     * As an inner class it calls the enclosing client's onMessage, on the thread whose Looper it
     * was created with.
     */
    @SuppressLint("HandlerLeak")
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg);
        }
    }

}
