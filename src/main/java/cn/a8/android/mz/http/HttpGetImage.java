/*
 * Declares an empty http-package class with no fields or methods.
 */
package cn.a8.android.mz.http;

public class HttpGetImage 
{

}
