package com.renletix.ui.custom.expandablelist;

/**
 * One entry of the expandable list: the group it belongs to and the child it stands for.
 */
public class ProductData
{
	private String _group;
	private String _child;

	public ProductData(String group, String child)
	{
		_group = group;
		_child = child;
	}

	public String getGroup()
	{
		return _group;
	}
}
