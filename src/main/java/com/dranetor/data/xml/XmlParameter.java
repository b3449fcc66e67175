/*
 * Holds one parameter described by an XML schema: a dotted qualified name, its text value, and
 * flags such as direction and nullability. getName joins the QName parts into that name.
 * toDbParameterInfo converts the trimmed text into a typed value chosen by mapping schemaType,
 * then packages it with the name and direction into a DbParameterInfo.
 */
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbParameterDirection;
import OCA.OCAdbdll.DbParameterInfo;
import OCA.OCAdbdll.DbValue;
import OCA.OCAdbdll.DbValueKind;
import OCA.OCAdbdll.DbValueType;

import com.dranetor.enterprise.ocaframework.ServiceMgrFactory;
import com.dranetor.thirdparty.org.omg.CORBA.ORB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;

public class XmlParameter
{
	public XmlParameter()
	{
		super();
	}

	/*
	 * Class Variables
	 */
	
	public List						nameParts = new ArrayList();
	/**
	 * Raw text of the value; toDbParameterInfo trims it in place before converting it.
	 */
	public String						value = "";
	public String defaultValue = null;	
	/**
	 * Defaults to an input parameter; it is copied unchanged into the DbParameterInfo.
	 */
	public DbParameterDirection	direction = DbParameterDirection.InputParameter;
	/**
	 * Passed to DbParameterInfo as its executable flag.
	 */
	public boolean						nullable = true;
	public boolean						isKey = false;
	public boolean						isArray = false;
	public boolean						isSigned = true;
	public int							precision = 0;	
	/**
	 * Decides which DbValueType DataMapping picks in toDbParameterInfo.
	 */
	public SchemaType					schemaType;	
	
	/*
	 * Class Methods
	 */
	
	public String getName()
	{
		WsdlHelper.logger.debug("Entering  XmlParameter.getName()");

		// Parts are joined with ".", and each local part gets "prefix:" in front when its QName
		// has a prefix. For example, parts tns:Order and Id give "tns:Order.Id", and no parts give
		// "".
		String name  = "";		
		
		for(int i=0; i<nameParts.size(); i++)
		{
			QName qname  = (QName)nameParts.get(i);
			String prefix = qname.getPrefix();
			
			if(!prefix.equals(""))
				prefix = prefix + ":";
	
			String part  = prefix + qname.getLocalPart();
			
			if(i != 0)
				name = name + "." ;
			
			name = name + part;			
		}
		

		WsdlHelper.logger.debug("Exiting  XmlParameter.getName()");

		return name; 
	}
	
	public void appendName(QName partName)
	{
		WsdlHelper.logger.debug("Entering  XmlParameter.appendName(QName partName)");

        nameParts.add(partName);

		WsdlHelper.logger.debug("Exiting  XmlParameter.appendName(QName partName)");
	}
	
	public void appendName(QName[] names)
	{
		WsdlHelper.logger.debug("Entering  XmlParameter.appendName(QName[] names)");

        // Names are appended in array order after any existing parts.
        nameParts.addAll(Arrays.asList(names));		

		WsdlHelper.logger.debug("Exiting  XmlParameter.appendName(QName[] names)");
	}
	
	public QName[] getQNames()
	{
		WsdlHelper.logger.debug("Entering  XmlParameter.getQNames()");

        // The parts are copied into a fresh array in list order, so changing the array does not
        // affect nameParts.
        QName[] qnames = new QName[nameParts.size()];
        for (int i = 0; i < qnames.length; ++i)
        {
            qnames[i] = (QName) nameParts.get(i);
        }

		WsdlHelper.logger.debug("Exiting  XmlParameter.getQNames()");

		return qnames;
	}

