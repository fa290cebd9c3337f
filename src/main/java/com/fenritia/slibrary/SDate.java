/*
 * Stores a point in time as one double count of days from a fixed base day, with the time of day
 * as the fraction, and converts it to and from calendar fields (SDecodedDate), java.util.Date,
 * epoch milliseconds, LocalDate and text. decode and encode are the hub: most calendar operations
 * decode daysTime into fields, change the fields, then encode them back into daysTime. daysTime is
 * the only instance state, and the mutators overwrite it in place; many of them return this for
 * chaining. Date fields that are all zero encode to a bare fraction below one day, and the parser
 * and formatter use this for time-only values. The stored value is local wall-clock time, so the
 * default Calendar's zone and DST offset is added or removed when converting to or from epoch
 * instants.
 */
package com.fenritia.slibrary;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Instances are mutable and the arithmetic methods change this object, so copy with SDate(SDate)
 * before changing a date that is shared.
 */
public class SDate
{
    /**
     * The whole part is the day number and the fraction is the share of a day, so x.5 is noon; 0.0
     * is the empty date tested by isNull.
     */
    private double daysTime; // days and fraction of them
    
    /**
     * Shift between daysTime and the absolute day count used inside decode;
     * DAYS_FROM_ZERO_TO_EPOCH minus this is 25569, the daysTime of the Java epoch day.
     */
    private static final int DAYS_RELATIVE_TO_BASE_ZERO = 693975;
    private static final int DAYS_FROM_ZERO_TO_EPOCH = 719544;
    /**
     * Equal to DAYS_RELATIVE_TO_BASE_ZERO, so getTimeDelphi returns daysTime unchanged.
     */
    private static final int DAYS_DELPHI_TO_BASE_ZERO = 693975;

    /**
     * daysTime stays 0.0, the empty date.
     */
    public SDate()
    {
    }
    
    public SDate( double days )
    {
        daysTime = days;
    }
    
    /**
     * A null source gives the empty date through assign.
     */
    public SDate( SDate date )
    {
        assign( date );
    }
    
    /**
     * With adjust, the default zone and DST offset is added so that the stored value is local
     * wall-clock time; a null Date gives the empty date.
     */
    public SDate( Date date, boolean adjust )
    {
        assign( date, adjust );
    }
    
    public SDate( SDecodedDate decodified )
    {
        encode( decodified );
    }
    
    /**
     * encode does no range check, so out-of-range fields still produce a number.
     */
    public SDate( int year, int month, int day ) 
    {
        SDecodedDate dd = new SDecodedDate();
        
        dd.year = year;
        dd.month = month;
        dd.day = day;
        encode( dd );
    }

    public SDate( String value )
    {
        // Parses day-first; if SString.hasChar rejects the value, daysTime stays 0.
        dateFromString( value, false );
    }
    
    public SDate( String value, boolean invertedDayMonth )
    {
        dateFromString( value, invertedDayMonth );
    }
    
    public SDate( String value, String dateFormat )
    {
        // A format whose first character is 'M' selects month-first parsing; any other format, or
        // one that hasChar rejects, keeps day-first.
        boolean invertedDayMonth = false;

        if ( SString.hasChar( dateFormat ) )
            invertedDayMonth = dateFormat.charAt( 0 ) == 'M';
        
        dateFromString( value, invertedDayMonth );
    }

