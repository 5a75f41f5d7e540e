/*
 * Field-only record of six strings and two ints describing one device entry, with no behavior.
 */
package com.obvemex.monitor;

public class DeviceMemberInfo {
	String devType;
	String servName;
	String ip;
	String port;
	String uname;
	String upwd;
	int   SType;
	int   netType;
}
