/*
 * Callback interface through which an implementer receives a CATVBTNotification.
 */
package com.lanvebex.catvbtjbase;

public interface CATVBTINotificationSubscriber
{

	public void receiveNotification(CATVBTNotification notification);

};
