// Stand-in for the host's service manager: gives the ORB that makes the Anys of DbValues.
package com.dranetor.enterprise.ocaframework;

import com.dranetor.thirdparty.org.omg.CORBA.ORB;

public class ServiceMgr
{
    private final ORB orb = new ORB();

    public ORB getORB()
    {
        return orb;
    }
}
