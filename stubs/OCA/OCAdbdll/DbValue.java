// Stand-in for the host's OCA.OCAdbdll.DbValue: a typed value held in a CORBA Any.
package OCA.OCAdbdll;

import com.dranetor.thirdparty.org.omg.CORBA.Any;

public final class DbValue
{
    public int index;
    public DbValueKind valueKind;
    public DbValueType dataType;
    public Any value;

    public DbValue(int index, DbValueKind valueKind, DbValueType dataType, Any value)
    {
        this.index = index;
        this.valueKind = valueKind;
        this.dataType = dataType;
        this.value = value;
    }
}
