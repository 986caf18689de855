/*
 * Checked exception whose getMessage returns exactly the text given to the constructor; the upload
 * in VponAts catches it and returns its failure code.
 */
package com.evrerio.ats;

public class ServiceUnavailableException extends Exception
{
	private static final long serialVersionUID = 5231379959825858930L;
	private final String message;

    public ServiceUnavailableException(String message)
    {
        this.message = message;
    }

    @Override
    public String getMessage()
    {
        return message;
    }

}
