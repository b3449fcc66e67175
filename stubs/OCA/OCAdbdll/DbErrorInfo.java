// Stand-in for the host's OCA.OCAdbdll.DbErrorInfo (an error as the OCA data layer reports it).
package OCA.OCAdbdll;

public final class DbErrorInfo
{
    public DbErrorInfo[] innerErrors;
    public DbError error;
    public String message;
    public int nativeError;

    public DbErrorInfo(DbErrorInfo[] innerErrors, DbError error, String message, int nativeError)
    {
        this.innerErrors = innerErrors;
        this.error = error;
        this.message = message;
        this.nativeError = nativeError;
    }
}
