/*
 * Drives a ListeningGalnezoService on behalf of a ConnectionListener. After binding, the
 * connection callback stores the service and registers messenger. From then on configure sets
 * signal saving, prepares the link for a repeater channel, sets up the filter and starts
 * listening. Incoming messages are dispatched by their what code to listener callbacks,
 * link-status handling or measurement forwarding. Service calls are skipped while no listening
 * service is bound.
 */
package app.galnezo;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.Message;

import app.export.MeasurementHelper;
import app.dravevo.TransferEvent;

import eu.alvavan.common.android.io.bluetooth.GalnezoService;
import eu.alvavan.common.android.io.bluetooth.ListeningGalnezoService;

/**
 * Client for ListeningGalnezoService. startListening() binds, configure() starts listening on a
 * repeater channel.
 */
public class ListeningClient extends GalnezoClient {

    public ListeningClient(Context context, ConnectionListener connectionListener) {
        super(context, connectionListener);
    }

    /**
     * The constructor only accepts a ConnectionListener, so the cast holds; the result is null
     * after clearListener.
     */
    private ConnectionListener getListener() {
        return (ConnectionListener) listener;
    }

    /**
     * Null while unbound, or when the bound service is not a ListeningGalnezoService.
     */
    private ListeningGalnezoService getListeningService() {
        GalnezoService service = getService();
        if (service == null || !(service instanceof ListeningGalnezoService)) {
            return null;
        }
        return (ListeningGalnezoService) service;
    }

    /**
     * Returns without preparing when no link key is saved, but configure still goes on to set the
     * filter and start listening.
     */
    private void connectToLink(int repeaterChannel) {
        String linkNo = MeasurementHelper.getLinkKey(getContext());
        if (linkNo == null) {
            log.error("no linkNo found");
            return;
        }
        final String linkName = MeasurementHelper.buildLinkPattern(getContext(), linkNo);

        log.info("connecting to link :" + linkName);

        if (getListeningService() != null) {
            getListeningService().prepareListening(linkName, repeaterChannel);
        }
    }


    @Override
    protected void onMessage(final Message msg) {
        // Drops every message once the listener has been cleared.
        if (getListener() == null) {
            return;
        }

        switch (msg.what) {

            case 1:
                handleLinkStatus(msg);
                break;
            // Code 2 is consumed without any action.
            case 2:
                break;
            case 20:
                getListener().onStarted();
                break;
            case 22:
                getListener().onStopped();
                break;
            case 21:
                getListener().onDataRate(msg.arg1);
                break;
            case 23:
                getListener().onRepeaterSelected(msg.arg1);
                break;
            case 7:
                // Expects a TransferEvent in obj for this code; any other type throws
                // ClassCastException.
                TransferEvent transfer = (TransferEvent) msg.obj;
                forwardMeasurement(transfer);
                break;

            case 6:
                getListener().onTestResult(msg.arg1);
                break;

            // Unrecognized codes fall through to the base onMessage.
            default:
                super.onMessage(msg);
                break;

        }
    }

    @Override
    protected void onGalnezoConnected(ComponentName name, IBinder service) {
        log.info("onListeningServiceConnected");
        // Assumes the binder comes from ListeningGalnezoService. Registering messenger routes
        // service messages to MessageHandler.
        setService(((ListeningGalnezoService.LocalBinder) service).getService());
        if (getService() != null) {
            getService().registerClient(messenger);
        }
    }

    @Override
    protected void onGalnezoDisconnected(ComponentName name) {
        log.info("onListeningServiceDisconnected");
        // The base method clears the service, so later calls here become no-ops.
        super.onGalnezoDisconnected(name);
    }


    /**
     * False until a listening service is bound and reports that it is listening.
     */
    public boolean isReady() {
        return getListeningService() != null && getListeningService().isListening();
    }

    public void configure(int repeaterChannel, int oct, int dec, boolean saveSignals) {
        // Returns early while unbound, and nothing is kept for a later call.
        if (getListeningService() == null) {
            return;
        }
        getListeningService().setSaveSignals(saveSignals);
        connectToLink(repeaterChannel);
        getListeningService().initFilter(oct, dec);
        getListeningService().startListening(repeaterChannel);
    }

    /**
     * Binding is asynchronous. The service is usable only after onGalnezoConnected, so
     * configure() called right away returns early.
     */
    public void startListening() {
        log.info("Start listening service");
        startAndBind(ListeningGalnezoService.class);

    }

    /**
     * Does nothing while unbound. It stops listening but keeps the binding, which unbind releases.
     */
    public void stopListening() {
        if (getListeningService() == null) {
            return;
        }
        getListeningService().stopListening();
    }


}
