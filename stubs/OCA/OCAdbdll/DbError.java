// Stand-in for the host's OCA.OCAdbdll.DbError (the OCA data layer's error codes), for builds and tests
// outside the reporting engine.
package OCA.OCAdbdll;

public final class DbError
{
    public static final DbError DbErr_InvalidArgument = new DbError(1);

    private final int value;

    private DbError(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }

    public static DbError from_int(int value)
    {
        return value == DbErr_InvalidArgument.value ? DbErr_InvalidArgument : new DbError(value);
    }
}
