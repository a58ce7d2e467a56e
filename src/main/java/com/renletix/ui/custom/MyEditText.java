package com.renletix.ui.custom;

import android.content.Context;
import android.widget.EditText;

/**
 * The text box control. TextBoxBinder sets its input rules, key listeners and focus handling.
 */
public class MyEditText extends EditText
{
	public MyEditText(Context context)
	{
		super(context);
	}
}