 /**
  * Parses loosely by pulling successive fields off a lower-cased SString with strToDate_next; each
  * call deletes what it read. Hour, minute, second and millisecond fall back to 0 when absent. A
  * result that fails dd.valid() sets daysTime to 0.
  */
 public void dateFromString( String value, boolean invertedDayMonth )
 {
     if ( SString.hasChar( value ) )
     {
         SDecodedDate dd;
         int x;
         SString text;
         boolean isTime = false;
         
         // Seeding dd with today's date lets text without a year, such as DD/MM, keep the current
         // year.
         setNow();
         dd = this.decode();
         
         text = new SString( value );
         
         text.toLowerCase();
         
 // check :
         if ( text.length() > 3 && (text.charAt( 1 ) == ':' || text.charAt( 2 ) == ':') )
         {
             // A colon at index 1 or 2, as in H:MM or HH:MM:SS, marks time-only input.
             isTime = true;
         }
                 
         // Time only
         if ( isTime )
         {
             // Zero date fields make encode store only the fraction of a day.
             dd.day = 0;
             dd.month = 0;
             dd.year = 0;
             
             x = strToDate_next( text, 2, TYPE_OTHER );
             if ( x >= 0 )
                 dd.hour = x;
             else
                 dd.hour = 0;
             
             x = strToDate_next( text, 2, TYPE_OTHER );
             if ( x >= 0 )
                 dd.minute = x;
             else
                 dd.minute = 0;
             
             x = strToDate_next( text, 2, TYPE_OTHER );
             if ( x >= 0 )
                 dd.second = x;
             else
                 dd.second = 0;
             
             x = strToDate_next( text, 3, TYPE_OTHER );
             if ( x >= 100 )
                 dd.msecond = x;
             else
                 dd.msecond = 0;
         }
         else // Date or date-time
         {
             // Is backwards date YYYY-MM-DD, YYYYMMDD etc.   
             boolean isBackward = false;
             
             // A year-first layout is accepted only when the text has 8 or more characters,
             // indexOfSymbol does not return 1 or 2, the first four characters give a year from
             // 2000 to 2999, and the next two digits, read either directly or after one separator,
             // give a month from 1 to 12; both YYYY-MM-DD and YYYYMMDD pass.
             int symbolIndex = text.indexOfSymbol( 0, null );
             
             if ( text.length() >= 8 && symbolIndex != 2 && symbolIndex != 1 )
             {
                 int y = SConvert.strToInt( text.substring( 0, 4 ) );
                 
                 if ( y >= 2000 && y < 3000 )
                 {
                     int m = 0;
                     char ch;
                     
                     ch = text.charAt( 4 );
                     if ( ch >= '0' && ch <= '9' )
                         m = SConvert.strToInt( text.substring( 4, 6 ) );
                     else
                         m = SConvert.strToInt( text.substring( 5, 7 ) );
                         
                     if ( m >= 1 && m <= 12 )
                         isBackward = true;
                 }
             }
             
             if ( isBackward )
             {
                 // The width cap of 4 lets compact YYYYMMDD split into 4, 2 and 2 characters.
                 // Years above 100 are kept as they are, 0 to 49 become 2000 to 2049 and 50 to 100
                 // become 1950 to 2000, e.g. 75 → 1975.
                 x = strToDate_next( text, 4, TYPE_OTHER );               
                 if ( x >= 0 )
                 {
                     if ( x > 100 )
                         dd.year = x;
                     else if ( x < 50 )
                         dd.year = x + 2000;
                     else
                         dd.year = x + 1900;
                 }
                 
                 x = strToDate_next( text, 2, TYPE_MONTH );
                 if ( x >= 0 )
                     dd.month = x;
                 
                 x = strToDate_next( text, 2, TYPE_OTHER );
                 if ( x >= 0 )
                     dd.day = x;
             }
             else // Not backwards (probably forward) 
             {
                 // A leading non-digit, as in a month name, forces month-first order whatever
                 // invertedDayMonth says.
                 boolean doMonthFirst = invertedDayMonth;
                 char ch;
                 
                 if ( text.length() > 0 )
                 {
                     ch = text.charAt( 0 );
                     if ( ! isNumber( ch ) )
                         doMonthFirst = true;
                 }
                 
                 if ( doMonthFirst )
                 {
                     x = strToDate_next( text, 2, TYPE_MONTH );
                     if ( x >= 0 )
                         dd.month = x;
                     
                     x = strToDate_next( text, 2, TYPE_OTHER );
                     if ( x >= 0 )
                         dd.day = x;
                 }
                 else
                 {
                     x = strToDate_next( text, 2, TYPE_OTHER );
                     if ( x >= 0 )
                         dd.day = x;
 
                     x = strToDate_next( text, 2, TYPE_MONTH );
                     if ( x >= 0 )
                         dd.month = x;
                 }
                 
                 // Same two-digit year rule as in the year-first branch.
                 x = strToDate_next( text, 4, TYPE_OTHER );
                 if ( x >= 0 )
                 {
                     if ( x > 100 )
                         dd.year = x;
                     else if ( x < 50 )
                         dd.year = x + 2000;
                     else
                         dd.year = x + 1900;
                 }
             }

             // Optional time fields follow the date; each one that is absent becomes 0.
             x = strToDate_next( text, 2, TYPE_OTHER );
             if ( x >= 0 )
                 dd.hour = x;
             else
                 dd.hour = 0;
             
             x = strToDate_next( text, 2, TYPE_OTHER );
             if ( x >= 0 )
                 dd.minute = x;
             else
                 dd.minute = 0;
             
             x = strToDate_next( text, 2, TYPE_OTHER );
             if ( x >= 0 )
                 dd.second = x;
             else
                 dd.second = 0;
             
             x = strToDate_next( text, 3, TYPE_OTHER );
             if ( x >= 0 )
                 dd.msecond = x;
             else
                 dd.msecond = 0;
         }
         
         // Date fields that are all zero come from time-only input and go straight to encode
         // without the dd.valid() check.
         if ( dd.year == 0 && dd.month == 0 && dd.day == 0 )
         {
             encode( dd );
         }
         else
         {
             if ( dd.valid() )
                 encode( dd );
             else
                 daysTime = 0;
         }
     }
 }
    
    private boolean isNumber( char ch )
    {
        if ( ch >= '0' && ch <= '9' )
            return true;
        else
            return false;
    }
    
