/*
 * Static fields hold the chosen frame number and the category letter.
 */
package com.brarotia.seaframes;

public class Shared {
	
	//Frames
	public static int int_frame_num = 0;
	
	//Frame Category
	public static String str_category = "";
}
