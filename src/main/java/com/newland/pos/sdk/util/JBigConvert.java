/*
 * Loads the jbigconvert native library when the class is first used, then passes the BMP input
 * path and the JBIG output path to its native convert routine.
 */
package com.newland.pos.sdk.util;

/**
 * JBigConvert工具类<br>
 * 用于将*.BMP文件转换成ISO/IEC 11544的文件<br>
 */
public class JBigConvert {


    static {
        System.loadLibrary("jbigconvert");
    }

    /**
     * BMP文件转换成ISO/IEC 11544的文件
     */
    public  static void convertToJBIG(String bmpFilePath, String jbigFilePath) {
        convert(bmpFilePath, jbigFilePath);
    }

    static native void convert(String strInFile, String strOutFile);

}
