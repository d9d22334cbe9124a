/*
 * Checked exception for app errors, whose constructors pass a message, a cause, or both straight
 * to Exception.
 */
package com.garrobex.assistantapp.helpers;

public class AppException extends Exception
{
    public AppException()
    {
        super();
    }


    public AppException(String message)
    {
        super(message);
    }


    public AppException(String message, Exception ex)
    {
        super(message, ex);
    }


    public AppException(Exception ex)
    {
        super(ex);
    }
}
