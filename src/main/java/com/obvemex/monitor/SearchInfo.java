/*
 * Package-private fields and constructor mean only this package creates and fills instances.
 */
package com.obvemex.monitor;

public class SearchInfo {
	SearchInfo() {
		
	}
	int num;
	String nvrIp, serialNum;
	int port;
	
}
