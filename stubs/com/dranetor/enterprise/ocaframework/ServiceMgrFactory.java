// Stand-in for the host's service manager factory: hands out the one service manager of the process.
package com.dranetor.enterprise.ocaframework;

public class ServiceMgrFactory
{
    private static final ServiceMgr serviceMgr = new ServiceMgr();

    public static ServiceMgr getServiceMgr()
    {
        return serviceMgr;
    }
}
