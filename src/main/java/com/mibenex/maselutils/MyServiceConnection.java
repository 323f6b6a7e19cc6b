/*
 * Keeps a Messenger binding to one service component and lets callers send it bare what codes. The
 * constructor binds at once with flags 0, so the binding does not create the service. It also
 * registers a receiver for app-change broadcasts that retries the bind while disconnected. On
 * connect the Messenger is stored and start callbacks run. On disconnect it is cleared, stop
 * callbacks run, and the connection unbinds and binds again. destroy() unbinds and unregisters the
 * receiver.
 */
package com.mibenex.maselutils;

import static com.mibenex.maselutils.MibenexUtils.getAppsChangeBroadcastIntentFilter;
import static com.mibenex.maselutils.MibenexUtils.justTry;
import static com.mibenex.maselutils.MibenexUtils.log;
import static com.mibenex.maselutils.MibenexUtils.registerReceiver;
import static com.mibenex.maselutils.MibenexUtils.unregisterReceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

public class MyServiceConnection {

    /**
     * Non-null exactly while connected; isRunning and sendMessage both rely on that.
     */
    private Messenger mService = null;
    private ServiceConnection serviceConnection;
    private Context context;
    /**
     * Callbacks run in the order they were added; a callback added twice runs twice, and remove
     * drops one occurrence.
     */
    private ArrayList<Runnable> onStartList = new ArrayList<>();
    private ArrayList<Runnable> onStopList = new ArrayList<>();
    private ComponentName componentName;
    private BroadcastReceiver appInstallReceiver = null;


    public MyServiceConnection(Context context, Class<?> clazz) {
        this(context, new ComponentName(context, clazz));
    }

    public MyServiceConnection(Context context, ComponentName cn) {
        this.context = context;
        this.componentName = cn;
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                log("Service started: " + className);
                mService = new Messenger(service);
                // The list is iterated directly, so a callback must not add or remove callbacks
                // while it runs.
                for (Runnable action : onStartList) {
                    action.run();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                log("Service stopped: " + className);
                mService = null;
                for (Runnable action : onStopList) {
                    action.run();
                }
                // drop the old binding, then bind again
                context.unbindService(this);
                initBind();
            }
        };
        initBind();
        setupBindInitAttemptsOnAppInstalls();
    }

    public void initBind() {
        // Does nothing while a Messenger is held, so an app-change broadcast does not rebind a
        // live connection.
        if (mService != null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // bindSuccess only means the bind request was accepted; the Messenger arrives later
        // through onServiceConnected.
        boolean bindSuccess = context.bindService(intent, serviceConnection, 0);
        if (bindSuccess) {
            log("Successful bind-init to " + componentName.getClassName());
        }
        else {
            log("Failed to init bind to " + componentName.getClassName());
        }
    }

    public void sendMessage(int what) {
        // Messages sent while disconnected are dropped without notice.
        if (mService == null) {
            return ;
        }
        try {
            // Only the what code carries meaning; arg1 and arg2 are 0 and no reply target is set.
            mService.send(Message.obtain(null, what, 0, 0));
        } catch (RemoteException e) {
            log("Failed to send message (dead service): " + e.toString());
        }
    }

    public void destroy() {
        // Unbinding a connection that is not bound throws, so justTry keeps destroy() from failing
        // in that case.
        justTry(() -> context.unbindService(serviceConnection));
        if (appInstallReceiver != null) {
            unregisterReceiver(context, appInstallReceiver);
        }
    }

    public void addOnStartCallback(Runnable action) {
        onStartList.add(action);
    }

    public void removeOnStartCallback(Runnable action) {
        onStartList.remove(action);
    }

    public void addOnStopCallback(Runnable action) {
        onStopList.add(action);
    }

    public void removeOnStopCallback(Runnable action) {
        onStopList.remove(action);
    }

    private void setupBindInitAttemptsOnAppInstalls() {
        appInstallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Retries only while disconnected, so installs and removals seen during a live
                // connection change nothing.
                if (!isRunning())
                    initBind();
            }
        };
        registerReceiver(context, appInstallReceiver, getAppsChangeBroadcastIntentFilter());
    }

    public boolean isRunning() {
        return mService != null;
    }

}
