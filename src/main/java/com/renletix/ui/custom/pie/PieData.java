/*
 * Holds a pie chart's total text and header, slice count, slice list and empty-chart text. The
 * constructor gives every field an empty or zero default, never null.
 */
package com.renletix.ui.custom.pie;

import java.util.Vector;

public class PieData {
	public String TotalSum;
	public String TotalSumHeader;
	public int PieSliceNum;
	public Vector<PieSliceData> pieSliceDataVector;
	public String EmptyPie;
	
	public PieData(){
		TotalSum = "";
		TotalSumHeader = "";
		PieSliceNum = 0;
		pieSliceDataVector = new Vector<PieSliceData>();
		EmptyPie = "";
	}
}
