package com.renletix.common;

import java.util.Vector;

/**
 * Sorts Vectors in place using a quick sort.
 */
public class Sorter
{

	/**
	 * Takes the unsorted vector and performs its sorting operation
	 * at the calling thread.
	 * The elements must be {@link Comparable} objects.
	 * @param src is the unsorted <code>Vector</code> to sort.
	 */
	public static Vector sort( Vector src )
	{
		// now, call for the quick sort algorithm.
		int lEnd = src.size()-1;
		// An empty vector gives -1 and a single element gives 0, so nothing is sorted in either
		// case. Elements must be mutually Comparable and non-null. Order of equal elements is not
		// kept.
		quickSort( src, 0, lEnd );

		// and done.
		return src;
	}

	/**
	 * Quick Sort algorithm, this is the recursive call.
	 * @param src is the source <code>Vector</code> to sort.
	 * @param lBegin is the left side location which points at the beginning of the sorted area.
	 * @param rEnd is the right side location which points at the end of the sorted area.
	 */
	private static void quickSort( Vector src, int lBegin, int rEnd )
	{
		// Partition around the last element, then recurse on each side.
		if ( rEnd > lBegin )
		{
			int lEnd = rEnd;		// point at the end of the current pivot call.
			int rBegin = lBegin-1;	// point at the beginning of the current pivot call.

			// select pivot & extract.
			Comparable pivot = (Comparable)src.elementAt( lEnd );

			// start the sort algorithm.
			while ( true )
			{
				// find the item from the left side,
				// which is not less than the pivot value.
				while ( pivot.compareTo((Comparable)src.elementAt( ++rBegin )) > 0 );

				// find the item from the right side,
				// which is not greater than the pivot value.
				while ( lEnd > 0 )
				{
					if ( pivot.compareTo((Comparable)src.elementAt( --lEnd )) >= 0 )
						break;
				}

				// if left index passed the right index
				// then leave the loop.
				if ( rBegin >= lEnd )
					break;
				else
				{
					// else, swap the two.
					swap( src, rBegin, lEnd );
				}
			}

			// swap.
			swap( src, rBegin, rEnd );

			// back to recursive call,
			// to do the same on the left side
			// of the new pivot (rBegin).
			quickSort( src, lBegin, rBegin-1 );

			// back to recursive call, to do the
			// same on the right side of the new pivot (rBegin).
			quickSort( src, rBegin+1, rEnd );
		}
	}

	/**
	 * swap the two given locations in the given vector.
	 */
	private static void swap( Vector src, int loc1, int loc2 )
	{
		Object tmp = src.elementAt( loc1 );
		src.setElementAt( src.elementAt(loc2), loc1 );
		src.setElementAt( tmp, loc2 );
	}
}
