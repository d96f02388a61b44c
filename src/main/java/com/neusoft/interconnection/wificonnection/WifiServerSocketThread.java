/*
 * Runs one TCP accept on the mirror port read from the shared LinkConfig singleton and hands the
 * accepted socket to the rest of the link code. run() binds a ServerSocket, sends the datagram
 * packet held in LinkConfig, starts a 20-second watchdog with startTimer2(), then blocks in
 * accept(). After a client connects it tunes the socket and publishes its input and output streams
 * to static fields in ConnConstant. It then sets connect state 1, raises accepted and calls
 * onReady on the listener. The watchdog reads accepted from the timer thread, and an IOException
 * reports state -1 through onSuspend. The listener should be set before start() for any callback
 * to fire.
 */
package com.neusoft.interconnection.wificonnection;

import callbacks.ConnectionCallback;

import com.neusoft.interconnection.utils.ConnConstant;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.utils.LogUtils2;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;

public class WifiServerSocketThread extends Thread {

    /**
     * Loop flag for run(); it is cleared right after accept(), so the loop body finishes that pass
     * and exits unless something sets it back to true in the meantime.
     */
    public boolean running = true;

    public Timer timer;
    public TimerTask timerTask;

    /**
     * Read by the watchdog to decide whether the connection timed out. It is set to true only when
     * a listener is present, so with no listener it stays false after a successful accept, and the
     * watchdog still sets connect state -1 when it fires.
     */
    public boolean accepted = false;
    private ConnectionCallback linkConnectionListener;

    /**
     * Replaces any earlier timer and task with a fresh one-shot watchdog, so repeated calls leave
     * only one pending timeout.
     */
    public void startTimer2() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        timer = new Timer();
        // Captured in a final local so the task cancels the Timer it was scheduled on, even if the
        // timer field is replaced by a later call.
        final Timer watchdog = timer;
        // reports a failed connection if no client was accepted within 20 seconds
        timerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtils2.log("startTimer() run exception: isAccept:" + accepted);
                if (!accepted) {
                    LinkConfig.getInstance().setConnectState(-1);
                    if (null != linkConnectionListener) {
                        linkConnectionListener.onResume();
                    }
                } 
                // Cancels the timer after its single run so its background thread ends.
                watchdog.cancel();
            }
        };
        try {
            // One-shot delay of 20000 ms, which is 20 seconds after this call, made just before
            // the blocking accept().
            timer.schedule(timerTask, 20000);
        } catch (Exception e) {
            LogUtils2.log("startTimer() run exception:" + e.toString());
        }
    }

    @Override
    public void run() {
        super.run();
        int mirrorPort = LinkConfig.getInstance().getMirrorPort();
        LogUtils2.log("start wifiserversocketthread run() mirrorPort:" + mirrorPort);

        try {
            while (running) {
                // A new ServerSocket is bound on each pass. It is stored in LinkConfig so the
                // shared config holds the listening socket during accept().
                LinkConfig.getInstance().setServerSocket(new ServerSocket(mirrorPort));
                LogUtils2.log("start wifiserversocketthread run() 111" + mirrorPort);

                // The packet is sent only after the port is bound, so a peer that connects in
                // response finds it already listening.
                LinkConfig.getInstance().getDatagramSocket().send(LinkConfig.getInstance().getDatagramPacket());

                LogUtils2.log("start wifiserversocketthread run() 222" + mirrorPort);
                startTimer2();
                // Blocks until a client connects. Failures from binding, sending or accepting all
                // jump to the IOException handler below.
                LinkConfig.getInstance().setSocket(LinkConfig.getInstance().getServerSocket().accept());
                running = false;
                LogUtils2.log("start wifiserversocketthread run() 333" + mirrorPort);
                LinkConfig.getInstance().setConnectedAddress("");
                LogUtils2.log("start wifiserversocketthread run() 444" + mirrorPort);
                LinkConfig.getInstance().getSocket().setTcpNoDelay(true);
                LogUtils2.log("start wifiserversocketthread run() 555" + mirrorPort);
                // 4 * 1024 * 1024 = 4194304 bytes for sending. The receive buffer below is 6 *
                // 1024 * 1024 = 6291456 bytes.
                LinkConfig.getInstance().getSocket().setSendBufferSize(4 * 1024 * 1024);
                LogUtils2.log("start wifiserversocketthread run() 666" + mirrorPort);
                LinkConfig.getInstance().getSocket().setReceiveBufferSize(6 * 1024 * 1024);
                LogUtils2.log("start wifiserversocketthread run() 777" + mirrorPort);
                LinkConfig.getInstance().getSocket().setKeepAlive(true);

                LogUtils2.log("start wifiserversocketthread run() 888" + mirrorPort);
                // The streams go into static ConnConstant fields so other code reads and writes
                // the link without holding the socket.
                ConnConstant.wifiInputStream = LinkConfig.getInstance().getSocket().getInputStream();
                LogUtils2.log("start wifiserversocketthread run() 999" + mirrorPort);
                ConnConstant.wifiOutputStream = LinkConfig.getInstance().getSocket().getOutputStream();
                LogUtils2.log("start wifiserversocketthread run() 10101" + mirrorPort);
                if (null != linkConnectionListener) {
                    LogUtils2.log("linkConnectionInterface != null onUSBConnected()");
                    // Connect state 1 and accepted are set before onReady, so the watchdog and any
                    // code run from onReady already see the link as up.
                    LinkConfig.getInstance().setConnectState(1);
                    accepted = true;
                    linkConnectionListener.onReady();
                    LinkConfig.getInstance().setConnectionCallback(linkConnectionListener);
                } else {
                    LogUtils2.log("linkConnectionInterface == null onUSBConnected()");
                }


            }
            
        } catch (IOException e) {
            // Any IOException ends the thread. State -1 and onSuspend are applied only when a
            // listener is set.
            e.printStackTrace();
            LogUtils2.log("IOException e:" + e.toString());
            if (null != linkConnectionListener) {
                LinkConfig.getInstance().setConnectState(-1);
                linkConnectionListener.onSuspend();
            }
        }
    }

    public void setLinkConnectionListener(ConnectionCallback linkConnectionListener) {
        this.linkConnectionListener = linkConnectionListener;
    }
}
