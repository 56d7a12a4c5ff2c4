package com.hp.ifc.rep.exportConfig;

import com.hp.ifc.ev.AppEvent;
import com.hp.ifc.ev.IAppEventHandler;

/**
 * The thread that runs an import or export of the export configuration
 * (ACES) for the wizard and reports to its monitor. Between two steps the
 * work calls checkpoint: there the run waits while it is paused (doPause,
 * doResume) and stops once it is cancelled, telling the handler that
 * cancelled it.
 */
public abstract class AppAcesWorkerThread extends Thread {
    protected final IAppAcesMonitor monitor;

    private boolean paused;
    private boolean cancelled;
    private IAppEventHandler cancelHandler;

    protected AppAcesWorkerThread(IAppAcesMonitor monitor) {
        super("ACES"); //$NON-NLS-1$
        this.monitor = monitor;
    }

    /**
     * Does the work and tells the monitor its exit code.
     */
    public final void run() {
        monitor.finished(work());
    }

    /**
     * Does the import or export, calling checkpoint between its steps.
     *
     * @return the exit code
     */
    protected abstract int work();

    public synchronized void doPause() {
        paused = true;
    }

    public synchronized void doResume() {
        paused = false;
        notifyAll();
    }

    /**
     * Stops the run at its next step; the handler is told when it stops.
     */
    public synchronized void cancel(IAppEventHandler handler) {
        cancelHandler = handler;
        notifyAll();
    }

    /**
     * Waits while the run is paused.
     *
     * @return false once the run is cancelled: the work stops.
     */
    protected boolean checkpoint() {
        IAppEventHandler handler;
        boolean goOn;
        synchronized (this) {
            while (paused && cancelHandler == null && !cancelled) {
                try {
                    wait();
                }
                catch (InterruptedException e) {
                    cancelled = true;
                }
            }
            handler = cancelHandler;
            cancelHandler = null;
            if (handler != null)
                cancelled = true;
            goOn = !cancelled;
        }
        if (handler != null)
            handler.handleEvent(new AppEvent(this));
        return goOn;
    }
}