    // Extract next number, if "type" is TYPE_MONTH
    // get: month in characters (jan, February)
    // character skips until first character is number/letter only
    private int strToDate_next( SString source, int digits, int type )
    {
        // digits is a maximum width, not an exact one. Returns -1 when nothing is left to read;
        // otherwise returns the value read, which is 0 for an unrecognised month name, and the
        // callers' x >= 0 test accepts that 0.
        int i = 0;
        int result = 0;
        int d;
        boolean cont;
        boolean isMonthText;
        String token;
        
        if ( source.length() <= 0 )
            return -1;
        
        // Drops leading characters that SString.thisCharacterIsALetter rejects, such as the
        // separators between fields.
        cont = true;
        while ( cont && source.length() > 0 )
        {           
            if ( SString.thisCharacterIsALetter( source.charAt( 0 ), null ) )
                cont = false;
            else
                source.delete( 0, 1 );
        }
        // Only separators were left: the field is not in the text.
        if ( source.length() <= 0 )
            return -1;

        // Month text applies only when a month field starts with a non-digit; numeric months go
        // through strToInt like any other field.
        isMonthText = type == TYPE_MONTH;
        
        if ( isMonthText && source.length() > 0 )
            isMonthText = ! isNumber( source.charAt( 0 ) );
            
        // A month name is read up to its full length, while a width of 3 or more is kept as given.
        if ( 
             type == TYPE_MONTH && 
             ! isNumber( source.charAt( 0 ) ) &&        /* i.e. it is a text string */ 
             digits < 3
            )             
            digits = source.length(); // a month name takes all its letters
        
        if ( digits > source.length() ) 
            digits = source.length();
        i = 0;
        
        if ( digits > source.length() ) 
            digits = source.length();
        
        // Takes characters while thisCharacterIsALetter accepts them, stopping at the width cap
        // and, for month text, at the first digit.
        d = 0;
        while ( d < digits )
        {
            if ( SString.thisCharacterIsALetter( source.charAt( d ), null ) && ! ( isMonthText && isNumber( source.charAt( d ) ) ) )
                i = d + 1;
            else
                break;
            
            d++;
        }
        
        token = source.substring( 0, i );
        
        if ( isMonthText )
        {
            result = textToMonth( MESES, token );
            if ( result == 0 )
                result = textToMonth( MONTHS, token );
        }
        else
        {
            result = SConvert.strToInt( token );
        }

        if ( i == 0 )
            i = digits;
        
        source.delete( 0, i );

        return result;
    }
    
    // nameMonth is 
    // assumed to be lower case. language indifferent (not required)
    private int textToMonth( String[] months, String nameMonth )
    {
        // Tests the shorter of token and table entry with SString.isPrefix against the longer, so
        // "mar" and "march" both give 3 and a lone "m" gives 3, since "mar" comes before "may".
        // Returns the 1-based month, or 0 when nothing matches.
        boolean matches;
        
        for ( int m = 0; m < months.length; m++ )
        {
            matches = false;
            String mon = months[ m ];
            if ( nameMonth.length() > mon.length() )
                matches = SString.isPrefix( mon, nameMonth );
            else
                matches = SString.isPrefix( nameMonth, mon );
            
            if ( matches )
                return m + 1;
        }
        return 0;
    }
    
