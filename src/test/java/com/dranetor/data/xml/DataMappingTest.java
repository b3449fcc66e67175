/*
 * Tests DataMapping against a small compiled schema and the built-in XML Schema types. It covers
 * valueMapping turning XML text into datum_value results, the type and facet mapping behind field
 * definitions, and the conversion of stored DbValue objects back to text, including the day
 * numbers of dates. Helpers build XmlFieldSource objects either from a built-in type with no
 * default or from a global element of the schema with its default. The DbValue tests need a
 * service manager whose ORB can create an empty Any.
 */
package com.dranetor.data.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import OCA.OCAdbdll.DbFieldInfo;
import OCA.OCAdbdll.DbValue;
import OCA.OCAdbdll.DbValueKind;
import OCA.OCAdbdll.DbValueType;
import OCA.OCAdbdll.col_type;
import OCA.OCAdbdll.datetime_value;
import OCA.OCAdbdll.datum_value;

import com.dranetor.enterprise.ocaframework.ServiceMgrFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.junit.BeforeClass;
import org.junit.Test;

public class DataMappingTest
{
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";
    private static SchemaTypeSystem types;

    @BeforeClass
    public static void compileSchema() throws Exception
    {
        // Each global element covers one case: a maxLength facet, a minLength facet, totalDigits
        // with fractionDigits, a default, a list, a union, mixed content, simple content with an
        // attribute, element-only content, and an element with no type.
        String schema = "<xs:schema xmlns:xs=\"" + XSD + "\">"
            + "<xs:element name=\"code\"><xs:simpleType><xs:restriction base=\"xs:string\"><xs:maxLength value=\"10\"/>"
            + "</xs:restriction></xs:simpleType></xs:element>"
            + "<xs:element name=\"remark\"><xs:simpleType><xs:restriction base=\"xs:string\"><xs:minLength value=\"3\"/>"
            + "</xs:restriction></xs:simpleType></xs:element>"
            + "<xs:element name=\"amount\"><xs:simpleType><xs:restriction base=\"xs:decimal\"><xs:totalDigits value=\"8\"/>"
            + "<xs:fractionDigits value=\"2\"/></xs:restriction></xs:simpleType></xs:element>"
            + "<xs:element name=\"count\" type=\"xs:int\" default=\"7\"/>"
            + "<xs:element name=\"sizes\"><xs:simpleType><xs:list itemType=\"xs:int\"/></xs:simpleType></xs:element>"
            + "<xs:element name=\"either\"><xs:simpleType><xs:union memberTypes=\"xs:int xs:date\"/></xs:simpleType></xs:element>"
            + "<xs:element name=\"note\"><xs:complexType mixed=\"true\"><xs:sequence><xs:element name=\"b\" type=\"xs:string\"/>"
            + "</xs:sequence></xs:complexType></xs:element>"
            + "<xs:element name=\"price\"><xs:complexType><xs:simpleContent><xs:extension base=\"xs:decimal\">"
            + "<xs:attribute name=\"currency\" type=\"xs:string\"/></xs:extension></xs:simpleContent></xs:complexType></xs:element>"
            + "<xs:element name=\"order\"><xs:complexType><xs:sequence><xs:element name=\"id\" type=\"xs:int\"/>"
            + "</xs:sequence></xs:complexType></xs:element>"
            + "<xs:element name=\"anything\"/>"
            + "</xs:schema>";
        types = SchemaCompiler.compile(new InputStream[] {new ByteArrayInputStream(schema.getBytes(StandardCharsets.UTF_8))});
    }

    private static SchemaType builtin(String name)
    {
        return XmlBeans.getBuiltinTypeSystem().findType(new QName(XSD, name));
    }

    private static XmlFieldSource field(String element, String value)
    {
        SchemaGlobalElement global = types.findElement(new QName(element));
        // The field is not asked for as text, so its value goes through its schema type.
        XmlFieldSource field = new XmlFieldSource(element, global.getType(), global.getDefaultValue(), false);
        field.setValue(value);
        return field;
    }

    private static datum_value map(String type, String value) throws MappingException
    {
        XmlFieldSource field = new XmlFieldSource("f", builtin(type), null, false);
        field.setValue(value);
        return DataMapping.valueMapping(builtin(type), field);
    }

