/*
 * Turns HTTP responses fetched through Network into Strings. Each method creates its own Network,
 * so no client state is shared between calls. httpGetString reads the live stream line by line and
 * must shut the client down itself. The other three take the fully read bytes from
 * getHttpClientData, which has already released the connection. httpGetXMLString also removes a
 * one-byte compression flag and inflates zlib data when that flag is set.
 */
package cn.a8.android.mz.http;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.Inflater;

/**
 * 功能介绍 :HTTP请求获取字符串
 *
 */
public class HttpGetString
{
	/**
	 * Every method is static, so no instance is needed.
	 */
	HttpGetString()
	{
		
	}
	
	/**
	 * 功能简述:【使用HttpClient方式获取URL返回数据】
	 * 功能详述:【使用HttpClient方式获取URL返回数据】【换行符请用“/n”】
	 * 注意:【无】
	 * @param context 上下文
	 * @param urlStr 网址串
	 * @param postStr POST正文
	 * @param httpMethodStr HTTP访问方式
	 * @return 返回数据
	 */
	public static String httpGetString(Context context,String urlStr,String postStr,String httpMethodStr)
	{
		// The result is built line by line. On a null stream (a failed request or a non-200
		// status) it stays empty, and "" is returned.
		StringBuilder result = new StringBuilder();
		Network network = new Network();
		InputStream is = network.getHttpClientInputStream(context, urlStr, postStr, httpMethodStr);
		if (is != null)
		{
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, Network.CHAR_CODING), 8192);

				String line = null;
				while ((line = reader.readLine()) != null)
				{
					// readLine strips line breaks, so each line gets "\n" added back, including
					// the last one.
					result.append(line + "\n");
				}
				reader.close();
			} catch (Exception e)
			{
				// If a read fails partway, the text already read is thrown away, so the caller
				// gets "" and never a partial body.
				result.setLength(0);
			}
		}
		// getHttpClientInputStream leaves the client open, so it is closed here whether or not a
		// stream came back.
		network.httpClient.getConnectionManager().shutdown();
		return result.toString();
	}
       
    /**
     * func:httpGetXMLString(从网络获取XML字符串)
     * 首字节为标志：0 未压缩，1 zlib压缩
     * @param context  获取页面所需的上下文
     * @param uri      需要获取页面的uri        
     * @param httpMethodStr  访问服务器采用的方法
     * @return String 获取到的字符串
     */
    public static String httpGetXMLString(Context context,String uri,String postStr,String httpMethodStr) 
    {
    	Network network = new Network();
    	byte[] buff = network.getHttpClientData(context,uri,postStr,httpMethodStr);
    	String outputString = null;
    	try
		{
			if (buff != null && buff.length > 0)
			{
				// The first byte chooses the decoding. For example, {0,'a','b'} decodes to "ab".
				// With any flag other than 0 or 1, result stays null, new String throws, and the
				// catch leaves null as the return value.
				byte comm = buff[0];
				byte[] data = new byte[buff.length - 1];
				System.arraycopy(buff, 1, data, 0, data.length);
				byte[] result = null;
				int resultLength = 0;
				if (comm == 0)
				{
					result = data;
					resultLength = result.length;
				}
				else if (comm == 1)
				{
					Inflater decompresser = new Inflater();
					decompresser.setInput(data, 0, data.length);
					decompresser.getBytesRead();
					// Inflated output is gathered in 100 KB chunks. The loop ends when inflate
					// returns 0, either because the input is used up or because it needs a
					// dictionary.
					result = new byte[102400];
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					while ((resultLength = decompresser.inflate(result)) > 0)
					{
						out.write(result, 0, resultLength);
					}
					decompresser.end();
					result = out.toByteArray();
					resultLength = result.length;
				}

				outputString = new String(result, 0, resultLength,Network.CHAR_CODING);
			} else
			{
				// A null or empty body gives null, not "".
				outputString = null;
			}
		} catch (Exception e)
		{

		}
    	return outputString;
    }
    
    /**
     * 功能简述:【使用HttpClient方式获取URL返回数据】
     * 功能详述:【使用HttpClient方式获取URL返回数据】
     * 注意:【无】
     * @param context 上下文
     * @param uri URL
     * @param postStr POST正文
     * @param httpMethodStr HTTP访问方式
     * @return 获取到的字符串（GB2312解码）
     */
    public static String httpGetWapData(Context context,String uri,String postStr,String httpMethodStr)
    {
    	Network network = new Network();
    	byte[] buff = network.getHttpClientData(context,uri,postStr,httpMethodStr);
    	String outputString = null;
    	try
		{
			if (buff != null && buff.length > 0)
			{
				// The bytes are decoded as GB2312, not the UTF-8 that the other methods use.
				outputString = new String(buff, 0, buff.length,"GB2312");
			} else
			{
				outputString = null;
			}
		} catch (Exception e)
		{

		}
    	return outputString;
    }
    
    /**
     * 功能简述:【使用HttpClient方式获取URL返回数据】
     * 功能详述:【使用HttpClient方式获取URL返回数据】
     * 注意:【无】
     * @param context 上下文
     * @param uri URL
     * @param charsetName 字符编码
     * @param httpMethodStr HTTP访问方式
     * @return 获取到的字符串
     */
    public static String httpGetLrcData(Context context,String uri,String charsetName,String httpMethodStr)
    {
    	Network network = new Network();
    	// No body is sent, so this is only meant to be used with the "get" method.
    	byte[] buff = network.getHttpClientData(context,uri,null,httpMethodStr);
    	String outputString = null;
    	try{
	    	if(buff != null && buff.length > 0){
	    		outputString = new String(buff, 0, buff.length,charsetName);
	    	}else{
	    		outputString = null;
	    	}
    	}catch(Exception e){

    	}
    	return outputString;
    }
}
