/*
 * One selectable filter value with a key, an index and a selection flag.
 */
package com.solrovel.entity;

public class FilterValueObj {
	public String strKeyName;
	public String strKeyValue;
	public int intIndex;// 类型index
	public boolean isSelect;
}
