/*
 * Field-only record for one list entry: a check state, a name, an IP address and a position.
 */
package com.obvemex.monitor;

public class DeviceMsg {
	boolean isCheck;
	String work_name;
	String ip_address;
	int    dev_pos;
}
