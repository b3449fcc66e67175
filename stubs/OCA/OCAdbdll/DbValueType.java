// Stand-in for the host's OCA.OCAdbdll.DbValueType, with the numeric codes the library switches on.
package OCA.OCAdbdll;

public enum DbValueType
{
    int16sValue(2), int32sValue(4), numberValue(6), booleanValue(8), dateValue(9), timeValue(10),
    stringValue(11), blobValue(14), datetimeValue(15), unknownValue(22);

    private final int value;

    DbValueType(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
