package com.renletix.common;

/**
 * <code>Version</code> class implements the renletix version manner.
 * (X.Y, where X is the major version and Y is the minor version).
 */
public class Version implements Comparable
{
	protected int _major = 1;
	protected int _minor = 0;

	public Version()
	{
	}

	public Version( int major, int minor )
	{
		_major = major;
		_minor = minor;
	}

	/**
	 * "1.2" gives 1.2 and parts beyond the second are ignored. A missing minor, non-numeric text
	 * or a negative part all fall back to 1.0.
	 */
	public Version( String value )
	{
		try
		{
			String[] parts = Util.split( value, "." );
			_major = Integer.parseInt( parts[0] );
			_minor = Integer.parseInt( parts[1] );
			if ( _major < 0 || _minor < 0 )
			{
				_major = 1;
				_minor = 0;
			}
		}
		catch (Exception e)
		{
			_major = 1;
			_minor = 0;
		}
	}

	/**
	 * Compares if the given object is less than, greater
	 * than or equals to this object.
	 * @return A negative integer, in case if this object
	 * smaller.
	 * @return A positive integer, in case if this object
	 * larger.
	 * @return 0, in case both objects are equals.
	 */
	public int compareTo( Object o )
	{
		// Throws ClassCastException for non-Version arguments. equals is not overridden, so
		// Versions comparing 0 are still unequal under equals.
		Version v = (Version)o;

		if ( getMajor() != v.getMajor() )
		{
			return getMajor() - v.getMajor();
		}

		return getMinor() - v.getMinor();
	}

	public int getMajor()
	{
		return _major;
	}

	public int getMinor()
	{
		return _minor;
	}

	public void setMajor( int value )
	{
		// Zero or negative values are ignored here, while setMinor accepts zero.
		if ( value > 0 )
		{
			_major = value;
		}
	}

	public void setMinor( int value )
	{
		if ( value >= 0 )
		{
			_minor = value;
		}
	}

	public String toString()
	{
		return String.valueOf( _major ) + "." + String.valueOf( _minor );
	}
}
