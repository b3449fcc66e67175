/*
 * Maps XML Schema field types and values onto the OCA.OCAdbdll database value and field types, and
 * turns database values back into text. definitionMapping, with simpleSchemaTypeMapping and
 * atomicSchemaTypeMapping, picks a DbValueType for an XmlFieldSource, and getFieldInfo derives its
 * length, precision, scale and attribute bits; getDbField joins both into a DbFieldInfo.
 * valueMapping converts the field's text into a datum_value, using the same branch order as
 * definitionMapping so that each value kind matches the declared type. getStringFromDbValue
 * renders a DbValue as a string, turning date values into year, month and day with the Julian-day
 * helpers below. The static daysInMonth table is the only state the methods share.
 */
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbFieldInfo;
import OCA.OCAdbdll.DbFieldKind;
import OCA.OCAdbdll.DbSummaryOperation;
import OCA.OCAdbdll.DbValue;
import OCA.OCAdbdll.DbValueType;
import OCA.OCAdbdll.col_type;
import OCA.OCAdbdll.datetime_value;
import OCA.OCAdbdll.datum_value;

import com.dranetor.thirdparty.org.omg.CORBA.BAD_OPERATION;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.xmlbeans.SchemaType;

/**
 * Helper Class for mapping between XML Item and internal data types.
 * This class is an internal class at the moment.
 */

