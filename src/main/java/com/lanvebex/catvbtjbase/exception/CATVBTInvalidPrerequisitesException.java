/*
 * Checked exception whose only state is the message handed to Exception.
 */
package com.lanvebex.catvbtjbase.exception;

public class CATVBTInvalidPrerequisitesException extends Exception {
	
	public CATVBTInvalidPrerequisitesException(String msg){
		super(msg);
	}

}
