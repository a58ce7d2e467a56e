/*
 * Holds one slice's name, value text, percentage, colour and start, centre and end angles. The
 * constructor starts every field empty or zero.
 */
package com.renletix.ui.custom.pie;

public class PieSliceData {
	
	public String ProductName;
	public String MonetaryValue;
	public float Percentage;
	public int SliceColor;
	public double StartAngle;
	public double CenterAngle;
	public double EndAngle;
	
	public PieSliceData(){
		ProductName = "";
		MonetaryValue = "";
		Percentage = 0;
		SliceColor = 0;
		StartAngle = 0;
		CenterAngle = 0;
		EndAngle = 0;
	}
	
}
