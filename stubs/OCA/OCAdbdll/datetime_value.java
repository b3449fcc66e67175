// Stand-in for the host's OCA.OCAdbdll.datetime_value.
package OCA.OCAdbdll;

public final class datetime_value
{
    public short year;
    public short month;
    public short day;
    public int milliseconds;

    public datetime_value(short year, short month, short day, int milliseconds)
    {
        this.year = year;
        this.month = month;
        this.day = day;
        this.milliseconds = milliseconds;
    }
}
