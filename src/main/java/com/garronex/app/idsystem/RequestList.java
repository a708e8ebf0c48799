/*
 * Holds either a list of strings or a string map, depending on the constructor used; the other
 * field stays null.
 */
package com.garronex.app.idsystem;

import java.util.ArrayList;
import java.util.Map;

public class RequestList {

	public ArrayList<String> list;
	public Map<String, String> hasmap;

	public RequestList(ArrayList<String> list){
		this.list=list;
	}		
	
	public RequestList(Map<String, String> hasmap){
		this.hasmap=hasmap;
	}	
	
}
