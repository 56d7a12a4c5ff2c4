package com.hp.itsm.integration.servicenavigator;

/**
 * The thread that works out the service navigator statuses of items away from
 * the display thread. Entity events raised on this thread are handed to the
 * display thread by the data binders of the forms.
 */
public class AppServiceNavigatorStatusCalculator extends Thread
{
}
