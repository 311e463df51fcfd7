/*
 * Named filter category that holds its index and list of selectable values.
 */
package com.solrovel.entity;

import java.util.ArrayList;

//过滤条件对象
public class FilterRootObj {
	public String strFilterName;// 类型name
	public String strFilterId;// 类型id
	public int intFilterIndex;// 类型index
	public ArrayList<FilterValueObj> lsFilterValue;
}