	/**
	 * Builds the value as a CORBA Any created by the ORB and picks the insert call from the
	 * numeric code of the mapped type. dataType is set to the mapped type before any parsing, so
	 * it keeps that type even when the text fails to parse.
	 */
	public DbParameterInfo toDbParameterInfo()
	{
		WsdlHelper.logger.debug("Entering  XmlParameter.toDbParameterInfo()");

		int ordinal = 0;
		String paramName = getName();
		String baseName = "";
		DbParameterDirection direction = this.direction;
		
		//create a db value		
		ORB orb = ServiceMgrFactory.getServiceMgr().getORB();

		DbValue dbval = new DbValue(0, 
									DbValueKind.DbSingleValueKind, 
									DbValueType.stringValue, orb.create_any());
		
		DbValueType dbtype = DataMapping.atomicSchemaTypeMapping(this.schemaType);
		dbval.dataType = dbtype;
		dbval.valueKind = DbValueKind.DbSingleValueKind;

		this.value = this.value.trim();

		try
		{
			// switch on the numeric DbValueType code
			switch(dbtype.value())
			{
				// No value: a placeholder char is inserted.
				case 0 :
				case 1 :					
						// Codes 0 and 1 ignore the text and insert a zero char.
						char c = (char) 0;
						dbval.value.insert_char(c);  // OCA Requires this!!!!
						break;
	
				case 2 :
						{
							Short n16 = new Short(this.value);
                            		dbval.value.insert_short(n16.shortValue());
						}
						break;

				case 4 :
						{
							Integer n32 = new Integer(this.value);
							dbval.value.insert_long(n32.intValue());
						}
						break;

				case 16 :
						{
							Float f = new Float(this.value);
							dbval.value.insert_float(f.floatValue());
						}
						break;

				case 6 :
						{
							Double d = new Double(this.value);
							dbval.value.insert_double(d.doubleValue());
						}
						break;
										
				case 8 :						
						{
							//Anything besides "true" (ignoring case) will be false
							Boolean b = new Boolean(this.value);
                            		dbval.value.insert_boolean(b.booleanValue());
						}
						break;	
										
				case 9 :
				case 10 :
				case 15 :
						{
							//Dates are passed as a double: a day count from a fixed
							//epoch plus the fraction of the day
							java.util.Date date = null;
							
							try
							{
								String mydate = this.value;
								// Slashes are turned into dashes so that both separators parse
								// with the yyyy-MM-dd pattern; empty or unparseable text falls
								// back to the current date and time.
								if(!mydate.equals(""))
									mydate = mydate.replace('/', '-');
								date= new SimpleDateFormat("yyyy-MM-dd").parse(mydate);
							}
							catch(Exception ex)
							{											
								date = new java.util.Date();
							}

							Calendar gc = Calendar.getInstance();
							gc.setTime(date);
					       
							// The day count comes from year, month and day, minus a fixed offset;
							// the month is incremented because Calendar months start at 0.
							long dayCount =  DataMapping.yearMonthDayToLong(gc.get(GregorianCalendar.YEAR),
										gc.get(GregorianCalendar.MONTH)+1,
										gc.get(GregorianCalendar.DATE))-2415018;
					        // A date parsed from text has no time part, so the fraction added
					        // below is 0; the current-time fallback does add one, for example
					        // 18:00:00 gives 64800 / 86400 = 0.75.
					        double days = dayCount;

							// the time of date to days.....	
							days = days + (3600.0 * gc.get(GregorianCalendar.HOUR_OF_DAY) +
										gc.get(GregorianCalendar.MINUTE) * 60.0 +
										gc.get(GregorianCalendar.SECOND)+ 
										gc.get(GregorianCalendar.MILLISECOND)/1000.0) / 86400.0;
					        
							dbval.value.insert_double(days);
						}
						break;

				case 11 :
						dbval.value.insert_wstring(this.value);
						break;
										
				case 13 :						
				case 14 :	
						dbval.value.insert_wstring(this.value);
						break;

				case 17 :
						{
							Long n64 = new Long(this.value);
							dbval.value.insert_longlong(n64.longValue());
						}
						break;

				case 18 :
						{
							// The text is parsed as a signed long, so values above Long.MAX_VALUE
							// throw and are caught below.
							Long n64 = new Long(this.value);
							dbval.value.insert_ulonglong(n64.longValue());
						}
						break;
				
				case 3 :
						{
							// The text is parsed as an int and then narrowed to 16 bits: 65535
							// becomes short -1, which carries the same bit pattern into the
							// unsigned short.
							Integer n16 = new Integer(this.value);
							dbval.value.insert_ushort(n16.shortValue());
						}
						break;

				case 5 :
						{
							// The same narrowing to 32 bits applies here: 4294967295 becomes int
							// -1.
							Long u32 = new Long(this.value);
							dbval.value.insert_ulong(u32.intValue());
						}
						break;

				default: 
						//default is string value
						dbval.dataType = DbValueType.stringValue;
						dbval.value.insert_wstring("");
						break;					
			}
		}
		catch(Exception ex)
		{
			// text that does not parse leaves the value as created above
		}
					
		int characterLengthSemantics = 0;
        // A nullable parameter is marked executable.
        boolean executableParameter = nullable;
        boolean isInputOutputParameter = false;
        boolean isReturnValueParameter = false;
        boolean isActive = true;
        boolean isUniqueKey = false;
        short numericScale = 0;
        boolean isFixedPrecisionAndScale = false;
        boolean isSearchable = false;
		boolean isAutoincrement = false;

		WsdlHelper.logger.debug("Exiting  XmlParameter.toDbParameterInfo()");


		return new DbParameterInfo(ordinal, 
			paramName, 
			baseName, 
			direction, 
			dbtype,
			characterLengthSemantics, 
			0, 
			0, 
			executableParameter, 
			isInputOutputParameter, 
			isReturnValueParameter, 
			dbval, 
			isActive, 
			isUniqueKey, 
			numericScale, 
			isFixedPrecisionAndScale, 
			isSearchable, 
			isAutoincrement);		
	}	
}
