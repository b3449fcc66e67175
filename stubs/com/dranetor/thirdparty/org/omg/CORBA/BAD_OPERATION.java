// Stand-in for the host's CORBA BAD_OPERATION: thrown when an Any is read as another kind than it holds.
package com.dranetor.thirdparty.org.omg.CORBA;

/**
 * Extends RuntimeException directly, unlike org.omg.CORBA's, which extends SystemException.
 */
public class BAD_OPERATION extends RuntimeException
{
    public BAD_OPERATION(String message)
    {
        super(message);
    }
}
