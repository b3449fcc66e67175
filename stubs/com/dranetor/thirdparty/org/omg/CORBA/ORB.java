// Stand-in for the host's CORBA ORB, as handed out by its service manager: it only makes Anys.
package com.dranetor.thirdparty.org.omg.CORBA;

public class ORB
{
    /**
     * Concrete here; org.omg.CORBA.ORB declares create_any abstract.
     */
    public Any create_any()
    {
        return new Any();
    }
}
