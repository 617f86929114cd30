package com.brivivia.androidalarmfree;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class Downloader {

	/**
	 * The purpose of this class is to download a file from the internet.
	 * It takes in a URl (the parsed url), downloads the contents,
	 * and spits it back out as a string.
	 * @param url  the URL as a URL object.
	 */	 
	public static String downloadFile(URL url) {		
		 // Starts empty so that a response with no lines comes back as an empty string.
		 String out = "";
		 try {
	   	   	
	   	   URLConnection yc = url.openConnection();
	   	   // The reader, and with it the connection's stream, is closed however the reading ends.
	   	   try (BufferedReader in = new BufferedReader(
	   	   						new InputStreamReader(
	   	   						yc.getInputStream()))) {
	   	   
	   	 String inputLine;
	   	 while ((inputLine = in.readLine()) != null) {
	   		 // Lines are joined with no separator, so line breaks from the response are dropped.
	   		 out = out + inputLine;
	   	 }
	   	   }
	   	   
		 } catch (Exception e) {
			 // Failures return a string starting with "fail: " instead of throwing, so callers
			 // must check the text.
			 return "fail: " + e;
		 }
		 
		 return out;
	}
	
}