    private static datum_value mapField(String element, String value) throws MappingException
    {
        XmlFieldSource field = field(element, value);
        return DataMapping.valueMapping(field.getSchemaType(), field);
    }

    @Test
    public void mapsTextBooleanAndBinaryValues() throws Exception
    {
        // A token comes back with its outer spaces dropped.
        assertEquals("a b", map("token", "  a b ").text());
        // Booleans accept 1 and TRUE, while other text such as yes reads as false instead of
        // failing.
        assertTrue(map("boolean", "1").bool());
        assertTrue(map("boolean", "TRUE").bool());
        assertEquals(false, map("boolean", "yes").bool());
        // The line break inside the Base64 text is skipped when decoding.
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), map("base64Binary", "aGVs\nbG8=").blob());
        // Hex digits are read in either case.
        assertArrayEquals("Hello".getBytes(StandardCharsets.UTF_8), map("hexBinary", "48656C6c6F").blob());
        assertEquals("2024-03", map("gYearMonth", "2024-03").text());
        // A field asked for as text keeps its raw value, even when the schema type is int and the
        // text is not a number.
        XmlFieldSource asText = new XmlFieldSource("f", builtin("int"), null, true);
        asText.setValue("x1");
        assertEquals("x1", DataMapping.valueMapping(builtin("int"), asText).text());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 70000; i++)
            longText.append('a');
        // Text longer than 65534 characters is cut to that length.
        assertEquals(65534, map("string", longText.toString()).text().length());
    }

    @Test
    public void mapsNumbers() throws Exception
    {
        // INF and -INF become infinities, while NaN becomes a null value.
        assertEquals(Double.POSITIVE_INFINITY, map("double", "INF").number(), 0);
        assertEquals(Double.NEGATIVE_INFINITY, map("float", "-INF").number(), 0);
        assertEquals(col_type.ct_null, map("double", "NaN").discriminator());
        assertEquals(1.5, map("float", "1.5").number(), 0);
        assertEquals(12.25, map("decimal", "12.25").number(), 0);
        // 9000000000 is above the int32 maximum of 2147483647, so a long maps to a double.
        assertEquals(9000000000.0, map("long", "9000000000").number(), 0);
        assertEquals(42, map("int", " 42 ").s32());
        // 65535 is above the int16 maximum of 32767, so unsignedShort maps to 32 bits, while byte
        // fits in 16.
        assertEquals(65535, map("unsignedShort", "65535").s32());
        assertEquals(-7, map("byte", "-7").s16());
        // Each malformed value must raise a MappingException with the type-mismatch message and
        // error code 36.
        String[][] bad = {{"int", "4x"}, {"double", "abc"}, {"hexBinary", "XYZ"}, {"dateTime", "yesterday"}};
        for (int i = 0; i < bad.length; i++)
        {
            try
            {
                map(bad[i][0], bad[i][1]);
                fail(bad[i][0]);
            }
            catch (MappingException e)
            {
                assertTrue(e.toDbErrorInfo().message.startsWith("The XML value does not match its type."));
                assertEquals(36, e.toDbErrorInfo().error.value());
            }
        }
    }

    @Test
    public void mapsDatesTimesAndDurations() throws Exception
    {
        datetime_value dt = map("dateTime", "2024-03-05T10:20:30.250Z").datetime();
        assertEquals(2024, dt.year);
        // Months count from zero, so March is 2; milliseconds count from midnight, here ((10 × 60
        // + 20) × 60 + 30) × 1000 + 250 = 37230250.
        assertEquals(2, dt.month);
        assertEquals(5, dt.day);
        assertEquals(((10 * 60 + 20) * 60 + 30) * 1000 + 250, dt.milliseconds);
        datetime_value date = map("date", "2024-03-05Z").date();
        assertEquals(2024, date.year);
        assertEquals(2, date.month);
        assertEquals(5, date.day);
        // A date carries no time of day.
        assertEquals(0, date.milliseconds);
        // Half a second after 10:20:30 gives 37230000 + 500 = 37230500 ms.
        assertEquals(((10 * 60 + 20) * 60 + 30) * 1000 + 500, map("time", "10:20:30.5Z").time().milliseconds);
        assertEquals("1YEARS 2MONTHS 3DAYS 4HOURS 5MINS 6SECS", map("duration", "P1Y2M3DT4H5M6S").text());
        // A negative duration gets a minus prefix, and its expected text then ends in a space.
        assertEquals("minus 5MINS ", map("duration", "-PT5M").text());
    }

    @Test
    public void mapsDefaultsListsUnionsAndComplexContent() throws Exception
    {
        // An empty value takes the element's schema default of 7, and with no default it becomes
        // null.
        assertEquals(7, mapField("count", "").s32());
        assertEquals(col_type.ct_null, map("int", "").discriminator());
        // Lists, unions, mixed content and untyped elements come back as text; simple content maps
        // by its decimal base, and element-only content gives null.
        assertEquals("1 2 3", mapField("sizes", "1 2 3").text());
        assertEquals("2024-01-01", mapField("either", "2024-01-01").text());
        assertEquals("some bold text", mapField("note", "some bold text").text());
        assertEquals(9.5, mapField("price", "9.5").number(), 0);
        assertEquals("x", mapField("anything", "x").text());
        assertEquals(col_type.ct_null, mapField("order", "1").discriminator());
    }

    @Test
    public void describesFieldsFromTheirFacets() throws Exception
    {
        XmlFieldSource code = field("code", "");
        assertEquals(DbValueType.stringValue, DataMapping.definitionMapping(code));
        // The maxLength of 10 becomes the field length, and string fields carry stringAttributes.
        assertEquals(10, DataMapping.getFieldInfo(code, "FIELDLENGTH"));
        assertEquals(WsdlHelper.stringAttributes, DataMapping.getFieldInfo(code, "ATTRIBUTES"));
        // a minimum length alone leaves room for longer values
        assertEquals(65534, DataMapping.getFieldInfo(field("remark", ""), "FIELDLENGTH"));

        XmlFieldSource amount = field("amount", "");
        DbFieldInfo info = DataMapping.getDbField(amount);
        assertEquals("amount", info.name);
        assertEquals(DbValueType.numberValue, info.dataType);
        // Length and precision both come from totalDigits 8, and the decimal digits from
        // fractionDigits 2; a double without facets reports 5.
        assertEquals(8, info.length);
        assertEquals(8, info.precision);
        assertEquals(WsdlHelper.defaultAttributes, info.attributes);
        assertEquals(2, DataMapping.getFieldInfo(amount, "DECIMALDIGITS"));
        assertEquals(5, DataMapping.getFieldInfo(new XmlFieldSource("d", builtin("double"), null, false), "DECIMALDIGITS"));

        assertEquals(DbValueType.int32sValue, DataMapping.getDbField(field("count", "")).dataType);
        // An int field is 4 long, while a list gets the full text length of 65534.
        assertEquals(4, DataMapping.getFieldInfo(field("count", ""), "FIELDLENGTH"));
        assertEquals(65534, DataMapping.getFieldInfo(field("sizes", ""), "FIELDLENGTH"));
        assertEquals(DbValueType.stringValue, DataMapping.definitionMapping(field("either", "")));
        assertEquals(DbValueType.stringValue, DataMapping.definitionMapping(field("note", "")));
        assertEquals(DbValueType.numberValue, DataMapping.definitionMapping(field("price", "")));
        assertEquals(DbValueType.datetimeValue, DataMapping.atomicSchemaTypeMapping(builtin("dateTime")));
        assertEquals(DbValueType.dateValue, DataMapping.simpleSchemaTypeMapping(builtin("date")));
        // unsignedByte, ranging from 0 to 255, fits an int16.
        assertEquals(DbValueType.int16sValue, DataMapping.atomicSchemaTypeMapping(builtin("unsignedByte")));
        assertEquals(DbValueType.blobValue, DataMapping.atomicSchemaTypeMapping(builtin("hexBinary")));
        try
        {
            // Element-only content cannot be described as a field and must fail with error code
            // 29.
            DataMapping.getDbField(field("order", ""));
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(e.toDbErrorInfo().message.startsWith("The XML data type is not supported."));
            assertEquals(29, e.toDbErrorInfo().error.value());
        }
    }

    /**
     * Wraps an empty CORBA Any, which each test fills with an insert_ call, in a single value of
     * the given type.
     */
    private static DbValue value(DbValueType type)
    {
        return new DbValue(0, DbValueKind.DbSingleValueKind, type, ServiceMgrFactory.getServiceMgr().getORB().create_any());
    }

    @Test
    public void turnsDatesAndValuesIntoText()
    {
        // 1899-12-30 is day 2415018, the day that stored dates count from, as the subtraction
        // below shows.
        assertEquals(2415018, DataMapping.yearMonthDayToLong(1899, 12, 30));
        // 1900 is a century year not divisible by 400, so it has no February 29 and gives -1, as
        // month 13 does; 2024 is a leap year, and its February 29 is the day before March 1.
        assertEquals(-1, DataMapping.yearMonthDayToLong(1900, 2, 29));
        assertEquals(DataMapping.yearMonthDayToLong(2024, 3, 1) - 1, DataMapping.yearMonthDayToLong(2024, 2, 29));
        assertEquals(-1, DataMapping.yearMonthDayToLong(2024, 13, 1));

        // The fraction 0.75 of a day is 18 hours, so the same number prints as a date, a date-time
        // or a time at 18:00:00, depending on dataType.
        double day = DataMapping.yearMonthDayToLong(2024, 3, 5) - 2415018 + 0.75;
        DbValue d = value(DbValueType.dateValue);
        d.value.insert_double(day);
        assertEquals("2024-03-05", DataMapping.getStringFromDbValue(d));
        d.dataType = DbValueType.datetimeValue;
        assertEquals("2024-03-05T18:00:00", DataMapping.getStringFromDbValue(d));
        d.dataType = DbValueType.timeValue;
        assertEquals("18:00:00", DataMapping.getStringFromDbValue(d));
        // a time on a whole minute is stored a hair below it
        d.value.insert_double(44381 + 37200 / 86400.0);
        // The time must be rounded to the nearest second rather than cut, or it would print as
        // 10:19:59.
        assertEquals("10:20:00", DataMapping.getStringFromDbValue(d));
        d.dataType = DbValueType.datetimeValue;
        // Day 44381 after 1899-12-30 is 2021-07-04.
        assertEquals("2021-07-04T10:20:00", DataMapping.getStringFromDbValue(d));
        // 37215 seconds after midnight is 10:20:15.
        d.value.insert_double(44381 + 37215 / 86400.0);
        assertEquals("2021-07-04T10:20:15", DataMapping.getStringFromDbValue(d));

        DbValue n = value(DbValueType.numberValue);
        n.value.insert_double(7.0);
        // Whole numbers print without a decimal point, and 1.5E10 prints in plain digits rather
        // than with an exponent.
        assertEquals("7", DataMapping.getStringFromDbValue(n));
        n.value.insert_double(1.5E10);
        assertEquals("15000000000", DataMapping.getStringFromDbValue(n));
        n.value.insert_double(2.25);
        assertEquals("2.25", DataMapping.getStringFromDbValue(n));

        // int32, int16 and boolean values print as their usual Java text.
        DbValue i = value(DbValueType.int32sValue);
        i.value.insert_long(-12);
        assertEquals("-12", DataMapping.getStringFromDbValue(i));
        DbValue s = value(DbValueType.int16sValue);
        s.value.insert_short((short) 3);
        assertEquals("3", DataMapping.getStringFromDbValue(s));
        DbValue b = value(DbValueType.booleanValue);
        b.value.insert_boolean(true);
        assertEquals("true", DataMapping.getStringFromDbValue(b));
        DbValue t = value(DbValueType.stringValue);
        t.value.insert_wstring("text");
        assertEquals("text", DataMapping.getStringFromDbValue(t));
        // a value of another kind than its type reads as empty
        t.dataType = DbValueType.numberValue;
        assertEquals("", DataMapping.getStringFromDbValue(t));
        // A blob, whose Any holds nothing, also reads as empty.
        assertEquals("", DataMapping.getStringFromDbValue(value(DbValueType.blobValue)));
    }
}
