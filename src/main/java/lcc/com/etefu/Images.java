/*
 * Holds the loaded services as three parallel lists, one record per shared index: image URL, name
 * and phone.
 */
package lcc.com.etefu;

import java.util.ArrayList;

public class Images {
	public static ArrayList<String> imageUrls = new ArrayList<String>();
	public static ArrayList<String> servName = new ArrayList<String>();
	public static ArrayList<String> phoneNumber = new ArrayList<String>();
}
