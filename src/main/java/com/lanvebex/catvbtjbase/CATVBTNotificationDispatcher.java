package com.lanvebex.catvbtjbase;

import java.util.Enumeration;
import java.util.Vector;

/** utilise comme outil de notification (observer) **/

public class CATVBTNotificationDispatcher
{

    /**
     * The subscriber list is created lazily on first add, so it stays null until then and the
     * other methods check for that.
     */
    Vector listOfSubscribers = null; 

    public void addSubscriber (CATVBTINotificationSubscriber aSubscriber)
    {    
        if (listOfSubscribers == null)
            listOfSubscribers = new Vector ();
            
        // A subscriber that is already registered is not added twice, so it is notified only once
        // per dispatch.
        if (!listOfSubscribers.contains (aSubscriber))
            listOfSubscribers.addElement (aSubscriber);
    }

    public void removeSubscriber (CATVBTINotificationSubscriber aSubscriber)
    {    
        if (listOfSubscribers != null)
            listOfSubscribers.removeElement (aSubscriber);
    }

    public void dispatchNotification (CATVBTNotification aNotification)
    {
        if (listOfSubscribers != null) 
        {
            // Subscribers are notified in the order they were added; a copy is walked, so a
            // subscriber may remove itself while notified.
            Enumeration e = ((Vector) listOfSubscribers.clone ()).elements ();
            
            while (e.hasMoreElements ())
            {
                ((CATVBTINotificationSubscriber) e.nextElement ()).receiveNotification (aNotification);
            }
        }
    }

}
