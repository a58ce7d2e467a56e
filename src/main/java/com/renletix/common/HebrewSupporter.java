package com.renletix.common;

import android.os.Build;
import android.view.Gravity;

import com.renletix.log.Logger;
import com.renletix.state.ComponentState;

import java.util.StringTokenizer;

/**
 * This class support the Hebrew language clauses.<br>
 * <b>Some of the devices have problems with the
 * right to left letters so this handle this issue and also tries
 * to auto detect what it should do.</b>
 * <p>
 * getComponentAlignment(alignment, text) - return the real alignment of the element which depends on the language.
 *
 */
public class HebrewSupporter
{
	/**
	 * Bounds of the Hebrew letter range, used by the alignment check and by charType.
	 */
	public static final char ALEF = '\u05d0';
	public static final char TAF = '\u05ea';

	/**
	 * charType returns one of these three values; they are only compared with each other.
	 */
	public static final int LEFT_TO_RIGHT=76;
	public static final int RIGHT_TO_LEFT=82;
	public static final int NEUTRAL=78;

	/** True if the current phone is dealing with a Hebrew String */
	public static volatile boolean isHebrew=false;

	/** True only if it the current phone should reverse the hebrew strings before shows them */
	public static boolean shouldReverseStrings = false;

	/** True only if it the current phone should reverse the hebrew strings before drawing them */
	public static boolean shouldReverseStringsInDraw = false;

	/** True only if it the current phone should reverse the numbers role within the string */
	public static boolean shouldReverseNumbers = false;

	/** True only if it the current phone should fix the alignment of alert labels. */
	public static boolean shouldFixAlignmentInAlert = false;

	/** Holds the API Level of this device */
	public static int apiLevel = Build.VERSION.SDK_INT;