public class DataMapping
{
   /**
    * Days per month, indexed by month number 1 to 12; slot 0 is a placeholder so that month
    * numbers index directly. February holds 28, and getNDaysInMonth raises it to 29 in leap years.
    */
   static int [] daysInMonth= { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

   /**
    * Converts the field's text to a datum_value. It checks, in this order, a string override, a
    * simple schema type, mixed or any content, and complex content, the same order
    * definitionMapping uses to pick the column type. Every parse error is rethrown as
    * MappingException code 36.
    */
   public static datum_value valueMapping(SchemaType val_st, XmlFieldSource xfs)
      throws MappingException
   {
   WsdlHelper.logger.debug("Entering DataMapping.valueMapping()");
      int typeCode=0;
      int variety=0;
      String value= xfs.getValue();
      datum_value res= new datum_value();
      datetime_value dtv;
      SchemaType val_st_tmp=null;
      // An empty value falls back to the schema default, which is trimmed. With no default, the
      // result is a null datum returned at once, so none of the parsing or truncation below runs.
      if(value.equals("")==true&&xfs.hasDefault()==true)
      {
         value=xfs.getDefaultValue().getStringValue().trim();
      }
      else if(value.equals("")==true)
      {
         res._null(true);
         WsdlHelper.logger.debug("Exiting DataMapping.valueMapping()");
         return res;
      }
      try
      {
         // Whitespace is trimmed before parsing, so " 12 " for an int field parses as 12 instead
         // of failing in Integer.parseInt.
         value=value.trim();
         // The string override wins over any schema type, as it does in definitionMapping and
         // getFieldInfo, so such a field is stored as text whatever its XML type is.
         if (xfs.isStringType()==true)
         {
            res.text(value);
         }
         else if (val_st.isSimpleType() == true)
         {
            // The variety decides whether the value is parsed per builtin type (atomic) or kept as
            // text (list, union).
            variety= val_st.getSimpleVariety();
            switch(variety)
            {
               case SchemaType.ATOMIC:
                  val_st_tmp=val_st;
                  // Walks up the restriction chain to the builtin ancestor, so a user type
                  // restricting xs:int is parsed by the BTC_INT case.
                  while (val_st_tmp.isBuiltinType()==false)
                  {
                     val_st_tmp=val_st_tmp.getBaseType();
                  }
                  typeCode=val_st_tmp.getBuiltinTypeCode();
                  switch(typeCode)
                  {
                  case SchemaType.BTC_ANY_SIMPLE:
                  case SchemaType.BTC_ANY_URI:
                  case SchemaType.BTC_QNAME:
                  case SchemaType.BTC_NOTATION:
                  case SchemaType.BTC_STRING:
                  case SchemaType.BTC_NORMALIZED_STRING:
                  case SchemaType.BTC_TOKEN:
                  case SchemaType.BTC_NAME:
                  case SchemaType.BTC_NCNAME:
                  case SchemaType.BTC_LANGUAGE:
                  case SchemaType.BTC_ID:
                  case SchemaType.BTC_IDREF:
                  case SchemaType.BTC_IDREFS:
                  case SchemaType.BTC_ENTITY:
                  case SchemaType.BTC_ENTITIES:
                  case SchemaType.BTC_NMTOKEN:
                  case SchemaType.BTC_NMTOKENS:
                                 // All these types have to be converted to string for
                                 // XML Expert.
                                 res.text(value);
                                 break;
                  case SchemaType.BTC_BOOLEAN:
                                 {
                                    boolean bool_val=false;
                                    // Only "1" and "true" in any letter case give true; "0",
                                    // "false" and any other text give false and raise no error.
                                    if ("1".equals(value)||("true".equalsIgnoreCase(value)))
                                       bool_val=true;
                                    res.bool(bool_val);
                                 }
                                 break;
                  // The decoded bytes are stored as a blob. A decode failure surfaces through the
                  // catch blocks below as MappingException 36.
                  case SchemaType.BTC_BASE_64_BINARY:
                                 {
                                    byte[] result= Base64Encoder.decodeBase64(value);
                                    res.blob(result);
                                 }
                                 break;
                  case SchemaType.BTC_HEX_BINARY:
                                 {
                                    byte[] val_bin=HexDecoder.decode(value);
                                    res.blob(val_bin);
                                 }
                                 break;
                  case SchemaType.BTC_FLOAT:
                  case SchemaType.BTC_DOUBLE:
                                 // The XML special values need explicit handling because
                                 // Double.parseDouble does not accept "INF" or "-INF". NaN has no
                                 // stored form here and becomes a null datum.
                                 if (value.equals("INF"))
                                 {
                                    res.number(Double.POSITIVE_INFINITY);
                                    break;
                                 }
                                 if (value.equals("-INF"))
                                 {
                                    res.number(Double.NEGATIVE_INFINITY);
                                    break;
                                 }
                                 if (value.equals("NaN"))
                                 {
                                    res._null(true);
                                    break;
                                 }
                                 res.number(Double.parseDouble(value));
                                 break;
                  // These kinds all become a double number. unsignedInt, long and the unbounded
                  // integer types can exceed the int range, which is why they are not parsed as
                  // s32.
                  case SchemaType.BTC_DECIMAL:
                  case SchemaType.BTC_INTEGER:
                  case SchemaType.BTC_LONG:
                  case SchemaType.BTC_NON_POSITIVE_INTEGER:
                  case SchemaType.BTC_NEGATIVE_INTEGER:
                  case SchemaType.BTC_NON_NEGATIVE_INTEGER:
                  case SchemaType.BTC_POSITIVE_INTEGER:
                  case SchemaType.BTC_UNSIGNED_LONG:
                  case SchemaType.BTC_UNSIGNED_INT:
                                 res.number(Double.parseDouble(value));
                                 break;
                  // unsignedShort reaches 65535, which is too large for a short, so it is stored
                  // as a 32-bit value together with int.
                  case SchemaType.BTC_INT:
                  case SchemaType.BTC_UNSIGNED_SHORT:
                                 res.s32(Integer.parseInt(value));
                                 break;
                  // byte, short and unsignedByte (0 to 255) all fit in a short, so
                  // Short.parseShort covers them. Text out of range throws NumberFormatException.
                  case SchemaType.BTC_SHORT:
                  case SchemaType.BTC_BYTE:
                  case SchemaType.BTC_UNSIGNED_BYTE:
                                 res.s16(Short.parseShort(value));
                                 break;
                  case SchemaType.BTC_DATE_TIME:
                                 {
                                    int year=0,month=0,day=0,hour=0,minute=0;
                                    String millisec="";
                                    // a leading sign is ignored
                                    if (value.startsWith("-")||value.startsWith("+"))
                                       value=value.substring(1);
                                    // Splits on date, time and zone separators. For
                                    // "2021-03-04T05:06:07.250Z" the tokens are 2021, 03, 04, 05,
                                    // 06 and "07.250Z".
                                    StringTokenizer t = new StringTokenizer(value,"-T:+");
                                    // Only the first six tokens are read, so the hour and minute
                                    // of a trailing "+01:00" or "-05:00" offset are ignored.
                                    for (int ind3=0;(t.hasMoreTokens()&&(ind3<6));ind3++)
                                    {
                                       switch (ind3)
                                       {
                                       case 0: year=Integer.parseInt(t.nextToken());
                                               break;
                                       case 1: // month ranges from 0 to 11
                                               month=Integer.parseInt(t.nextToken())-1;
                                               break;
                                       case 2: day=Integer.parseInt(t.nextToken());
                                               break;
                                       case 3: hour=Integer.parseInt(t.nextToken());
                                               break;
                                       case 4: minute=Integer.parseInt(t.nextToken());
                                               break;
                                       case 5: millisec=t.nextToken();
                                               break;
                                       }
                                    }

                                    // millisec is now e.g. 01.293Z
                                    if ((millisec.endsWith("z"))||(millisec.endsWith("Z")))
                                    {
                                       // Strips the UTC marker so that the seconds text, e.g.
                                       // "07.250", can be parsed as a double.
                                       millisec=millisec.substring(0,millisec.length()-1);
                                    }
                                    // Separates whole seconds from the fraction: 7.25 gives
                                    // sec_tmp 7 and milli 250. With no seconds token the text is
                                    // empty, and parseDouble throws NumberFormatException, which
                                    // becomes MappingException 36.
                                    double milli=Double.parseDouble(millisec);
                                    int sec_tmp=(int)Double.parseDouble(millisec);
                                    milli=(milli-sec_tmp)*1000;
                                    // GregorianCalendar is lenient by default, so out-of-range
                                    // fields roll over (month index 0 with day 32 becomes February
                                    // 1), and the normalized fields are read back.
                                    GregorianCalendar cal= new GregorianCalendar();
                                    cal.set(year,month,day,hour,minute,sec_tmp);
                                    short syear= (short)cal.get(Calendar.YEAR);
                                    short smonth= (short)cal.get(Calendar.MONTH);
                                    short sdate= (short)cal.get(Calendar.DATE);
                                    short shr= (short)cal.get(Calendar.HOUR_OF_DAY);
                                    short smi= (short)cal.get(Calendar.MINUTE);
                                    short sse= (short)cal.get(Calendar.SECOND);
                                    // Time of day in milliseconds: 05:06:07.250 gives 5*3600000 +
                                    // 6*60000 + 7000 + 250 = 18367250.
                                    int millisecint=(shr*60*60*1000)+(smi*60*1000)+(sse*1000)+((int)Math.round(milli));
                                    dtv= new datetime_value(syear,smonth,sdate,millisecint);
                                    res.datetime(dtv);
                                 }
                                 break;
                  case SchemaType.BTC_DATE:
                                 {
                                    short year=0,day=0;
                                    int month=0;
                                    int milliseconds=0;
                                    // a leading sign is ignored
                                    if (value.startsWith("-")||value.startsWith("+"))
                                       value=value.substring(1);
                                    // A zone suffix is either removed as a separator ('Z') or
                                    // produces a fourth token such as "02:00", which the loop
                                    // below never reads.
                                    StringTokenizer t1= new StringTokenizer(value,"-+zZ");

                                    // Year, month and day are parsed as shorts, so a year above
                                    // 32767 throws NumberFormatException.
                                    for (int ind4=0; (t1.hasMoreTokens()&&(ind4<3));ind4++)
                                    {
                                       switch(ind4)
                                       {
                                        case 0: year=Short.parseShort(t1.nextToken());
                                                break;
                                        case 1: month=Short.parseShort(t1.nextToken())-1;
                                                break;
                                        case 2: day=Short.parseShort(t1.nextToken());
                                                break;
                                       }
                                    }
                                    // cal.set normalizes overflowing days the same way as the
                                    // dateTime case. No time of day is stored, which is why
                                    // milliseconds stays 0.
                                    GregorianCalendar cal=new GregorianCalendar();
                                    cal.set(year,month,day);
                                    short syear= (short)cal.get(Calendar.YEAR);
                                    short smonth= (short)cal.get(Calendar.MONTH);
                                    short sdate= (short)cal.get(Calendar.DATE);

                                    dtv= new datetime_value(syear,smonth,sdate,milliseconds);
                                    res.date(dtv);
                                 }
                                 break;

                  // A duration is rewritten as readable text instead of being converted to a
                  // number.
                  case SchemaType.BTC_DURATION:
                                 {
                                    String duration_str="";
                                    boolean minute_flag = false;
                                    // skip the sign and the leading 'P'
                                    if (value.startsWith("-"))
                                    {
                                       duration_str="minus ";
                                       // substring(2) drops both the sign and the 'P', while the
                                       // unsigned form drops only the 'P'.
                                       value=value.substring(2);
                                    }
                                    else if (value.startsWith("+"))
                                       value=value.substring(2);
                                    else
                                       value=value.substring(1);

                                    for (int ind4=0; ind4<value.length(); ind4++)
                                    {
                                       // Tracks the month/minute ambiguity of 'M': the first 'M'
                                       // seen before any 'T' means months, while any 'M' after 'T'
                                       // or after an earlier 'M' is turned into 'X' and means
                                       // minutes.
                                       char cur=value.charAt(ind4);
                                       // the first 'M' stands for months, any later one for minutes
                                       if (cur=='M')
                                       {
                                          if (minute_flag == true)
                                             cur='X';
                                          else
                                             minute_flag = true;
                                       }
                                       // For "-P1Y2M3DT4H5M6S" the result is "minus 1YEARS 2MONTHS
                                       // 3DAYS 4HOURS 5MINS 6SECS". Digits and a decimal point
                                       // fall through to default and are copied unchanged.
                                       switch (cur)
                                       {
                                        case 'Y':
                                               duration_str +="YEARS ";
                                               break;
                                        case 'M':
                                               duration_str+="MONTHS ";
                                               break;
                                        case 'D':
                                               duration_str +="DAYS ";
                                               break;
                                        case 'H':
                                               duration_str +="HOURS ";
                                               break;
                                        case 'X':
                                               duration_str+="MINS ";
                                               break;
                                        case 'S':
                                               duration_str+="SECS";
                                               break;
                                        case 'T':
                                               // an 'M' after the time designator means minutes
                                               minute_flag = true;
                                               break;
                                        default : duration_str+=cur;
                                       }
                                    }

                                    res.text(duration_str);
                                 }
                                 break;

                  case SchemaType.BTC_G_YEAR_MONTH:
                  case SchemaType.BTC_G_YEAR:
                  case SchemaType.BTC_G_MONTH_DAY:
                  case SchemaType.BTC_G_DAY:
                  case SchemaType.BTC_G_MONTH:
                        // Gregorian partial dates are passed through as text, which matches the
                        // string type chosen for them in atomicSchemaTypeMapping.
                        res.text(value);
                        break;

                  case SchemaType.BTC_TIME:
                        {
                           // Tokens for "05:06:07.5Z" are 05, 06 and "07.5Z". Offset tokens after
                           // the third are never read, so a zone offset is ignored.
                           StringTokenizer t3= new StringTokenizer(value,":-+");
                           int millisecint=0;
                           int hour=0, minute=0;
                           String millisec="";

                           for (int ind6=0; t3.hasMoreTokens()&&(ind6<3); ind6++)
                           {
                              switch (ind6)
                              {
                               case 0: hour=Integer.parseInt(t3.nextToken());
                                   // Hours and minutes add up into milliseconds as they are read:
                                   // 5 hours give 18000000 and 6 minutes add 360000.
                                   millisecint=millisecint+hour*60*60*1000;
                                    break;
                               case 1: minute=Integer.parseInt(t3.nextToken());
                                   millisecint=millisecint+minute*60*1000;
                                    break;
                               case 2: millisec=t3.nextToken();
                                       break;
                              }
                           }

                           // seconds are of the format 01.784Z
                           if ((millisec.endsWith("z"))||(millisec.endsWith("Z")))
                              millisec=millisec.substring(0,millisec.length()-1);
                           // The seconds text is scaled to milliseconds and rounded: 7.5 becomes
                           // 7500, so 05:06:07.5 totals 18367500. Missing seconds leave the text
                           // empty, and parseDouble throws NumberFormatException.
                           double time_milli=Double.parseDouble(millisec);
                           time_milli=time_milli*1000;
                           millisecint=millisecint+(int)Math.round(time_milli);
                           // A time value carries zero year, month and day; only the millisecond
                           // count is meaningful.
                           dtv= new datetime_value((short) 0,(short) 0,(short) 0,millisecint);
                           res.time(dtv);
                        }
                        break;
                  default:
                        break;
                  }
                  break;
               // case for listtype
               case SchemaType.LIST:
                  // List and union values are stored unchanged as text, matching the string column
                  // type from simpleSchemaTypeMapping.
                  res.text(value);
                  break;
               // case for unionType
               case SchemaType.UNION:
                  res.text(value);
                  break;
               default:
                  break;
            }
         }
         // for mixed or any fields map to a string
         else if (xfs.isMixed()|| xfs.isAny())
         {
            // Mixed and any fields hold arbitrary text, so they are stored as a string.
            res.text(value);
         }
         // Complex Type with mixed content is mapped to string
         // Complex Type with simple content is mapped to its primitive base type
         else
         {
            // A complex type with mixed content becomes text. Simple content is parsed as its
            // primitive base type. Any other content yields a null datum.
            if (val_st.getContentType() == SchemaType.MIXED_CONTENT)
               res.text(value);
            else if (val_st.getContentType() == SchemaType.SIMPLE_CONTENT)
            {
               // Walks down to the primitive base type, then recurses. The recursive call takes
               // the simple-type branch and rereads the value from xfs.
               while (val_st.isPrimitiveType() == false)
                  val_st = val_st.getBaseType();
               res= valueMapping(val_st,xfs);
            }
            else
               res._null(true);
         }
      }
      catch (NumberFormatException nfe)
      {
         WsdlHelper.logger.debug("Exiting DataMapping.valueMapping()");
         // NumberFormatException has to be caught before IllegalArgumentException, its superclass,
         // which Java requires. Both map to the same code 36.
         throw new MappingException(36,"XML_invalidValue",nfe);
      }
      catch (IOException ioe)
      {
         WsdlHelper.logger.debug("Exiting DataMapping.valueMapping()");
         throw new MappingException(36,"XML_invalidValue",ioe);
      }
      catch (IllegalArgumentException iae)
      {
         WsdlHelper.logger.debug("Exiting DataMapping.valueMapping()");
         throw new MappingException(36,"XML_invalidValue",iae);
      }
      catch (MappingException me)
      {
         WsdlHelper.logger.debug("Exiting DataMapping.valueMapping()");
         // A MappingException, for example one thrown from the recursive call, is passed on
         // unchanged instead of being wrapped a second time.
         throw me;
      }
      catch (Exception t)
      {
         WsdlHelper.logger.debug("Exiting DataMapping.valueMapping()");
         throw new MappingException(36,"XML_invalidValue",t);
      }

      // Text longer than 65534 characters is cut to 65534, the same cap getFieldInfo uses for
      // string field lengths; a 70000-character value keeps its first 65534 characters. The
      // discriminator check ensures text() is only read from string results.
      if (res.discriminator() == col_type.ct_string&&res.text().length()>65534)
      {
         res.text(res.text().substring(0,65534));
      }
      WsdlHelper.logger.debug("Exiting DataMapping.valueMapping()");
      return res;
   }

   /**
    * Chooses the database column type for the field. The branch order matches valueMapping, so
    * that parsed values fit the column.
    */
   public static DbValueType definitionMapping(XmlFieldSource xfs)
   {
   WsdlHelper.logger.debug("Entering DataMapping.definitionMapping()");
                DbValueType res = null;
                // For a simple schema type, the variety and builtin type decide the column type.
                SchemaType schemaType = xfs.getSchemaType();

                if(xfs.isStringType()==true) {
       WsdlHelper.logger.debug("Exiting DataMapping.definitionMapping()");
                       return DbValueType.stringValue;
   }

                // if the item is "normal" schemaType
                if (schemaType.isSimpleType() == true) {
       // use ATOMIC, list or Union mapping
       res = simpleSchemaTypeMapping(schemaType);
   }
      else if ((xfs.isMixed()==true)||(xfs.isAny()==true))
      {
             // Mixed and any content have no fixed structure and are stored as strings.
             res =DbValueType.stringValue ;
      }
                // else it is complex type
                else
                {
                        // mixed content is mapped to string,
                        // simple content is mapped to the base type of the content
           if (schemaType.getContentType()==SchemaType.MIXED_CONTENT)
           {
                       // Complex content is a string when mixed, the primitive base type when
                       // simple, and unknownValue otherwise, which makes getDbField reject the
                       // field.
                       res= DbValueType.stringValue;

                    }
           else if (schemaType.getContentType()==SchemaType.SIMPLE_CONTENT)
           {
                        // loop down the base types until we find a primitive one,
                        // then map that one
                        while(schemaType.isPrimitiveType() == false)
                        {
                        // Walks down the derivation chain to the primitive type, the same walk
                        // valueMapping does before it recurses.
                        schemaType = schemaType.getBaseType();
                            }

            res = simpleSchemaTypeMapping(schemaType);
                        }
                        else
                           res = DbValueType.unknownValue;

                }

    WsdlHelper.logger.debug("Exiting DataMapping.definitionMapping()");
                return res;
   }

   /**
    * For a given SchemaType this maps the simple type particles
    *  atomic, list, union
    */
  public static DbValueType simpleSchemaTypeMapping(SchemaType sch_t)
  {
   WsdlHelper.logger.debug("Entering DataMapping.simpleSchemaType()");
                DbValueType res=null;
                // List and union values are kept as their lexical text, so both map to a string.
                // Only atomic types are looked at in detail.
                int variety=sch_t.getSimpleVariety();
                switch(variety)
                {
                   case SchemaType.ATOMIC:
                     res = atomicSchemaTypeMapping(sch_t);
                     break;
                   case SchemaType.LIST:
                     res = DbValueType.stringValue;
                     break;
                   case SchemaType.UNION:
                     res = DbValueType.stringValue;
                     break;
                default:
          res = DbValueType.unknownValue;
        }
   WsdlHelper.logger.debug("Exiting DataMapping.simpleSchemaType()");
                return res;
  }

   /**
    * Maps an atomic type to a DbValueType through its builtin ancestor. A non-atomic type gives
    * unknownValue.
    */
   public static DbValueType atomicSchemaTypeMapping(SchemaType sch_t)
   {
   WsdlHelper.logger.debug("Entering DataMapping.ATOMICSchemaTypeMapping()");
                DbValueType res=null;

                //return unknown type if not ATOMIC
                if (sch_t.getSimpleVariety() != SchemaType.ATOMIC)
                {
         WsdlHelper.logger.debug("Exiting DataMapping.ATOMICSchemaTypeMapping()");
                    return DbValueType.unknownValue;
    }
    // get my predefined builtin base type
                 while (sch_t.isBuiltinType()==false)
      {
                     // A derived type takes the mapping of its nearest builtin ancestor, as in
                     // valueMapping.
                     sch_t=sch_t.getBaseType();

      }
                int typeCode= sch_t.getBuiltinTypeCode();
                switch(typeCode)
                {

                case SchemaType.BTC_ANY_SIMPLE:
                                 // anySimpleType can hold any lexical value, so it is stored as a
                                 // string.
                                 res=DbValueType.stringValue;
                                 break;
                case SchemaType.BTC_BOOLEAN:
                                 res=DbValueType.booleanValue;
                                 break;
                case SchemaType.BTC_BASE_64_BINARY:
                case SchemaType.BTC_HEX_BINARY:
                                res=DbValueType.blobValue;
                          break;
                case SchemaType.BTC_ANY_URI:
                case SchemaType.BTC_QNAME:
                case SchemaType.BTC_NOTATION:
                case SchemaType.BTC_STRING:
                // Durations and the Gregorian partial dates count as strings here because
                // valueMapping stores them as text.
                case SchemaType.BTC_DURATION:
                case SchemaType.BTC_G_YEAR_MONTH:
                case SchemaType.BTC_G_YEAR:
                case SchemaType.BTC_G_MONTH_DAY:
                case SchemaType.BTC_G_DAY:
                case SchemaType.BTC_G_MONTH:
                case SchemaType.BTC_NORMALIZED_STRING:
                case SchemaType.BTC_TOKEN:
                case SchemaType.BTC_NAME:
                case SchemaType.BTC_NCNAME:
                case SchemaType.BTC_LANGUAGE:
                case SchemaType.BTC_ID:
                case SchemaType.BTC_IDREF:
                case SchemaType.BTC_IDREFS:
                case SchemaType.BTC_ENTITY:
                case SchemaType.BTC_ENTITIES:
                case SchemaType.BTC_NMTOKEN:
                case SchemaType.BTC_NMTOKENS:
                                 res=DbValueType.stringValue;
                                 break;
                case SchemaType.BTC_FLOAT:
                case SchemaType.BTC_DOUBLE:
                case SchemaType.BTC_DECIMAL:
                case SchemaType.BTC_INTEGER:
                case SchemaType.BTC_LONG:
                case SchemaType.BTC_NON_POSITIVE_INTEGER:
                case SchemaType.BTC_NEGATIVE_INTEGER:
                case SchemaType.BTC_NON_NEGATIVE_INTEGER:
                case SchemaType.BTC_POSITIVE_INTEGER:
                case SchemaType.BTC_UNSIGNED_LONG:
                case SchemaType.BTC_UNSIGNED_INT:
                                 // Every one of these kinds becomes a double in valueMapping, so
                                 // the column is a number.
                                 res=DbValueType.numberValue;
                                 break;
                case SchemaType.BTC_DATE_TIME:
                                 res=DbValueType.datetimeValue;
                                 break;
                case SchemaType.BTC_TIME:
                                 res=DbValueType.timeValue;
                                 break;
                case SchemaType.BTC_DATE:
                                 res=DbValueType.dateValue;
                                 break;
                case SchemaType.BTC_INT:
                case SchemaType.BTC_UNSIGNED_SHORT:
                                 // Matches the s32 that valueMapping produces. unsignedShort is
                                 // included because its range does not fit in 16 bits.
                                 res=DbValueType.int32sValue;
                                 break;
                case SchemaType.BTC_SHORT:
                case SchemaType.BTC_BYTE:
                case SchemaType.BTC_UNSIGNED_BYTE:
                                 // Matches the s16 that valueMapping produces for these kinds.
                                 res=DbValueType.int16sValue;
                                 break;

                default:
                                 // Any other builtin code is unknown, and getDbField turns it into
                                 // MappingException 29.
                                 res=DbValueType.unknownValue;
                                 break;
                }
                WsdlHelper.logger.debug("Exiting DataMapping.ATOMICSchemaTypeMapping()");
                return res;
 }

   /**
    * This function Returns the field length, precision, decimal digits or attributes
    * for a given value type of the schema schemaType.
    *
    * @param xfs     The schemaType to be of interest.
    * @param infoName The field info name to be retrieved. Valid values are:
    *                    FIELDLENGTH, PRECISION, DECIMALDIGITS, ATTRIBUTES
    */
   public static int getFieldInfo(XmlFieldSource xfs, String infoName)
   {
   WsdlHelper.logger.debug("Entering DataMapping.getFieldInfo()");
       int precision=0;
       int scale=0;
       int length=0;
       // Fields that no branch below sets keep the default attributes, and zero length, precision
       // and scale.
       int attributeBitfield = WsdlHelper.defaultAttributes;

       SchemaType st = xfs.getSchemaType();
       // For simple content, the type is replaced by its primitive base so that the simple-type
       // switch below applies. The while loop is the body of this if.
       if (st.getContentType() == SchemaType.SIMPLE_CONTENT)
       while(st.isPrimitiveType() == false)
                   st = st.getBaseType();

       // map unmapped stuff to a string
       if ((xfs.isStringType()==true) || (xfs.isMixed()==true)||
           (xfs.isAny()==true)||(st.getContentType()==SchemaType.MIXED_CONTENT))
       {
           // Every field that valueMapping stores as free text gets the maximum length of 65534
           // and the string attributes.
           length = 65534;
           attributeBitfield = WsdlHelper.stringAttributes;
       }
       else if (st.isSimpleType() == true)
       {
           int variety = st.getSimpleVariety();
           switch(variety)
           {
           case SchemaType.ATOMIC:
               // Like the mapping methods, this resolves a derived type to its builtin ancestor
               // before choosing sizes.
               while (st.isBuiltinType()==false)
                       st=st.getBaseType();

               int builtin = st.getBuiltinTypeCode();
               switch(builtin)
               {
               case SchemaType.BTC_ANY_SIMPLE:
                   length = 65534;
                   attributeBitfield = WsdlHelper.stringAttributes;
                   break;
               case SchemaType.BTC_BOOLEAN:
                   // Boolean fields get length 2 and keep the default attributes.
                   length = 2;
                   break;
               case SchemaType.BTC_ANY_URI:
               case SchemaType.BTC_QNAME:
               case SchemaType.BTC_NOTATION:
               case SchemaType.BTC_STRING:
               case SchemaType.BTC_DURATION:
               case SchemaType.BTC_NORMALIZED_STRING:
               case SchemaType.BTC_TOKEN:
               case SchemaType.BTC_NAME:
               case SchemaType.BTC_NCNAME:
               case SchemaType.BTC_LANGUAGE:
               case SchemaType.BTC_ID:
               case SchemaType.BTC_IDREF:
               case SchemaType.BTC_IDREFS:
               case SchemaType.BTC_ENTITY:
               case SchemaType.BTC_ENTITIES:
               case SchemaType.BTC_NMTOKEN:
               case SchemaType.BTC_NMTOKENS:
                   {
                       // Length comes from the facets: neither facet, or no maxLength, gives
                       // 65534; only maxLength gives that value; both give the larger of the two,
                       // e.g. max 40 and min 10 give 40. Anything above 65534 is capped.
                       Integer maxLengthInt = xfs.getMaxLength();
                       Integer minLengthInt = xfs.getMinLength();
                       if ((maxLengthInt == null)&& (minLengthInt==null))
                                   length = 65534;
                       else if (maxLengthInt==null)
                                   length = 65534;
                       else if (minLengthInt==null)
                                   length = maxLengthInt.intValue();
                       else if (maxLengthInt.intValue() > minLengthInt.intValue())
                           length = maxLengthInt.intValue();
                       else
                           length = minLengthInt.intValue();

                       // cap the field length
                       if (length > 65534)
                           length = 65534;
                       attributeBitfield = WsdlHelper.stringAttributes;
                   }
                   break;
               case SchemaType.BTC_FLOAT:
               case SchemaType.BTC_DOUBLE:
               case SchemaType.BTC_DECIMAL:
               {
                   // Precision defaults to 0 and scale to 5 when the facets are absent. Scale is
                   // returned only for the DECIMALDIGITS request.
                   Integer precisionInt = xfs.getPrecision();
                   Integer scaleInt = xfs.getScale();

                   if (precisionInt == null)
                       precision = 0;
                   else
                       precision = precisionInt.intValue();
                   if (scaleInt==null)
                       scale = 5;
                   else
                       scale = scaleInt.intValue();
                   // These numeric kinds all get length 8.
                   length = 8;
               }
            break;
               case SchemaType.BTC_DATE_TIME:
                   // dateTime gets length 8, while time and date get 4.
                   length = 8;
                   break;
               case SchemaType.BTC_TIME:
                   length = 4;
                   break;
               case SchemaType.BTC_DATE:
                   length = 4;
                   break;
               case SchemaType.BTC_G_YEAR_MONTH:
                   // Each Gregorian partial-date type gets its own fixed text length.
                   length = 20;
                   break;
               case SchemaType.BTC_G_YEAR:
                   length = 17;
                   break;
               case SchemaType.BTC_G_MONTH_DAY:
                   length = 13;
                   break;
               case SchemaType.BTC_G_DAY:
                   length = 11;
                   break;
               case SchemaType.BTC_G_MONTH:
                   length = 10;
                   break;
               case SchemaType.BTC_INTEGER:
               case SchemaType.BTC_NON_POSITIVE_INTEGER:
               case SchemaType.BTC_NEGATIVE_INTEGER:
               case SchemaType.BTC_NON_NEGATIVE_INTEGER:
               case SchemaType.BTC_POSITIVE_INTEGER:
               {
                   // The integer families repeat the same precision lookup and differ only in
                   // length: 8, 8, 4 and 2.
                   Integer precisionInt = xfs.getPrecision();
                   if (precisionInt==null)
                           precision = 0;
                       else
                           precision = precisionInt.intValue();
                   length=8;
        }
               break;
               case SchemaType.BTC_LONG:
               case SchemaType.BTC_UNSIGNED_LONG:
               case SchemaType.BTC_UNSIGNED_INT:
                   {
                       Integer precisionInt = xfs.getPrecision();
                       if (precisionInt==null)
                           precision = 0;
                       else
                           precision = precisionInt.intValue();
                          length=8;
          }
                   break;
               case SchemaType.BTC_INT:
               case SchemaType.BTC_UNSIGNED_SHORT:
                   {
                       Integer precisionInt = xfs.getPrecision();
                       if (precisionInt==null)
                           precision = 0;
                       else
                           precision = precisionInt.intValue();
                          length=4;
          }
                   break;
               case SchemaType.BTC_SHORT:
               case SchemaType.BTC_BYTE:
               case SchemaType.BTC_UNSIGNED_BYTE:
               {
                   Integer precisionInt = xfs.getPrecision();
                   if (precisionInt==null)
                           precision = 0;
                       else
                           precision = precisionInt.intValue();
                   length=2;
        }
                   break;
               default:
                   break;
               }
               break;
           case SchemaType.LIST:
               {
                 // List and union values are stored as text, so they get the string size and
                 // attributes.
                 length = 65534;
                 attributeBitfield = WsdlHelper.stringAttributes;
               }
               break;
           case SchemaType.UNION:
                   {
                    length = 65534;
                    attributeBitfield = WsdlHelper.stringAttributes;
                  }
               break;
           default:
               break;
           }
       }


       // infoName is matched exactly and case-sensitively. A name other than the four listed
       // returns 0.
       if (infoName.compareTo("PRECISION")==0)
       {
       WsdlHelper.logger.debug("Exiting DataMapping.getFieldInfo()");
           return precision; }
       else if (infoName.compareTo("DECIMALDIGITS")==0)
    {
        WsdlHelper.logger.debug("Exiting DataMapping.getFieldInfo()");
        return scale; }
       else if (infoName.compareTo("FIELDLENGTH")==0)
    {
        WsdlHelper.logger.debug("Exiting DataMapping.getFieldInfo()");
        return length; }
       else if (infoName.compareTo("ATTRIBUTES")==0)
    {
        WsdlHelper.logger.debug("Exiting DataMapping.getFieldInfo()");
        return attributeBitfield; }
       else {
       WsdlHelper.logger.debug("Exiting DataMapping.getFieldInfo()");
           return 0; }
   }

   /**
    * Builds the database field description for the given XML field.
    */
   public static DbFieldInfo getDbField(XmlFieldSource xfs)
      throws MappingException
   {
   // Builds the database field for one XML field: its type from definitionMapping, then its sizes
   // from getFieldInfo.
   WsdlHelper.logger.debug("Entering DataMapping.getDbField()");
                       // Types that cannot be mapped are rejected here with code 29, before any
                       // sizes are computed.
                       DbValueType maptype=DataMapping.definitionMapping(xfs);
                // Data type Mapping does not currently support this data type.
                       if (maptype == DbValueType.unknownValue)
                       {
         WsdlHelper.logger.debug("Exiting DataMapping.getDbField()");
                           throw new MappingException(29,"XML_unknownDataType");
                       }

      // Get All the attributes of the type
                       int length= DataMapping.getFieldInfo(xfs,"FIELDLENGTH");
             // Each getFieldInfo call walks the schema type again. The decimal digits are not
             // requested here.
             int prec=DataMapping.getFieldInfo(xfs,"PRECISION");
             int attrs=DataMapping.getFieldInfo(xfs,"ATTRIBUTES");
                       // The column takes its name from the XML field's name.
                       String name = xfs.getName();

                       // Table index 0 and a null procedure name are passed unchanged to
                       // DbFieldInfo.
                       int table = 0;
                       String procName = null;

                       // The field is created as a plain database field, with no summary operation
                       // and empty strings for the two text arguments.
                       DbFieldKind kind = DbFieldKind.DbFieldKind_Database;
                       DbFieldInfo dbFieldInfo = new DbFieldInfo(table, procName, kind, name,
          "", DbSummaryOperation.NoOp, "", maptype,
          length, attrs, prec);
          WsdlHelper.logger.debug("Exiting DataMapping.getDbField()");
                       return dbFieldInfo;
   }


   /**
    * Years before -4713 are never leap years. From 1582 on, the century rule applies (1900 is not
    * a leap year, 2000 is); before 1582 every year divisible by 4 is a leap year, so 1500 is.
    */
   private static boolean isLeapYear(int y) {
   WsdlHelper.logger.debug("Entering DataMapping.IsLeapYear()");
       if (y < -4713) {
       WsdlHelper.logger.debug("Exiting DataMapping.IsLeapYear()");
           return false;
       }

   WsdlHelper.logger.debug("Exiting DataMapping.IsLeapYear()");
       if (y >= 1582)
           return ((((y % 4) == 0) && ((y % 100) != 0)) || ((y % 400) == 0));
       else
           return ((y % 4) == 0);
   }

   private static int getNDaysInMonth(int m, int y)
   {
   WsdlHelper.logger.debug("Entering DataMapping.getNDaysInMonth()");
   WsdlHelper.logger.debug("Exiting DataMapping.getNDaysInMonth()");
       // Only February depends on the year. Other months read the table, so m must lie in 1 to 12,
       // which yearMonthDayToLong checks before calling.
       return ( (m == 2 && isLeapYear(y)) ? 29 : daysInMonth[m]);
   }

   /**
    * Convert a date specified by year, month, day to a julian long.
    * Note that this returns the number of days since noon on jan 1, 4713BC, NOT midnight.
    */

   public static int yearMonthDayToLong(int year, int month, int day)
   {
   WsdlHelper.logger.debug("Entering DataMapping.yearMonthDayToLong()");
       // Each invalid input gives -1 instead of throwing: a year before -4713, a month outside 1
       // to 12, or a day outside that month, e.g. 2001-02-29.
       if (year < -4713) {
       WsdlHelper.logger.debug("Exiting DataMapping.yearMonthDayToLong()");
           return -1;
       }

       if (month < 1 || month > 12) {
       WsdlHelper.logger.debug("Exiting DataMapping.yearMonthDayToLong()");
           return -1;
       }

       if (day < 1 || day > getNDaysInMonth(month,year)) {
       WsdlHelper.logger.debug("Exiting DataMapping.yearMonthDayToLong()");
           return -1;
       }

   WsdlHelper.logger.debug("Exiting DataMapping.yearMonthDayToLong()");
       // Only validated dates reach the conversion.
       return ymdToJulian(year, month, day);
   }


   /**
    * Worked example for 2000-01-01: Y becomes 1999 and M becomes 13; the date passes the 1582
    * test, so A = 19 and G = 2 - 19 + 4 = -13. The result is 730134 + 428 + 1 + 1720994 - 13 =
    * 2451544.
    */
   private static int ymdToJulian(int year, int month, int day)
   {
   WsdlHelper.logger.debug("Entering DataMapping.ymd_to_julian()");
       int A;              // scratchpad var.
       int Y = year;
       int M = month;
       int D = day;
       int G = 0;

       // Year -1 becomes 0, so the count runs without a year zero between 1 BC and 1 AD.
       if (Y < 0) Y++;

       // January and February count as months 13 and 14 of the year before, so the 30.6001 month
       // term covers them.
       if (M <= 2) {
           Y--;
           M = M + 12;
       }

       // The packed number YYYYMMDD, built from the adjusted Y and M, is compared with 1582-10-15.
       // Dates on or after it get the century correction G; earlier dates keep G at 0.
       if ((Y*10000.0 + M*100.0 + D) >= 1582*10000.0 + 10*100.0 + 15) {
           A = (int)(Y/100.0);
           G = 2 - A + A/4;
       }

   WsdlHelper.logger.debug("Exiting DataMapping.ymd_to_julian()");
       return((int)(365.25*Y) + (int)(30.6001*(M+1)) + D + 1720994 + G);
   }

   /**
    * Splits a day number into year, month and day: year in broken[0], month 1 to 12 in broken[1],
    * day in broken[2]. It returns false, leaving broken untouched, when the array has fewer than 3
    * slots.
    */
   private static boolean longToYearMonthDay(long JULIAN, int [] broken)
   {
   WsdlHelper.logger.debug("Entering DataMapping.longToYearMonthDay()");
       if (broken.length < 3)
       {
       WsdlHelper.logger.debug("Exiting DataMapping.longToYearMonthDay()");
           return false;
       }

       long JD = JULIAN + 1;
       long P2,P3;

       // Day numbers from 2299161 up get the century correction through P2 and P3. Lower numbers
       // are used as they are.
       if (JD < 2299161)
           JD = JULIAN + 1;
       else
       {
           P2 = (long)((JD - 1867216.25)/36524.25);
           P3 = P2/4;

           JD = JD + 1 + P2 - P3;
       }

       // J, K, L and M are the usual intermediate counts of the day-number to calendar split: K
       // counts years, M counts months from a March-based start.
       long J = (JD > 1721423) ? JD + 1524 : JD + 1158;
       long K = (long)((J - 122.1)/365.25);
       long L = (long)(365.25*K);
       long M = (long)((J - L)/30.6001);

       broken[2] = (int)(J - L - (long)(30.6001 * M));
       // M values of 14 and 15 are January and February of the following year, which is why the
       // year below drops by one less when the month is 1 or 2.
       broken[1] = (int)((M < 13.5) ? M - 1 : M - 13);
       broken[0] = ((broken[1] > 2.5) ? (int)(K - 4716) : (int)(K - 4715));

   WsdlHelper.logger.debug("Entering DataMapping.longToYearMonthDay()");
       return true;
   }

   /**
    * Renders a DbValue as text by switching on the numeric code of its data type. A value whose
    * payload cannot be extracted as the expected kind gives an empty string.
    */
   public static String getStringFromDbValue(DbValue d)
   {
   WsdlHelper.logger.debug("Entering DataMapping.getStringFromDbVlaue()");
       String res="";
       try
       {
           switch(d.dataType.value())
           {
                       case 6:
                               // A double is printed without a trailing ".0" (3.0 gives "3").
                               // Exponent notation is expanded to plain digits.
                               double val = d.value.extract_double();
                               res = String.valueOf(val);

                 String upperRes=res.toUpperCase();
          if (res.indexOf('.') != -1 && res.substring(res.indexOf('.')).equals(".0")== true)
          {
           res=res.substring(0,res.indexOf('.'));
          }
          else if (upperRes.lastIndexOf('E')!=-1)
          {
           try
           {
            // For "1.0E10" the fraction text is "0", the exponent is 10 and s_diff is 1 - 10 = -9,
            // so the pattern is "#" and the result is "10000000000". With a negative exponent,
            // s_diff fraction places are kept.
            int m_exp=upperRes.lastIndexOf('E');
            int i_exp=upperRes.indexOf('.');
                                   String decimals=upperRes.substring(i_exp+1,m_exp);
            String s_exp=upperRes.substring(upperRes.lastIndexOf('E')+1);
            int exp=Integer.parseInt(s_exp);
            int s_diff=decimals.length()-exp;
                                   String form="";
                                   if (s_diff>0)
                                   {
                                    form = "#.";
                                    for (int i=0; i < s_diff; i++)
                                    {
                                     form = form + "#";
                                    }
                                   }
                                   else
                                   {
                                    form="#";
                                   }

                                   // Locale.ROOT keeps '.' as the decimal separator whatever the
                                   // default locale is. If formatting fails, the exception is
                                   // swallowed and the String.valueOf form is kept.
                                   DecimalFormat formatter = new DecimalFormat(form, new DecimalFormatSymbols(Locale.ROOT));
            res=formatter.format(val);
           }
           catch (Exception ex)
           {
           }
          }
          break;
                       case 8:
                                 // These cases print booleans as "true"/"false" and return wide
                                 // strings unchanged.
                                 boolean bo = d.value.extract_boolean();
                                 res = String.valueOf(bo);
                               break;
              case 11:
                      res = d.value.extract_wstring();
                      break;
           case 9:
           case 10:
           case 15:
     {
         int[] ymd = new int[3];
         String s = "";
         // The integer part of the double counts whole days and the fraction is the time of day,
         // e.g. 0.75 is 18:00:00.
         double valDateTime = d.value.extract_double();

         // The fixed offset moves the day count into the numbering longToYearMonthDay expects.
         // With the 3-slot array the call always succeeds, so the empty-string return is not
         // reached from here.
         if (!longToYearMonthDay((long)valDateTime+2415018, ymd))
         {
         WsdlHelper.logger.debug("Exiting DataMapping.getStringFromDbVlaue()");
             return "";
         }

         // Month and day are padded to two digits; the year is not padded. Year 2021, month 3, day
         // 4 gives "2021-03-04".
         s = String.valueOf(ymd[1]);
         if (s.length() < 2)
             s = "0" + s;
         String dateStr = s;
         s = String.valueOf(ymd[2]);
         if (s.length() < 2)
             s = "0" + s;
         dateStr += "-" + s;
         dateStr = String.valueOf(ymd[0]) + "-" + dateStr;

         // a date value is returned without a time part
         if (d.dataType == DbValueType.dateValue)
         {
         // A date value ends here with no time part.
         WsdlHelper.logger.debug("Exiting DataMapping.getStringFromDbVlaue()");
             return dateStr;
         }

         // if not date then dataType must be datetime or time
         double timeOnly = valDateTime - (long)valDateTime;
         int hours, minutes, seconds;
         // The fraction is converted through its decimal string before rounding half up, so a
         // value that prints as x.5 seconds rounds up. 0.5 days gives 43200 seconds.
         seconds = ( new BigDecimal(Double.toString((timeOnly*24*60*60)))).setScale(0, RoundingMode.HALF_UP).intValue();
         // 43200 seconds split into 12 hours, 0 minutes and 0 seconds, and the parts are padded to
         // "12:00:00".
         hours = seconds / (60*60);
         minutes = seconds / 60 - hours*60;
         seconds = seconds - (hours*60*60) - (minutes*60);

         // format the string
         String hourStr, minStr, secStr;
         hourStr = String.valueOf(hours);
         if ( hourStr.length() < 2 )
             hourStr = "0" + hourStr;
         minStr = String.valueOf(minutes);
         if ( minStr.length() < 2 )
             minStr = "0" + minStr;
         secStr = String.valueOf(seconds);
         if ( secStr.length() < 2 )
             secStr = "0" + secStr;

         // A datetime joins date and time with 'T'. Every other code that reaches here prints only
         // the time.
         if (d.dataType == DbValueType.datetimeValue)
    {
         res = dateStr + "T" + hourStr + ":" + minStr + ":" + secStr;
 }
        else
 {
         res = hourStr + ":" + minStr + ":" + secStr;
 }

      }
      break;
      case 2:
                           short shval = d.value.extract_short();
                                 res = String.valueOf(shval);
        break;
      case 3:
                               short suval = d.value.extract_ushort();
                     // The mask reads the 16 bits as unsigned, so a short of -1 prints as 65535.
                     res = String.valueOf(suval & 0xFFFF);
                     break;
      case 4:
                               int lgval = d.value.extract_long();
                     res = String.valueOf(lgval);
                     break;
      case 5:
                               int inval = d.value.extract_ulong();
                     // The long mask reads the 32 bits as unsigned, so -1 prints as 4294967295;
                     // the 64-bit case below does the same with Long.toUnsignedString.
                     res = String.valueOf(inval & 0xFFFFFFFFL);
                     break;
                    case 16:
                               float flval = d.value.extract_float();
                                 // Floats and signed 64-bit values use Java's default string
                                 // forms, with no trimming of ".0".
                                 res = String.valueOf(flval);

      break;
      case 17:
                             long lval = d.value.extract_longlong();
                                 res = String.valueOf(lval);
       break;
       case 18:
                             long luval = d.value.extract_ulonglong();
                                 res = Long.toUnsignedString(luval);
                break;
     case 0:
     case 1:
                                // Both character codes print the single extracted character.
                                res = String.valueOf(d.value.extract_char());
                                break;

    // Any other type code gives an empty string.
    default:  res = "";
     }

       }
       // all other values return empty value as default
       catch (BAD_OPERATION ex)
       {
           // A CORBA extract throws BAD_OPERATION when the stored kind differs from the one
           // requested; this turns that case into an empty string instead of an error.
           res="";
       }
   WsdlHelper.logger.debug("Exiting DataMapping.getStringFromDbVlaue()");
       return res;

   }
}
