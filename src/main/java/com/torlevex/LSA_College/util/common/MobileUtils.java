/*
 * Static helpers that turn loosely typed input (strings, boxed numbers, JSON fields) into
 * primitives, dates and display strings, falling back to 0, false, empty text or null instead of
 * throwing. Most JSON getters first ask checkKeyAndNull so missing keys and JSON nulls yield the
 * default. The date helpers use the old Date fields, so years are stored minus 1900 and months
 * count from 0. The only shared state is in ServerMethods: getClassNamesList fills
 * ServerMethods.shorterClassesLabels once from getClassName and returns that cached array from
 * then on.
 */
package com.torlevex.LSA_College.util.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.Constants;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileUtils {
	
	/**
	 * A null argument becomes the text "null", fails to parse and gives 0, as does any other
	 * unparsable text.
	 */
	public static double toDouble(Object value)
	{
		double finalValue = 0;
		try {
			finalValue = Double.parseDouble( value +"");
		} catch (NumberFormatException e) {
		}
		
		return finalValue;
	}
	/**
	 * Integer.parseInt throws NumberFormatException for null as well, so null, blank and
	 * out-of-range text all give 0.
	 */
	public static int toInt(String value)
	{
		 int finalValue = 0;
		
		try {
			
			finalValue = Integer.parseInt(value);
			
		} catch (NumberFormatException e) {
		}
		
		return finalValue;
	}
	public static int toInt(Double value) {
		
		int finalValue = 0;
		if(value != null)
		{
			try {
				// The integer part is the text before the last dot of the double's string form,
				// e.g. 2.5 gives "2".
				int integerPart = Integer.parseInt(String.valueOf(value).substring(0, String.valueOf(value).lastIndexOf( ".") ));
				
				// rounds away from zero when the fraction exceeds one half
				finalValue = Math.abs(value - integerPart) > 0.5 ? integerPart + (value < 0 ? -1 : 1) : integerPart;
			} catch (NumberFormatException e) {
			}
		}
		return finalValue;
	}
	/**
	 * Only String, Integer and Character are read; any other type, such as Long or Double, gives
	 * 0. A Character converts only if it is a digit, e.g. '7' gives 7.
	 */
	public static int toInt(Object value)
	{
		int finalValue = 0; 
		if(value instanceof String)
		{
			try {
				finalValue = Integer.parseInt( String.valueOf(value).trim());
			} catch (NumberFormatException e) {
			}
		}else if(value instanceof Integer)
		{
			finalValue = (Integer) value;
		}else if(value instanceof Character)
		{
			try {
				finalValue = Integer.parseInt( String.valueOf(value) );
			} catch (NumberFormatException e) {
			}
		}
	
		return finalValue;
	}
	
	/**
	 * Null becomes "null" and text outside the short range such as "40000" fails to parse; both
	 * print the trace and give 0.
	 */
	public static Short toShort(Object value)
	{
		try {
			return Short.parseShort(String.valueOf( value ));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	public static long toLong(String value)
	{
		long finalValue = 0;
		
		try {
			finalValue = Long.parseLong(value);
		} catch (NumberFormatException e) {
		}
		return finalValue;
	}
	
	public static boolean toBoolean(Object value)
	{
		// Only a Boolean or a String is read; Boolean.parseBoolean is true just for "true" in any
		// letter case.
		if(value!=null && value instanceof Boolean)
		{
			return (Boolean) value; 
		}else if(value instanceof String)
		{
			return Boolean.parseBoolean( (String) value);
		}
		return false;
	}
	/**
	 * Truncates toward zero by keeping the text before the first dot: 12.9 gives 12, "-3.7" gives
	 * -3. Types other than Double and String give 0.
	 */
	public static int removeDecimal(Object obj) {
		int value = 0 ;
		if( obj instanceof Double )
		{
			if( String.valueOf(obj) != null )
			{
				try {
					value = Integer.parseInt( String.valueOf(obj).split("[.]")[0]  );
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}else if( obj instanceof String)
		{
			if( String.valueOf(obj) != null )
			{
				try {
					value = Integer.parseInt( String.valueOf(obj).split("[.]")[0]  );
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
	
	/**
	 * Turns free text into a lowercase, dash-separated form for URLs; e.g. "Tom & Jerry's" loses
	 * the apostrophe, "&" becomes "-and-", spaces become dashes, and the "--" runs are merged,
	 * giving "tom-and-jerrys".
	 */
	public static StringBuilder handleURLValues(String str) {
		StringBuilder replaceValue = new  StringBuilder("");
		if(str != null && !str.isEmpty())
		{
			replaceValue.append(str.replace("null", "").replace("'", "").replace(";", "").replace(",", "").replace(":", "").replace("&", "-and-").replace(" ", "-").replace("__", "-").replace("#", "-")
					 .replace("/", "-").replace("[", "-").replace("]", "-").replace("<", "-").replace(">", "-").replace("{", "-").replace("}", "-").replace("^", "-").replace("|", "-")
					 .replace("~", "-").replace("\n", "-").replace("?", "").replace("@", "").replace("$", "").replace("=", "").replace("\\?", "").replace("\"", "")
					 .replace("\u2019", "").replace("\u2122", "").replace("%", "-").replace(".", "-").replace("---", "-").replace("--", "-")
					.trim().toLowerCase());
			// Only one trailing dash or underscore is removed.
			if(replaceValue.length() > 0 && (replaceValue.charAt( replaceValue.length() -1 )=='_' || replaceValue.charAt( replaceValue.length() -1 )=='-' ))
			{
				replaceValue = replaceValue.deleteCharAt( replaceValue.length() -1);
			}
		}
		return replaceValue;
	}
	
	/**
	 * Any exception, including a null jsonObject reaching has(), is swallowed so the caller gets
	 * "".
	 */
	public static String getJSONString(JSONObject jsonObject, String key)
	{
		String data="";
		try {
			if(checkKeyAndNull(jsonObject, key))
			{
				 data = jsonObject.getString(key);
			}
		} catch (Exception e) {
		}
		return data;
	}
	
	public static int getJSONInt(JSONObject jsonObject, String key)
	{
		int data=0;
		try {
			if(checkKeyAndNull(jsonObject, key))
			{
				 data = jsonObject.getInt(key);
			}
		} catch (Exception e) {
		}
		return data;
	}
	/**
	 * Unlike the other getters this skips checkKeyAndNull; a JSON null or a non-object value makes
	 * getJSONObject throw, which is caught and gives null.
	 */
	public static JSONObject getJSONObject(JSONObject jsonObject, String key)
	{
		try {
			if(jsonObject.has(key) )
				return jsonObject.getJSONObject(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	public static JSONArray getJSONArray(JSONObject jsonObject, String key)
	{
		JSONArray data=null;
		try {
			if(checkKeyAndNull(jsonObject, key))
			{
				 data = jsonObject.getJSONArray(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public static double getJSONDouble(JSONObject jsonObject, String key)
	{
		double data=0;
		try {
			if(checkKeyAndNull(jsonObject, key))
			{
				 data = jsonObject.getDouble(key);
			}
		} catch (Exception e) {
		}
		return data;
	}
	  
	/**
	 * The raw value goes through toShort, so an integer like 5 gives 5 but a decimal like 5.0
	 * fails to parse there and gives 0.
	 */
	public static short getJSONShort(JSONObject jsonObject, String key)
	{
		short data=0;
		try {
			if(checkKeyAndNull(jsonObject, key))
			{
				 data = toShort( jsonObject.get(key) );
			}
		} catch (Exception e) {
		}
		return data;
	}
	
	public static boolean getJSONBoolean(JSONObject jsonObject, String key)
	{
		boolean data=false;
		try
		{
			if(checkKeyAndNull(jsonObject, key))
			{
				// A value that cannot be read as a boolean throws and is caught, leaving false.
				if(jsonObject.getBoolean(key))
				{
					data = true;
				}
			}
		}
		catch (Exception e)
		{
			
		}
		return data;
	}
	
	/**
	 * A wrong index or an element of another type throws, which is caught and gives null.
	 */
	public static JSONObject getJSONObject(JSONArray jsonArray, int position)
	{
		try {
			return (JSONObject) jsonArray.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static JSONArray getJSONArray(JSONArray jsonArray, int position)
	{
		try {
			return (JSONArray) jsonArray.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static int getInt(JSONArray jsonArray, int position)
	{
		try {
			// A null entry gives 0 without calling getInt.
			return jsonArray.isNull(position) ? 0 : jsonArray.getInt(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Unlike the getters, this throws NullPointerException when jsonObject is null.
	 */
	public static boolean checkKeyAndNull(JSONObject jsonObject, String key)
	{
		if( jsonObject.has(key) &&  !jsonObject.isNull(key))
			return true;
		else
			return false;
	}
	
	public static int getPaddingPixels( Context context, int paddingDp)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.75 gives
	    // 17.5 + 0.5 = 18.
	    int pixels = (int) (paddingDp * scale + 0.5f);
	    
	    return pixels;
	}
	/**
	 * returns path for default logo i.e. "/published/template_images/default/defaultLogo.png"
	 */
	public static String getDefaultLogoImagePath()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("");
		builder.append("/published");
		builder.append("/template_images");
		builder.append("/");
		builder.append("default");
		builder.append("/");
		builder.append("defaultLogo.png");
		
		return builder.toString(); 
	}
	
	public static boolean isEmpty(String str)
	{
		// Whitespace-only text counts as empty.
		if(str == null || str.trim().isEmpty())
			return true;
		else
			return false;
	}
	
	public static Date newDateFromDatePicker(DatePicker datePicker)
	{
		// DatePicker months are already zero-based like Date months, so only the year needs the
		// 1900 offset.
		return new Date(datePicker.getYear()- 1900, datePicker.getMonth(), datePicker.getDayOfMonth());
	}
	
	public static Time newTimeFromTimePicker(TimePicker timePicker)
	{
		return new Time(timePicker.getCurrentHour(), timePicker.getCurrentMinute() , 0);
	}
	
	public static String newTimeStrFromTimePicker(TimePicker timePicker)
	{
		// Both fields are padded to two digits, e.g. hour 9 and minute 5 give "09:05".
		return append0s(timePicker.getCurrentHour(), 2)+":"+append0s(timePicker.getCurrentMinute(), 2);
	}
	
	/**
	 * Append 0s to int passed to meet needed length and return
	 * 
	 * @param numericValue		numeric value to add 0 to
	 * @param disiredLength		how much length should string have
	 * @return					String with needed length, with 0 extra added eg. 04"
	 */
	public static String append0s(int numericValue, int disiredLength)
	{
		StringBuffer basicValueStrBuffer 	= new StringBuffer(String.valueOf(numericValue));
		StringBuffer finalValueStrBuffer	= new StringBuffer();
		// Values already at or over the length are returned unchanged, e.g. (123, 2) gives "123"
		// while (4, 2) gives "04".
		if(basicValueStrBuffer.length() < disiredLength)
		{
			int no0sToBeAdded = disiredLength - basicValueStrBuffer.length();
			for (int i = 0; i < no0sToBeAdded; i++) 
			{
				finalValueStrBuffer.append("0");
			}
			finalValueStrBuffer.append(basicValueStrBuffer); //adding 0s to original string
			
			return finalValueStrBuffer.toString();
		}
		else
			return basicValueStrBuffer.toString();
	}
	public static boolean isAfterToday(Date date) { 
		 Date today = new Date();
		 // Compares with the current instant, not the start of today, so a time later today counts
		 // as after.
		 if (date.after(today)) { 
			 return true; 
		} else { 
			return false; 
		} 
	}
	public static Date newDateFromString(String dateString)
	{
		// Expects day/month/year separated by slashes; fewer parts or non-numeric parts throw to
		// the caller.
		String[] details = dateString.split("/");
		return new Date( Integer.parseInt(details[2]) - 1900, Integer.parseInt(details[1]) - 1, Integer.parseInt(details[0]));
	}
	
	public static void setDatePickerDate( DatePicker datePicker, Date date)
	{
		// Converts back from the 1900-based year; the zero-based month matches what DatePicker
		// expects.
		datePicker.updateDate(date.getYear() + 1900, date.getMonth(), date.getDate());
	}
	
	
	/**
	 * Convert the date to a string.
	 * @param myDate to be converted
	 * @return String convert date in string with format dd/MM/yyyy
	 */
	public static String dateToString(Date myDate)
	{
		int month		= myDate.getMonth()+1;
		int day			= myDate.getDate();
		
		// Day and month are each padded to two digits; the year is written as is.
		if(month<10)
		{
			if(day<10)
				return "0"+ day +"/0"+ month +"/"+ ( myDate.getYear() + 1900) ;
			else
				return day +"/0"+ month +"/"+ ( myDate.getYear() + 1900) ;
		}
		else
		{
			if(day<10)
				return "0"+day +"/"+ month +"/"+ ( myDate.getYear() + 1900);
			else
				return day +"/"+ month +"/"+ ( myDate.getYear() + 1900);
		}
	}
	
	public static String dateRange(Date startDate)
	{
		Calendar c  = Calendar.getInstance();
		c.setTime(startDate);
		// The end date is six days after the start, so the range spans seven days.
		c.add(Calendar.DAY_OF_MONTH, 6);
		
		Date endDate = c.getTime();
		
		int startingMonth	= startDate.getMonth()+1;
		int startingDay		= startDate.getDate();
		int startingYear	= startDate.getYear() + 1900;
		
		int endingMonth	= endDate.getMonth()+1;
		int endingDay	= endDate.getDate();
		int endingYear	= endDate.getYear() + 1900;
		
		// Month abbreviations follow the device's default locale.
		SimpleDateFormat MonthFormat = new SimpleDateFormat("MMM");
	    MonthFormat.format(startDate);
	    String finalDateValue = "";
	    
	    // The year is shown on both sides only when the range crosses a year; the month is
	    // repeated only when it crosses a month; otherwise the form is month, start day, dash, end
	    // day, comma, year.
	    if( startingYear != endingYear)
	    	finalDateValue = MonthFormat.format(startDate)+" "+startingDay+", "+startingYear+" - "+MonthFormat.format(endDate)+" "+endingDay+", "+endingYear;
	    else if(startingMonth != endingMonth)
	    	finalDateValue = MonthFormat.format(startDate)+" "+startingDay+" - "+MonthFormat.format(endDate)+" "+endingDay+", "+startingYear;
	    else
	    	finalDateValue = MonthFormat.format(startDate)+" "+startingDay+" - "+endingDay+", "+startingYear;
	    
		return finalDateValue;
	}
	
	/**
	 * Current time as hours:minutes.
	 * @return String current time
	 */
	public static String newTimeStr()
	{
		// Hours and minutes are not padded, so five past nine reads "9:5".
		return String.valueOf(new Date().getHours()+":"+new Date().getMinutes());
	}
	
	public static String getTime(Integer hour, Integer minute) {
		String timeSet = "";
		// Hours 12 and above are PM and hour 0 reads 12 AM. Minutes are not
		// padded: (13,5) gives "1:5 PM".
		if (hour >= 12) {
			if (hour > 12)
				hour -= 12;
			timeSet = "PM";
		} else {
			if (hour == 0)
				hour = 12;
			timeSet = "AM";
		}

		return hour + ":" + minute + " " + timeSet;
	}
	
	/**
	 * Validate email address
	 * @param email Email address string
	 * @return true if email is valid else return false
	 */
	public static boolean isValidEmail(String email) {
		if (email == null) {
			return false;
		} else {
			// The checks below run in order and each failure returns false at once.
			if (!email.contains(".") || !email.contains("@")) { // Checks If Email Address Contains A '@' Symbol And Period
				return false;
			}
			
			// Any space inside the trimmed text splits it into several parts and rejects the
			// address.
			String[] extract = email.trim().split(" ");
			
			if(extract.length>1)
			{
				return false;
			}
			
			
			int periodPostition = email.lastIndexOf(".");
			
			if(email.indexOf("@") != email.lastIndexOf("@"))
			{
				return false; //Checks If Email Contains More Than One '@' Symbol 
			}
			
			if(email.lastIndexOf("@") == email.length()-1)
			{
				return false; //Checks If The Last Symbol Is '@' Symbol
			}
			
			if(email.lastIndexOf(".") == email.length()-1)
			{
				return false; //Checks If The Last Symbol Is '.' Symbol
			}
			// The '@' was already shown not to be last, so reading the character after it cannot
			// go past the end.
			int atPosition = email.indexOf("@");
			// An '@' at the very start leaves atPosition at 0 and falls through to false.
			if (atPosition > 0) {
				if (email.charAt(atPosition - 1) == '.') {
					return false;
				}
				if (email.charAt(atPosition + 1) == '.') {
					return false;
				}

				return (periodPostition > atPosition);
			}
		}
		return false;
	}
	
	/**
	 * Convert date from one format to another
	 * 
	 * @param inputFormat	format of input date
	 * @param outputFormat	format of output date
	 * @param inputDate		Valid input date value
	 * @return	converted date value, or inputDate unchanged when it does not match inputFormat
	 */
	@SuppressLint("SimpleDateFormat")
	public static String changeDateFormat(String inputFormat, String outputFormat, String inputDate)
	{
		// Input is parsed with English month and day names while output uses the default locale.
		DateFormat iFormat = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
		DateFormat oFormat = new SimpleDateFormat(outputFormat);
		Date newDateValue = null ;
		try 
		{
			newDateValue = iFormat.parse( inputDate);
		}
		catch (ParseException e) 
		{
			e.printStackTrace();
			return inputDate;
		}
	    return 	oFormat.format( newDateValue );
	}

	/**
	 * Validate Cellphone Number
	 * 
	 * @param phoneNumber	Phone number value as string
	 * @return	true if phone number passed is valid, else false
	 */
	public static boolean isValidPhone( String phoneNumber)
	{
			try
			{
				// Any text of at least ten characters that Double.parseDouble accepts passes; ten
				// digits pass, but "123-456-7890" fails to parse and gives false.
				if ( ( phoneNumber != null ) && ( !TextUtils.isEmpty( phoneNumber))
						&& (phoneNumber.length() >= 10))
				{
					Double.parseDouble(phoneNumber);
					return true;
				}
			}
			catch (Exception e)
			{
			}
			return false;
	}
	
	
	/**
	 * Gets copyright text with the current year
	 * return String of copyright text
	 */
	public static String getCurrYear()
	{

		 // The year comes from the current Calendar, so the text changes at each new year.
		 return "Copyright @"+ String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) +" Example Ltd";
	
	}
	
	/**
	 * Dates of the current week, starting the day after the first day of week.
	 * @return arraylist of dates for current week
	 */
	public static ArrayList<Date> getDatesfrCurrWeek()
	{
		ArrayList<Date> currWeekDates = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		// Moves to the first day of the current week, which the loop then steps past before adding
		// each date, so the list runs from the second day of this week to the first day of the
		// next, e.g. Monday to the next Sunday where weeks start on Sunday.
		int firstDay = cal.getFirstDayOfWeek(); // get first day of week as per default Locale
		cal.set(Calendar.DAY_OF_WEEK, firstDay);
		for (int i = 0; i <7; i++) {
			cal.add(Calendar.DATE, 1);
			currWeekDates.add(cal.getTime());
		}
		return currWeekDates;
	}
	
	/**
	 * Seven dates starting from Sunday of the previous week.
	 * @return arraylist of dates for attendance week
	 */
	public static ArrayList<Date> getDatesfrCurrWeekAttn()
	{
		ArrayList<Date> currWeekDates = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		// Day-of-week value 1 is Calendar.SUNDAY; stepping back seven days then gives Sunday of
		// the previous week, and the loop adds the six days after it.
		cal.set(Calendar.DAY_OF_WEEK, 1);
		cal.add(Calendar.DAY_OF_YEAR, -7);
		currWeekDates.add(cal.getTime());
		for (int i = 0; i <6; i++) {
		    cal.add(Calendar.DATE, 1);
			currWeekDates.add(cal.getTime());
		}
		return currWeekDates;
	}
	/**
	 * Formats the date as "E dd MMM"
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(Date date){
		SimpleDateFormat CurrDate = new SimpleDateFormat("E dd MMM");
		String s = CurrDate.format(date);
	 	
	 	return s;
		
	}
	@SuppressLint("SimpleDateFormat")
	public static String dateMonth(Date date){
		SimpleDateFormat CurrDate = new SimpleDateFormat("MMM dd");
		String s = CurrDate.format(date);
	 	
	 	return s;
		
	}
	@SuppressLint("SimpleDateFormat")
	public static String dateNum(Date date){
		// The newline puts the day number above the weekday name.
		SimpleDateFormat CurrDate = new SimpleDateFormat("dd\nE");
		String s = CurrDate.format(date);
	 	return s;
		
	}
	@SuppressLint("SimpleDateFormat")
	public static Date getDateFromString(String string){
		SimpleDateFormat CurrDate = new SimpleDateFormat("MMM dd, yyyy");
		Date date;
		try {
			date = CurrDate.parse(string);
		} catch (ParseException e) {
			// Unparsable text falls back to the current date and time.
			date = new Date();
		}

	 	return date;
		
	}
	@SuppressLint("SimpleDateFormat")
	public static String formatDateMMDDE(Date date){
		SimpleDateFormat CurrDate = new SimpleDateFormat("MMM dd, E");
		String s = CurrDate.format(date);
	 	
	 	return s;
		
	}

	public static Object uploadFile(File file, ArrayList<BasicNameValuePair> params) {

		String charset = "UTF-8";
		try {
			String domeinURL = LoginUtils.URL;
			StringBuilder query = new StringBuilder();
			

			// Each pair is appended as name=value& straight onto LoginUtils.URL, so the query
			// keeps a trailing '&'.
			for (BasicNameValuePair param : params) {
				query.append(param.getName()).append("=")
						.append(param.getValue() ).append("&");
			}
			

			MultiPartUtility multipart = new MultiPartUtility(domeinURL
					+ query, charset);

			
			multipart.addFilePart("file", file);
			multipart.addFormField("aa", "dsad");

			

			// The server's reply text must be a JSON object; an IO failure or reply that is not
			// JSON gives null.
			String response = multipart.finish(); // response from server.
			JSONObject object = new JSONObject(response);

			return object;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getClassName( int i )
	{
		try {
			 // Joins the first three colon-separated parts, trimmed, with " : "; e.g. "A :B: C:D"
			 // gives "A : B : C". A bad index or fewer parts is caught and gives a single space.
			 String[] arrays = ServerMethods.classesLabels[i].split(":");
			return arrays[0].trim()+" : "+arrays[1].trim()+" : "+arrays[2].trim();
		} catch (Exception e) {
			return " ";
		}
		
	}
	
	public static String getClassNameOnly( int i )
	{
		try {
			 String[] arrays = ServerMethods.classesLabels[i].split(":");
			// Returns the fourth colon-separated part, or a single space when it is missing.
			return arrays[3].trim();
		} catch (Exception e) {
			return " ";
		}
		
	}
	
	public static String[] getClassNamesList()
	{
		// Once the cache is set, later changes to ServerMethods.classesLabels are not reflected
		// here.
		if(ServerMethods.shorterClassesLabels != null)
		{
			return ServerMethods.shorterClassesLabels;
		}else
		{
			String[] names = new String[ServerMethods.classesLabels.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = MobileUtils.getClassName(i);
			}
			ServerMethods.shorterClassesLabels = names;
			return names;
		}
	}

	public static String addToPostParams(String key, String value)
	{
		// A null value adds nothing, so callers can concatenate every pair unconditionally.
		if(value != null)
			return key.concat( Constants.EQUAL).concat( value).concat( Constants.AMPERSAND);
		else 
			return "";
	}
	
	public static HashMap<String, String> sortHashMapByValue(HashMap<String, String> hashMap) 
	{

		List<Entry<String, String>> list = new LinkedList<Entry<String, String>>(
				hashMap.entrySet());
		Collections.sort(list, new Comparator<Entry<String, String>>() {
			public int compare(Entry<String, String> o1, Entry<String, String> o2) {
				// Orders by the text after the first '-' in each key, not by value, compared as
				// strings: "x-10" sorts before "x-9". A key with no '-' throws to the caller.
				return o1.getKey().split("-")[1].compareTo((o2.getKey().split("-")[1]));
			}
		});

		// A LinkedHashMap keeps the sorted order when iterated.
		HashMap<String, String> sortedHashMap = new LinkedHashMap<String, String>();
		for (Iterator<Entry<String, String>> it = list.iterator(); it.hasNext();) {
			Entry<String, String> entry = (Entry<String, String>) it.next();
			sortedHashMap.put(entry.getKey(), entry.getValue());
		}
		return sortedHashMap;
	}
	
public static HashMap<String, String> sortHashMapByValue2(HashMap<String, String> hashMap) 
	{

		List<Entry<String, String>> list = new LinkedList<Entry<String, String>>(
				hashMap.entrySet());
		Collections.sort(list, new Comparator<Entry<String, String>>() {
			public int compare(Entry<String, String> o1, Entry<String, String> o2) {
				// Entries are ordered by value as plain text; a null value throws
				// NullPointerException.
				return ((o1.getValue() ).compareTo(o2.getValue() ));
			}
		});

		HashMap<String, String> sortedHashMap = new LinkedHashMap<String, String>();
		for (Iterator<Entry<String, String>> it = list.iterator(); it.hasNext();) {
			Entry<String, String> entry = (Entry<String, String>) it.next();
			sortedHashMap.put(entry.getKey(), entry.getValue());
		}
		return sortedHashMap;
	}
	

}