	/**
	 * Heavy Logic to determine if the demanded device
	 * should reverse hebrew strings or not.
	 */
	static
	{
		String brand = Build.BRAND;
		String tags = Build.TAGS;
		String display = Build.DISPLAY;
		String product = Build.PRODUCT;
		String device = Build.DEVICE;
		int api = Build.VERSION.SDK_INT;

		if ( Logger.isDebug )
			System.out.println( "shouldReverseStrings(brand)->"+brand );		

		if ( Logger.isDebug )
			System.out.println( "shouldReverseStrings(tags)->"+tags );		

		if ( Logger.isDebug )
			System.out.println( "shouldReverseStrings(display)->"+display );

		if ( Logger.isDebug )
			System.out.println( "shouldReverseStrings(product)->"+product );		

		if ( Logger.isDebug )
			System.out.println( "shouldReverseStrings(device)->"+device );		

		// A null Build field makes contains() throw here. The catch then keeps whatever flags were
		// already set and skips the API override at the end.
		try
		{
			// The first matching branch wins, so specific device checks must stay above the
			// broader brand checks.
			if( api > Build.VERSION_CODES.ICE_CREAM_SANDWICH )
			{
				shouldReverseStrings = false;
				shouldFixAlignmentInAlert = false;
			}
			else if(
					brand.contains("samsung") &&
					(
							device.contains("GT-I9100") ||
							device.contains("GT-P7500") ||
							device.contains("GT-P7300")
					)
			)
			{
				shouldReverseStrings = true;
			}
			else if ( brand.contains( "samsung" ) )
			{
				//any other samsung device

				shouldFixAlignmentInAlert = true;

				if ( device.equals( "GT-N7000") )
				{
					if ( Logger.isDebug )
						System.out.println( "shouldReverseStrings ---> GT-N7000" );

					shouldReverseStrings = true;
				}
			}
			else if( brand.contains( "Huawei" ) )
			{
				shouldReverseStrings = true;
			}
			else if ( product.contains("passion") )
			{
				shouldFixAlignmentInAlert = true;
			}
			else if( brand.contains( "MOTO" ) )
			{
				shouldReverseStrings = true;
			}
			else if ( brand.contains( "google" ) && device.contains( "crespo" ) )
			{
				shouldReverseStrings = false;
				shouldFixAlignmentInAlert = true;
				shouldReverseStringsInDraw = true;
			}
			else if ( brand.toLowerCase().contains( "htc_wwe" ) && device.contains( "bravo" ) )
			{
				//this is a counter sample to the other HTC devices handled below,
				//so we must specially handle this case!
				shouldReverseStrings = false;
				// The first match wins, so this device never reaches the htc_bravo product check
				// further down.
				shouldFixAlignmentInAlert = true;
			}
			else if ( product.toUpperCase().contains("KILA") )
			{
				shouldReverseStrings = true;
			}
			else if ( product.toUpperCase().contains("OPUSONE_MIRS") )
			{
				shouldReverseStrings = true;
			}
			else if( brand.toUpperCase().contains( "MOTO_HEBR" ) )
			{
				shouldReverseStrings = true;
			}
			else if ( brand.toLowerCase().contains( "samsung" ) && device.contains( "GT-I7500" ) )
			{
				shouldReverseStrings = true;
			}
			else if ( brand.toLowerCase().contains( "samsung" ) && device.contains( "GT-I9000" ) )
			{
				//nothing to change for this device
			}
			else if( brand.contains("htc_europe") && tags.contains("debug") )
			{
				shouldReverseStrings = true;
				shouldReverseStringsInDraw = true;
			}
			else if( product.contains("htc_bravo") )
			{
				shouldReverseStrings = true;
				shouldReverseNumbers = true;
				shouldReverseStringsInDraw = true;
			}
			else if ( product.contains("htc_hero") && !display.contains("ERE27") )
			{
				//htc_hero, but not on ERE27 builds
				shouldReverseStrings = true;
				shouldReverseStringsInDraw=true;
			}
			else if ( product.equals("dream_devphone") )
			{
				shouldReverseStrings = true;
			}
			else if( product.equals( "sdk" ) )
			{
				//emulator
				shouldReverseStrings = true;
			}
			else if ( display.contains( "htc_sapphire" ) )
			{
				shouldReverseStrings = true;
				shouldReverseStringsInDraw = true;
			}
			else if( display.equals( "ERD79" ) && product.equals( "htc_legend" ) )
			{
				shouldReverseStrings = true;
				shouldReverseStringsInDraw = true;
			}
			else if( device.equals( "GT-I5700" ) )
			{
				shouldReverseStrings = true;
			}

			// This runs after the chain, so on API 14 and above it overrides every branch. That
			// includes the api > 14 branch, whose alert flag ends up true.
			if( apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
			{
				shouldReverseStrings = false;
				shouldFixAlignmentInAlert = true;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		if ( Logger.isDebug )
			System.out.println( "shouldReverseStrings()->"+shouldReverseStrings );	
	}

	/**
	 * @return component alignment (as Android gravity flags) according to what language is handled.<br>
	 * The alignment can be one of the following:<br>
	 * <ul>
	 * <li>left, right, center --> for horizontal alignment.</li>
	 * <li>top, middle, bottom --> for vertical alignment.</li>
	 * </ul>
	 *
	 * @param align is the alignment to consider.
	 */	
	public static int getComponentAlignment( int align, String text )
	{
		// Maps the component's own bits (1 left, 2 h-center, 4 right, 8 top, 0x10 v-center, 0x20
		// bottom) to Android Gravity flags. Left and right are swapped for Hebrew text when
		// strings are reversed. Example: 9 with Hebrew text gives 0x35.
		int init = align;
		
		// Null or blank text holds no letter, so its bits are mapped as for text that is not Hebrew.
		if ( text == null )
			text = "";
		{
			text = text.trim();
			{
				int i=0;
				// This local shadows the static field, which this method never changes.
				boolean isHebrew = false;
				// Only the first letter decides, and digits and punctuation are skipped, so "12
				// שלום" counts as Hebrew.
				for( i=0; i<text.length(); i++ )
					if( ( text.charAt( i ) >= ALEF && text.charAt( i ) <= TAF ) ||
						( text.charAt( i ) >= 'a' && text.charAt( i ) <= 'z' ) ||
						( text.charAt( i ) >= 'A' && text.charAt( i ) <= 'Z' )
					)
						break;
				
				if( text.length() == i )
					isHebrew = false;
				else
				{
					char c = text.charAt( i );
					if( c >= ALEF && c <= TAF && shouldReverseStrings )
					{
						isHebrew = true;
					}
					else
					{
						isHebrew = false;
					}
				}
				
				align = 0;
				if( ( init & ComponentState.TEXT_ALIGN_LEFT ) > 0 )
				{
					if ( isHebrew )
						align |= Gravity.RIGHT;
					else
						align |= Gravity.LEFT;
				}
				
				if( ( init & ComponentState.TEXT_ALIGN_RIGHT ) > 0 )
				{
					if ( isHebrew )
						align |= Gravity.LEFT;
					else
						align |= Gravity.RIGHT;
				}
				
				if( ( init & ComponentState.TEXT_ALIGN_CENTER ) > 0 )
					align |= Gravity.CENTER_HORIZONTAL;
				
				if( ( init & ComponentState.TEXT_ALIGN_TOP ) > 0 )
					align |= Gravity.TOP;
	
				if( ( init & ComponentState.TEXT_ALIGN_MIDDLE ) > 0 )
					align |= Gravity.CENTER_VERTICAL;
	
				if( ( init & ComponentState.TEXT_ALIGN_BOTTOM) > 0 )
					align |= Gravity.BOTTOM;
			}
		}

		return align;
	}

	public static final int charType(char c){
		if ((c>=ALEF) && (c<=TAF)){// Hebrew
			 return RIGHT_TO_LEFT;
		 }else if (c==0x20aa){// NIS sign
			 return RIGHT_TO_LEFT;
		 }else if (c==0x200F) {// Hebrew RLM
			 return RIGHT_TO_LEFT;
		 }else if (c==0x2015) {// horizontal bar
			 return RIGHT_TO_LEFT;
		 }else if (((c>='a') && (c<='z')) ||
		 		   ((c>='A') && (c<='Z')) ||
		 		   ((c>='0') && (c<='9'))) {// Latin and digits
             return LEFT_TO_RIGHT;
		 }else{// neutral
			return NEUTRAL;
		}

	}

	/**
	 * This function parse the following strings and reverse them in the wrong devices according to hebrew alphabet reading directions
	 * @param hebString
	 * @return parsed string
	 */
	public static String Normalize(String hebString){
		// Splits on spaces and reverses the letters of each Hebrew word. Each Hebrew word is put
		// in front, and after the first Hebrew word every token is put in front. Hebrew words X Y
		// give "reverse(Y) reverse(X)".
		String result="";

		// Resets the shared static flag; it stays true after return if any token was taken as
		// Hebrew.
		isHebrew=false;
		
		try{
			StringTokenizer st = new StringTokenizer(hebString," ");

			while(st.hasMoreElements()){
				StringBuffer s = new StringBuffer(st.nextToken());
				if(s==null) continue;
			    
			    if (s.length()>1){
			        // The second character is checked too, so a word with one leading mark such as
			        // "(" still counts as Hebrew. One-character tokens are never reversed.
			        if ((charType(s.charAt(0))==RIGHT_TO_LEFT) || (charType(s.charAt(1))==RIGHT_TO_LEFT)){
						//reverse the hebrew word and put it in front
			            result = reverse(s.toString()) +" "+ result;
			            isHebrew = true;
			        }else{
			        	if(!isHebrew)
			        		result = result +" "+ s.toString();
			            else
			            	result = (s.toString()+" "+ result);
			        }
		    	}
			    else{
			        if(!isHebrew)
		        		result = result +" "+ s.toString();
			        else
		            	result = (s.toString()+" "+ result);
		    	}
		    
			}		
		}catch(Exception e){
			if(Logger.isDebug)
				System.out.println("hebrewNormalize.Exception->"+e);
			// On any exception the partial result is returned untrimmed.
			return result;
		}
		return result.trim();
	}
	
	/**
	 * Null in gives null out, and an empty string comes back unchanged. The string is reversed one
	 * UTF-16 char at a time.
	 */
	public static String reverse(String rawString)
	{
		String result = null;
		if (rawString==null) {
			return result;
		}

		int length = rawString.length();
		if (length == 0) {
			return rawString;
		}
		result = "";
		for(int i = length-1; i>-1; i--) {
			result += rawString.charAt(i);
		}
		return result;
	}
}
