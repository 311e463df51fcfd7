/*
 * Plain holder for the eight string fields parsed from a push message's JSON.
 */
package com.solrovel.receiver;

public class JPushEntity {
	public String P1;
	public String P2;
	public String P3;
	public String P4;
	public String P5;
	public String P6;
	public String P7;
	public String P8;
}
