/*
 * Carries an optional description; toString prefixes it with CATVBTNotification:, or uses Object's
 * default form when the description is null.
 */
package com.lanvebex.catvbtjbase;

public class CATVBTNotification
{
    private String _description;

    public CATVBTNotification (String aDescription)
    {
        _description = aDescription;
    }

    public String toString ()
    {
        if (_description == null)
            return super.toString ();
        else
            return  "CATVBTNotification: " + _description;
    }


}
