/*
 * Compile-time constants are inlined into the classes that read them, so changing them requires
 * recompiling those classes.
 */
package com.zaldevo.imooc.logic.util;

/**
 * 太极服务器地址
 */
public class ServerConstants {
	public static final String HOST = "https://elearning.example";
	public static final String PROJECT_PATH = "/learnspace";
}
