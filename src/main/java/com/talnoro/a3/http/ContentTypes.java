package com.talnoro.a3.http;

import java.util.regex.Pattern;

public class ContentTypes {

	//Prevent instantiation
	private ContentTypes(){}

	//Type/Sub-Type application/.../json... tests to see if the sub-type contains the word json (or xml), but may have other content in between, eg. application/csta+xml
	//The sub-type part stops at ; or , as this denotes character set or other options that come after the mime-type
	public static Pattern APPLICATION_JSON_PATTERN = Pattern.compile("application/[^;,]*\\bjson\\b.*", Pattern.CASE_INSENSITIVE);
	public static Pattern APPLICATION_XML_PATTERN = Pattern.compile("application/[^;,]*\\bxml\\b.*", Pattern.CASE_INSENSITIVE);
	
	//Any type whose sub-type contains xml or json, optionally preceded by +.
	public static Pattern XML_FORMAT_PATTERN = Pattern.compile(".+\\/[^;,]*\\+?xml\\b.*", Pattern.CASE_INSENSITIVE);
	public static Pattern JSON_FORMAT_PATTERN = Pattern.compile(".+\\/[^;,]*\\+?json\\b.*", Pattern.CASE_INSENSITIVE);

}
