package com.hp.ifc.ext.imp;

/**
 * Listener (the progress screen of the import) on the import state
 */
public interface IAppImpStateListener {

    /**
     * Called when the listener is added to a state
     */
    public void setState(AppImpState state);

    /**
     * Called on every change of the state
     */
    public void impStateEvent(AppImpStateEvent event);

    /**
     * Called every few events, and when a refresh is forced, to show the
     * events received since the last call
     */
    public void processEventQue();
}
