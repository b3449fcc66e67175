/*
 * An exception that carries a database error code, a message-resource key and optional detail
 * text, and turns them into a DbErrorInfo for the caller. Every constructor logs at FATAL level
 * while it builds the exception. The key-based constructors log the resolved message and any
 * detail. The Throwable-based ones log the cause's full stack trace and keep its localized message
 * as the detail. The key is resolved against DriverResources.messages again each time
 * toDbErrorInfo runs.
 */
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbError;
import OCA.OCAdbdll.DbErrorInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Level;

public class MappingException extends Exception
{
    private String code;
    private String detail;
    /**
     * Error code reported by toDbErrorInfo; the int constructors convert theirs through
     * DbError.from_int.
     */
    private DbError dbError;
    /**
     * Key into DriverResources.messages, resolved once for the log line and again in
     * toDbErrorInfo.
     */
    private String messageKey;

    /**
     * Set only by the two Throwable constructors, so getNestedException returns null for
     * exceptions built from a key and detail.
     */
    private Throwable cause;
    public Throwable getNestedException()
    {
        return cause;
    }

    public MappingException(int inputErrorCode, String inputKey)
    {
        super();
        // The key is looked up before any field is assigned, so whatever getString does with a key
        // the bundle lacks happens during construction.
        DriverResources.logger.log(Level.FATAL, "An error occurs, the error is: " + DriverResources.messages.getString(inputKey));
        this.dbError = DbError.from_int(inputErrorCode);
        this.detail  = null;
        this.messageKey = inputKey;
    }

    public MappingException(DbError inputErrorCode, String inputKey)
    {
        super();
        DriverResources.logger.log(Level.FATAL, "An error occurs, the error is: " + DriverResources.messages.getString(inputKey));
        this.dbError = inputErrorCode;
        this.detail  = null;
        this.messageKey = inputKey;
    }

    public MappingException(int inputErrorCode, String inputKey, String inputDetail)
    {
        super();
        DriverResources.logger.log(Level.FATAL, "An error occurs. The error is: " +  DriverResources.messages.getString(inputKey) + "\nDetail is: " + inputDetail);
        this.dbError = DbError.from_int(inputErrorCode);
        this.detail  = inputDetail;
        this.messageKey = inputKey;
    }

    public MappingException(DbError inputErrorCode, String inputKey, String inputDetail)
    {
        super();
        DriverResources.logger.log(Level.FATAL, "An error occurs. The error is: " +  DriverResources.messages.getString(inputKey) + "\nDetail is: " + inputDetail);
        this.dbError = inputErrorCode;
        this.detail  = inputDetail;
        this.messageKey = inputKey;
    }

    public MappingException(int inputErrorCode, String inputKey, Throwable inCause)
    {
        super();
        StringWriter sWriter = new StringWriter();
        // Autoflush makes sure the trace printed below is already in sWriter when its text is
        // logged.
        PrintWriter pWriter = new PrintWriter(sWriter,true);
        this.cause = inCause;        
        // inCause must not be null: it is dereferenced here and again for its localized message.
        inCause.printStackTrace(pWriter);
        this.dbError = DbError.from_int(inputErrorCode);
        DriverResources.logger.log(Level.FATAL, sWriter.toString());
        // The cause's localized message becomes the detail and may be null, which toDbErrorInfo
        // handles.
        this.detail  = inCause.getLocalizedMessage();
        this.messageKey = inputKey;
    }

    public MappingException(DbError inputErrorCode, String inputKey, Throwable inCause)
    {
        super();
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter,true);
        this.cause = inCause;
        this.dbError = inputErrorCode;
        inCause.printStackTrace(pWriter);
        this.detail  = inCause.getLocalizedMessage();
        this.messageKey = inputKey;
        DriverResources.logger.log(Level.FATAL, sWriter.toString());
    }

    public DbErrorInfo toDbErrorInfo()
    {
        try
        {
            String property = DriverResources.messages.getString(messageKey);
            // Message text, a newline, then the detail or nothing: key text "Bad value" with
            // detail "x" gives "Bad value\nx", and with no detail gives "Bad value\n".
            return new DbErrorInfo(new DbErrorInfo[0], dbError, property + "\n" + (detail == null ? "" : detail), 0);
        }
        catch (Exception e)
        {
            // Reached if resolving the key throws; the detail alone is used, or "Unknown error"
            // when there is none.
            return new DbErrorInfo(new DbErrorInfo[0], dbError, (detail == null ? "Unknown error" : detail), 0);
        }         
    }
}