    /**
     * strToDate_next tries the Spanish names first and the English ones only when none matches, so
     * a token that matches in both tables gets the Spanish month.
     */
    static final String MESES[] = { "ene", "feb", "mar", "abr", "may", "jun", "jul", "ago", "sep", "oct", "nov", "dic" };
    static final String MONTHS[] = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };
    
    
    public SDate roundToSecond()
    {
        // Rounds to the nearest second: the day count is scaled by 86400, rounded, and divided
        // back.
        daysTime = Math.round( daysTime * (86400.0) ) / (86400.0);
        
        return this;
    }
    
    public SDate setToJustAfterZero()
    {
        // One day past zero, so isNull is false for this value.
        daysTime = 1;
        
        return this;
    }
    

    public SDate assign( SDate date )
    {
        if ( date == null )
        {
            daysTime = 0.0;
        }
        else
        {
            daysTime = date.getDaysTime();
        }
        
        return this;
    }
    
    public SDate assign( double days )
    {
        daysTime = days;
        
        return this;
    }
    
    public void assign( Date date, boolean adjust )
    {
        if ( date == null )
            daysTime = 0.0;
        else
            assign_ms_epoch( date.getTime(), adjust );
    }
    
    /**
     * Divides by 86,400,000 and shifts by 25569 days, so 0 ms lands on the epoch day. With adjust,
     * the zone plus DST offset at that instant is added first, e.g. 0 ms in a zone one hour ahead
     * without DST gives 25569 + 1/24.
     */
    public SDate assign_ms_epoch( long ms, boolean adjust )
    {
        if ( adjust )
            ms = ms + timeAdjustment( ms );

        daysTime = ms / 86_400_000.0 + DAYS_FROM_ZERO_TO_EPOCH - DAYS_RELATIVE_TO_BASE_ZERO;
        
        return this;
    }
    
    
    public Date getJavaDate()
    {
        return new Date( this.getEpochMilliseconds() );
    }
    
    /**
     * Reverses assign_ms_epoch: removes the 25569-day shift, then always subtracts the zone and
     * DST offset found for the shifted value, treating daysTime as local wall-clock time.
     */
    public long getEpochMilliseconds()
    {
        long ms = milliseconds();
        long daysAdj = DAYS_FROM_ZERO_TO_EPOCH - DAYS_RELATIVE_TO_BASE_ZERO;
        
        ms = ms - daysAdj * 86_400_000;

        long timeAdjust = timeAdjustment( ms );
        
        ms = ms - timeAdjust;

        return ms;
    }
    
        
    /**
     * Sum of the default zone's raw offset and its DST offset in ms at the given instant, e.g.
     * 3,600,000 for a zone one hour ahead of GMT without DST.
     */
    private long timeAdjustment( long millisecondsJavaTime )
    {
        Calendar cal;
        
        cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis( millisecondsJavaTime );


        long dstAdj = cal.get( Calendar.DST_OFFSET );

        long zoneAdj = cal.get( Calendar.ZONE_OFFSET );
        
        return dstAdj + zoneAdj;
    }
        
    /**
     * Encodes the current local calendar fields down to the millisecond; Calendar months start at
     * 0, hence the + 1.
     */
    public SDate setNow()
    {
        Calendar cal;
        SDecodedDate dd;
        
        dd = new SDecodedDate();
        
        cal = GregorianCalendar.getInstance();
        
        dd.year = cal.get(Calendar.YEAR);
        dd.month = cal.get(Calendar.MONTH) + 1;
        dd.day = cal.get(Calendar.DAY_OF_MONTH);
        dd.hour = cal.get(Calendar.HOUR_OF_DAY);
        dd.minute = cal.get(Calendar.MINUTE);
        dd.second = cal.get(Calendar.SECOND);
        dd.msecond = cal.get(Calendar.MILLISECOND);
        
        encode( dd );
        
        return this;
    }
    
    public double getTimeDelphi()
    {
        return daysTime + DAYS_RELATIVE_TO_BASE_ZERO - DAYS_DELPHI_TO_BASE_ZERO;
    }
    
    public double getDaysTime()
    {
        return daysTime;
    }
    
    public int getDays()
    {
        // The cast truncates toward zero and drops the time of day.
        return (int)daysTime;
    }
    
    // 0.0 to 0.99999999
    public double getTimePart()
    {
        double timePart = daysTime - (int)daysTime;
        
        // Fractions below 1e-10 are treated as rounding noise and read as 0.
        if ( timePart < 0.0000000001 )
            timePart = 0.0;
        
        return timePart;
    }

    /**
     * Moves both dates to the first day of their month, then estimates the months from the day gap
     * as gap * 12 / 365.25, rounded; e.g. 31 days → 1.02 → 1 and 365 days → 11.99 → 12. The result
     * is negative when dateFrom is later.
     */
    public int getMonthsFrom( SDate dateFrom )
    {
        SDate date1;
        SDate date2;
        
        date1 = new SDate( dateFrom ).toFirstDayOfMonth();
        date2 = new SDate( this ).toFirstDayOfMonth();
        
        return (int)Math.round( (date2.getDays() - date1.getDays()) * 12 / 365.25 );       
    }
    
    /**
     * Unlike substract, returns nothing.
     */
    public void add( SDate  date )
    {
        daysTime = daysTime + date.daysTime;
    }
    
    public SDate substract( SDate  date )
    {
        daysTime = daysTime - date.daysTime;
        return this;
    }
    
    public SDate addSeconds( int seconds )
    {
        daysTime = daysTime + seconds/86400.0;
        
        return this;
    }
    
    public SDate addMilliSeconds( long milliseconds )
    {
        daysTime = daysTime + milliseconds / 86_400_000.0 ;
        
        return this;
    }
    
    public SDate addDaysTime( double time )
    {
        daysTime += time;
        
        return this;
    }
    
    public SDate addDays( int days )
    {
        daysTime += days;
 
        return this;
    }
    
    /**
     * Splits the absolute day count into 4-year cycles of 1461 days to find the year, treats every
     * year divisible by 4 as a leap year, and walks the remaining day of the year through the
     * month lengths. daysTime 25569 decodes to year 1970, month 1, day 1.
     */
    public SDecodedDate decode()
    {
        int feb;
        long ndays;
        int sustraendo;
        long time;
        long daysTaken;
        double refDaysValue;
        
        SDecodedDate dd = new SDecodedDate();

        refDaysValue = daysTime + DAYS_RELATIVE_TO_BASE_ZERO;
        
        ndays = (long)refDaysValue;
        
        // sustraendo is the number of 1461-day cycles after shifting the count by 1095 days, which
        // is three 365-day years. Removing one day per cycle lets the division by 365 give the
        // year, and the - 3 undoes the shift.
        sustraendo = (int)( (ndays + 1095) / 1461 + 0.001 );
        dd.year = (int)((ndays + 1095 - sustraendo  - 1 )/365 - 3) ;
        
        // Days before the year starts: year * 365 plus one day per 4 years, rounded up by the
        // 0.75; for 1970 this is 719050 + 492.5 + 0.75 → 719543.
        daysTaken = (long)( dd.year * 365.0 + dd.year / 4.0 + 0.75 );
        
        dd.day = (int)(ndays - daysTaken);
        
        dd.month = 1;
        
        if ( dd.year % 4 == 0 )
            feb = 29;
        else
            feb = 28;
        
        // Subtract month lengths one by one until the day fits in the month
        if ( skipMonth( dd, 31 ) &&
             skipMonth( dd, feb ) &&
             skipMonth( dd, 31 ) &&
             skipMonth( dd, 30 ) &&
             skipMonth( dd, 31 ) &&
             skipMonth( dd, 30 ) &&
             skipMonth( dd, 31 ) &&
             skipMonth( dd, 31 ) &&
             skipMonth( dd, 30 ) &&
             skipMonth( dd, 31 ) )
            skipMonth( dd, 30 );
        
        // Calculate time
        time = Math.round( (refDaysValue - ndays) * 86_400_000 );
        
        // The milliseconds of the day are rounded once and then split into hour, minute, second
        // and millisecond.
        dd.hour = (int)(time / 3_600_000);
        time -= dd.hour * 3_600_000;
        
        dd.minute= (int)(time / 60_000);
        time -= dd.minute * 60_000;
        
        dd.second = (int)(time / 1_000);
        time -= dd.second * 1_000;
        
        dd.msecond = (int)time;
        
        return dd;
    }
    
    
    
    /**
     * Moves to the next month when day is larger than the month length d; returning false once the
     * day fits stops the && chain in decode, so December is never subtracted.
     */
    private boolean skipMonth( SDecodedDate dd, int d )
    {
        if ( dd.day > d )
        {
            dd.day = dd.day - d;
            dd.month = dd.month + 1;
        }
        else
            return false;
        
        return true;
    }
    
    /**
     * Counts days in a year that starts in March: January and February become months 13 and 14 of
     * the previous year, so the leap day falls at the end of the year. Month days come from (month
     * + 1) * 30.6 and year days from year * 365.25, both truncated, and the sum is shifted by
     * -694037. Example: year 1970, month 1, day 1 → year 1969, month 13 → 719177 + 428 + 1 -
     * 694037 = 25569.
     */
    public void encode( SDecodedDate decodedDate )
    {
        int monthDays;
        int days = 0;
        int yearDays = 0;
        long time;
        int daysAdjustment = 0;
        SDecodedDate dd;
        
        dd = new SDecodedDate( decodedDate );
        
        daysAdjustment = -694037;
        
        // When all date fields are zero, no shift is applied, so only the time fraction is stored.
        if ( dd.day == 0 && dd.month == 0 && dd.year == 0 )
        {
            daysAdjustment = 0;
            days = 0;
        }
        else
        {
            if ( dd.month <= 2 ) // caso especial
            {
                dd.month = dd.month + 12;
                dd.year --;
                if ( dd.year < 0 )
                    dd.day --;
            }

            monthDays = (int) ( (dd.month + 1) * 30.6 + 0.001 );

            yearDays =  (int)(dd.year * 365.25);

            days = yearDays + monthDays + dd.day;
        }
        
        // Milliseconds of the day as a long, added as a fraction of 86,400,000.
        time = dd.hour * 3_600_000L + dd.minute * 60_000L + dd.second * 1_000L + dd.msecond;
        
        daysTime = days + daysAdjustment + ( time / 86_400_000.0 );
    }
    
    // operates over calendar using limited knowledge of february in leap: day 15!
    public  void addDays30( int days )
    {
        try
        {
            SDecodedDate d;
            int dd;
            int mm;
            boolean lastDay;
            
            // 30/360 arithmetic: days splits into whole 30-day months and a remainder, both with
            // the sign of days, e.g. 45 → 1 month and 15 days, -45 → -1 and -15.
            dd = Math.abs( days % 30 );
            mm = Math.abs( days / 30 );
            if ( days < 0 )
            {
                dd = -dd;
                mm = -mm;
            }
            
            d = decode();
            
            // The next day is invalid only when the date is the last day of its month.
            d.day ++;
            lastDay = ! d.valid();
            d.day --;
            
            // Day 31 counts as 30 in this scheme.
            if ( d.day == 31 )
            	d.day = 30;
            
            // A day above 30 carries into the next month, and a day of 0 or less borrows from the
            // previous one.
            d.day += dd;
            if ( d.day > 30 )
            {
                mm ++;
                d.day -= 30;
            }
            else if ( d.day <= 0 )
            {
                mm --;
                d.day += 30;
            }
                
            d.month += mm;

            if ( d.month > 0 )
            {
                while ( d.month > 12 )
                {
                    d.year ++;                  
                    d.month -= 12;
                }
            }
            else
            {
                while ( d.month <= 0 )
                {
                    d.year --;
                    d.month += 12;
                }
            }
            
            // A month-end date moved by a remainder that is a multiple of 15, including 0, stays
            // at month end, and any day of 30 becomes 31. The loop then steps down at most three
            // times to the last valid day, e.g. 31 → 28 in a 28-day month 2. So adding 30 to the
            // last day of a month gives the last day of the next month.
            if ( d.day >= 28 && Math.abs( dd ) % 15 == 0 && lastDay )
                d.day = 31;
            else if ( d.day >= 30 )
                d.day = 31;
            
            for ( int i = 0; i < 3 && ! d.valid(); i++ )                            
                d.day --;
            
            // If the calendar step left the day number unchanged, plain day addition is used
            // instead.
            int startDay = this.getDays();
            
            encode( d );
            
            if ( this.getDays() == startDay )
                this.addDays( days );
        }
        catch ( Exception e )
        {
            
        }
    }
    
    /**
     * Keeps month, day and time of day. A day that does not exist in the target year, such as day
     * 29 of month 2 in a non-leap year, moves back one day. Exceptions are ignored.
     */
    public SDate addYears( int years )
    {
        try
        {
            SDecodedDate d;
            
            d = decode();

            d.year += years;
            
            if ( ! d.valid() )
            {
                d.day --;
            }
             
            encode( d ); 
        }
        catch ( Exception e )
        {
            
        }
        
        return this;
    }
    
    /**
     * Months wrap into the range 1 to 12, adjusting the year. A date on the last day of its month
     * moves to the last day of the target month, and other days are clamped down to fit, e.g. day
     * 31 plus one month into a 30-day month gives day 30. Exceptions are ignored.
     */
    public SDate addMonths( int months )
    {
        try
        {
            SDecodedDate d;
            boolean wasLastDayOfMonth;

            wasLastDayOfMonth = isLastDayOfMonth();

            d = decode();

            d.month += months;
            
            while ( d.month > 12 )
            {
                d.month -= 12;
                d.year ++;
            }
            while ( d.month <= 0 )
            {
                d.month += 12;
                d.year --;
            }
            
            
            // Walks past the end of the month; the loop below then steps back to the last valid
            // day.
            if ( wasLastDayOfMonth )
                while ( d.valid() ) 
                    d.day ++;
            
            while ( ! d.valid() ) 
                d.day --;

            encode( d ); 
        }
        catch ( Exception e )
        {
            
        }

        return this;
    }
    
    // ------------------------------------------------
    // FUNCTIONS FOR QUERY
    // ------------------------------------------------

    public boolean isBefore( SDate date2 )
    {
        // Compares milliseconds(), rounded to whole ms. A null argument throws
        // NullPointerException here, while the other comparisons check for null.
        if ( milliseconds() < date2.milliseconds() )
            return true;
        else
            return false;
    }

    public boolean isNull()
    {
        return daysTime == 0.0;
    }
    
    public boolean isEqual( SDate date2 )
    {
        if ( date2 == null )
            return false;
        
        if ( milliseconds() == date2.milliseconds() )
            return true;
        else
            return false;
    }
    
    public boolean isEqualOrBefore( SDate date2 )
    {
        if ( date2 == null )
            return false;
        
        if ( milliseconds() <= date2.milliseconds() )
            return true;
        else
            return false;
    }

    public boolean isEqualOrAfter( SDate date2 )
    {
        if ( date2 == null )
            return false;
        
        if ( milliseconds() >= date2.milliseconds() )
            return true;
        else
            return false;
    }
    
    public boolean isAfter( SDate date2 )
    {
        // A null date counts as earlier, so isAfter(null) is true; isDayAfter and
        // isDayEqualOrAfter follow the same rule.
        if ( date2 == null )
            return true;
        
        if ( milliseconds() > date2.milliseconds() )
            return true;
        else
            return false;
    }
    
    public boolean isDayBefore( SDate date2 )
    {
        if ( date2 == null )
            return false;
        
        // Day comparisons use getDays and ignore the time of day.
        if ( getDays() < date2.getDays() )
            return true;
        else
            return false;
    }
    
    public boolean isDayEqualOrBefore( SDate date2 )
    {
        if ( date2 == null )
            return false;
        
        if ( getDays() <= date2.getDays() )
            return true;
        else
            return false;
    }
    
    public boolean isDayEqual( SDate date2 )
    {
        if ( date2 == null )
            return false;
        
        if ( getDays() == date2.getDays() )
            return true;
        else
            return false;
    }


    public boolean isDayAfter( SDate date2 )
    {
        if ( date2 == null )
            return true;
        
        if ( getDays() > date2.getDays() )
            return true;
        else
            return false;
    }
    
    public boolean isDayEqualOrAfter( SDate date2 )
    {
        if ( date2 == null )
            return true;
        
        if ( getDays() >= date2.getDays() )
            return true;
        else
            return false;
    }
    
    public boolean isSmall()
    {
        // True for values below 10,000 days, including pure times and the empty date.
        return daysTime < 10_000;
    }
    
    // ------------------------------------------------

    public void toLastDayOfYearPeriod()
    {
        SDecodedDate decoded;

        // Calls SDecodedDate.addMonths(11) and toLastDayOfMonth on the decoded fields before
        // encoding; unlike toLastDayOfMonth, it does not call setOnlyDatePart.
        decoded = decode();
        decoded.addMonths( 11 );
        decoded.toLastDayOfMonth();
        
        encode( decoded );
    }
        
    
    public SDate toLastDayOfMonth()
    {
        SDecodedDate decoded;

        decoded = decode();
        decoded.toLastDayOfMonth();
        
        encode( decoded );
        
        // force to date part only
        
        setOnlyDatePart();
        
        return this;
    }
    
    public SDate toFirstDayOfMonth()
    {
        SDecodedDate decoded;

        decoded = decode();
        // Day 1 is always valid, and the time of day is dropped after encoding.
        decoded.day = 1;
        
        encode( decoded ); 
        
        setOnlyDatePart();
        
        return this;
    }
    
    public SDate toDayOfMonth( int day )
    {
        SDecodedDate decoded;

        decoded = decode();
        decoded.day = day;
        
        encode( decoded ); 
        
        setOnlyDatePart();
        
        return this;
    }

    public SDate toFirstTimeOfDay()
    {
        // Midnight at the start of the same day.
        setOnlyDatePart();
        
        return this;
    }
    
    public SDate toLastTimeOfDay()
    {
        // for safety sake will not compute 86400 * 1000 - 1 milliseconds
        
        setOnlyDatePart();
        // Midnight of the next day minus 30 seconds, i.e. 23:59:30 of the same day.
        addDays( 1 );
        addSeconds( -30 );
        
        return this;
    }
    
    public SDate setOnlyTimePart()
    {
        // Keeps only the fraction; the absolute values make it positive for negative input, e.g.
        // -2.25 → 0.25.
        daysTime = Math.abs( daysTime ) - Math.abs( (int)daysTime );
        
        return this;
    }
    
    public SDate setOnlyDatePart()
    {
        // The cast to long truncates toward zero and drops the time.
        daysTime = (long)daysTime;
        
        return this;
    }
    

    
    /**
     * Field kinds passed to strToDate_next; with TYPE_MONTH, month names are also accepted.
     */
    static private final int TYPE_OTHER = 0;
    static private final int TYPE_MONTH = 1;

    public long milliseconds()
    {
        // Whole milliseconds since the base day, rounded; the time-level comparisons use this
        // value.
        return Math.round( daysTime * 86_400_000.0 );
    }
    
    public String getStringUniversal()
    {
        // A fixed pattern that does not depend on language or country.
        return getString( "yyyy/MM/dd HH:mm:ss.SSS" );
    }
    
    public String getString( String format )
    {
        return getString( SLanguage.DEFAULT.id, SCountry.DEFAULT, format );
    }

    
    public String getString( int language, int country, String format )
    {
        return getString( false, language, country, format );
    }
            
            
    public String getStringFixedLength( boolean useGMT, String format )
    {
        return getString( useGMT, SLanguage.ENGLISH.id, 0, format );
    }
    
    
    /**
     * With gmt, a copy is shifted back by the zone and DST offset so that the printed fields show
     * GMT, and this date is left unchanged. An empty format uses the country's date-time pattern,
     * or HH:mm:ss when the decoded year is 1900 or less, which covers pure times. A formatting
     * error is printed and "?" is returned.
     */
    public synchronized String getString( boolean gmt, int language, int country, String format )
    {
        SimpleDateFormat dateFormatter;
        SString result;
        Locale locale;
        SDate adjDate;
        
        adjDate = this;
        
        if ( gmt )
        {
            adjDate = new SDate( this );
            adjDate.addMilliSeconds( - timeAdjustment( getEpochMilliseconds() ) );
        }
        
        if ( SString.isClear( format ) )
        {
            SDecodedDate dd;
            
            dd = adjDate.decode();
            if ( dd.year > 1900 )
                format = SCountry.getDateTimeFormat( country );
            else
                format = "HH:mm:ss";
        }
        
        // Only Spanish and English are told apart; any other language id formats in Spanish.
        if ( language == SLanguage.SPANISH.id )
            locale = new Locale( "es" );
        else if ( language == SLanguage.ENGLISH.id )
            locale = new Locale( "en" );
        else
            locale = new Locale( "es" ); // default
        
        dateFormatter = new SimpleDateFormat( format, locale );
        
        result = new SString( "?" );
        try
        {
            result.assign( dateFormatter.format( adjDate.getJavaDate() ) );
            result.toUpperLowerCase();
        }
        catch ( Exception e )
        {
            System.out.println( "??? Error en formato de fecha: " + SGeneral.exceptionToString( e ) );
        }

        return result.str();
    }
    
    @Override
    public String toString()
    {
        // A null format lets getString choose the pattern from the default country.
        return getString( SLanguage.DEFAULT.id, SCountry.DEFAULT, null );
    }
    

    /**
     * Values returned by dayOfWeek, from Sunday 0 to Saturday 6.
     */
    static public final int DAY_OF_WEEK_SUNDAY = 0;
    static public final int DAY_OF_WEEK_MONDAY = 1;
    static public final int DAY_OF_WEEK_TUESDAY = 2;
    static public final int DAY_OF_WEEK_WENESDAY = 3;
    static public final int DAY_OF_WEEK_THURSDAY = 4;
    static public final int DAY_OF_WEEK_FRIDAY = 5;
    static public final int DAY_OF_WEEK_SATURDAY = 6;        
    
    // Monday, Tuesday as 1, 2
    public int dayOfWeek()
    {
        // The + 6 aligns day numbers with the constants: day 0 gives 6, and the epoch day gives (6
        // + 25569) % 7 = 4, Thursday.
        return ( 6 + getDays() ) % 7;
    }

    
    public double yearsFrom( SDate base )
    {
        if ( base == null )
            return 0;
        else
        {
            // The whole-day gap is divided by 365.25. A result within 1e-6 below a whole number is
            // raised to it, one within 1e-6 above is cut to it, and other results keep their
            // fraction, e.g. 1461 days → 4.0 and 730 days → 1.9986. A null base gives 0.
            double MAX_FRACTION = 0.000001;
            double result;

            // days / 365.25 = 0.999999 years
            // Do not round up
            
            result = ( getDays() - base.getDays() ) / 365.25; 
            
            if ( (int)result != (int)( result + MAX_FRACTION ) )
                result = (int)( result + MAX_FRACTION ); // round upwards
            else if ( (int)result != (int)( result - MAX_FRACTION ) )
                result = (int)result;
                   
            return result;
        }
    }
    
    public boolean isLastDayOfMonth()
    {
        // Compares the day with that of a copy moved to the last day of its month.
        SDecodedDate dd = this.decode();
        SDate date;
        SDecodedDate dd1;
        
        date = new SDate( this );
        date.toLastDayOfMonth();
        dd1 = date.decode();

        return dd.day == dd1.day;
    }
    
    
    // Days between dates counting 30 days per month and 360 per year
    public int days30From( SDate date )
    {
        // 30/360 count: years times 360 plus months times 30, then the day part, which is 0 when
        // both dates are month ends, 29 when counting from day 1 to a month end, and otherwise the
        // plain difference of days. E.g. from day 1 to the last day of the same month gives 29,
        // and from one month end to the next gives 30.
        SDecodedDate dd1;
        SDecodedDate dd2;
        int result;
        
        dd1 = date.decode();
        dd2 = this.decode();        
        
        result = ( dd2.year - dd1.year ) * 360 + ( dd2.month - dd1.month ) * 30;

        // if both days are last day of month difference is 0
        if ( date.isLastDayOfMonth() && this.isLastDayOfMonth() )
            result += 0;
        else if ( dd1.day == 1 && this.isLastDayOfMonth() )
            result += 29;
        else
            result += dd2.day - dd1.day;
        
        return result;
    }

    public LocalDate getLocalDate()
    {
        // Removing the 25569-day shift gives the epoch day; the time of day is dropped.
        return LocalDate.ofEpochDay( getDays() - ( DAYS_FROM_ZERO_TO_EPOCH - DAYS_RELATIVE_TO_BASE_ZERO ) );
    }
    

    public void setLocalDate( LocalDate localDate )
    {
        // A null argument leaves the value unchanged; the day is stored at midnight with no zone
        // adjustment.
        if ( localDate != null )
        {
            this.assign_ms_epoch( localDate.toEpochDay() * 1000L * 3600L * 24L, false );
        }
    }

    public void setToNextDayOfWeek( int dayOfWeek, int direction )
    {
        // Steps direction days at a time, e.g. 1 or -1; a date that already falls on dayOfWeek
        // does not move.
        while ( dayOfWeek() != dayOfWeek )
            addDays( direction );
    }
    
    // count, in period date1 to date2, the number of occurrences of dayOfWeek
    static public int daysBetweenPeriod( int dayOfWeek, SDate date1, SDate date2 )
    {
        // Counts both ends inclusively by walking the weekday forward once per day from date1, so
        // any seven-day span contains each weekday once; a date2 before date1 gives 0.
        int result = 0;
        int dw;
        
        dw = date1.dayOfWeek();
        for ( int i = 0, days = date2.getDays() - date1.getDays() + 1; i < days; i++ )
        {
            if ( dw == dayOfWeek )
            {
                result ++;
            }
            dw = (dw + 1) % 7;
        }
        
        return result;
    }
    
    public static boolean nullOrClear( SDate date )
    {
        // True for null or for the 0.0 value tested by isNull.
        if ( date == null )
        {
            return true;
        }
        else
        {
            if ( date.isNull() )
            {
                return true;
            }
            else 
            {
                return false;
            }
        }
    }

    
    public static boolean equal( SDate date0,  SDate date1 )
    {
        // Two nulls are equal; otherwise the dates are compared with isEqual at millisecond
        // resolution.
        if ( date0 == null && date1 == null )
            return true;
        else if ( date0 == null || date1 == null )
            return false;
        else
        {
            if ( date0.isEqual( date1 ) )
                return true;
            else
                return false;
        }
    }

}
