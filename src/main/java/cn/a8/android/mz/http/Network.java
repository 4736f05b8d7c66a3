/*
 * Runs one HTTP request per call through Apache HttpClient. It builds a new client with 30-second
 * timeouts, routes through a fixed proxy on CMWAP networks, and returns the response stream of a
 * 200 reply. The request state is kept in instance fields, so one Network object serves one
 * request at a time. getHttpClientData first calls getHttpClientInputStream, then reads the body
 * using the stored content length and shuts the client down. The static currentHost and
 * currentPath are overwritten by every request in the process.
 */
package cn.a8.android.mz.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Network {
	
	/**
	 * Package-private, so HttpGetString can shut this client down after reading the stream itself.
	 */
	HttpClient httpClient;
	private HttpParams httpParams;
	private HttpGet httpGet;
	private DefaultHttpClient client;
	private HttpPost httpPost;
	private HttpEntity entity;
	private HttpHost proxy;
	private HttpResponse response;
	/**
	 * 8 KB is used both as the socket buffer size and as the chunk size when reading a body of
	 * known length.
	 */
	private static final int SOCKET_CATCHE = 8 * 1024;// 从输入流中读取数据的长度
	private InputStream inputStream = null;
	private long streamlength = 0;
	private String httpMethodStr;
	public static final String HTTP_METHOD_GET = "get";
	public static final String HTTP_METHOD_POST = "post";

	private static final int REQUEST_TIME_OUT = 30 * 1000;// 请求超出的时间
	public static final int REQUEST_TIMEOUT_CODE = 408;// request time out code
	private static final int READ_TIME_OUT = 30 * 1000;// 读数据超时
	public static final String CHAR_CODING = "UTF-8";// 请求返回数据的编码方式
	/**
	 * Set by each executed request. currentPath is cut back to its directory part, ending in "/".
	 */
	public static String currentHost = "";
	public static String currentPath = "";

	/**
	 * These codes are the return values of getAPNType.
	 */
	public static final int NO_CONNECT = 0;
	public static final int WIFI = 1;
	public static final int CMWAP = 2;
	public static final int CMNET = 3;
	public static final int NO_NETWORK = -1;

	/**
	 * 获取数据输入流
	 * 
	 * @param uri
	 * @param postStr
	 * @param httpMethodStr
	 * @return
	 */
	public InputStream getHttpClientInputStream(Context context, String uri, String postStr, String httpMethodStr) {
		httpParams = new BasicHttpParams(); //生成参数对象
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIME_OUT); //设置请求超时
		HttpConnectionParams.setSoTimeout(httpParams, READ_TIME_OUT); //设置读取超时时间
		HttpConnectionParams.setSocketBufferSize(httpParams, SOCKET_CATCHE); //设置缓冲区大小
		// Automatic redirects are turned off, so 301 and 302 replies reach the code below, which
		// follows them itself.
		HttpClientParams.setRedirecting(httpParams, false); //设置是否检测重定向
		//初始化HttpClient 
		httpClient = new DefaultHttpClient(httpParams);
		if (getAPNType(context) == Network.CMWAP) { //如果是cmwap
			HttpHost proxy = new HttpHost("10.0.0.172", 80); //设置代理
			httpClient.getParams().setParameter("http.route.default-proxy", proxy);
		}
		// The method names are compared case-sensitively, so "GET" matches neither branch.
		// response then stays null on a fresh object, and the NullPointerException from
		// getStatusLine is caught, which makes the method return null.
		try {
			//如果是GET方法访问网络
			if (httpMethodStr.equals(HTTP_METHOD_GET)) {
				httpGet = new HttpGet(uri); //根据URL生成请求对象
				httpGet.addHeader("user-agent", Build.MODEL); //在请求头中添加终端信息（手机型号）
				response = httpClient.execute(httpGet); //访问网络获取返回信息
				currentHost = httpGet.getURI().getHost();
				currentPath = httpGet.getURI().getPath();
			}
			//如果是POST方法访问网络
			else if (httpMethodStr.equals(HTTP_METHOD_POST)) {
				StringEntity se = new StringEntity(postStr, CHAR_CODING); //post内容
				se.setContentType("application/xml"); //内容类型
				httpPost = new HttpPost(uri);  //创建post对象
				httpPost.addHeader("user-agent", Build.MODEL);
				httpPost.setEntity(se);
				response = httpClient.execute(httpPost); //访问网络
				currentHost = httpPost.getURI().getHost();
				currentPath = httpPost.getURI().getPath();
			}
			// For example, "/a/b/c.xml" becomes "/a/b/". An empty path gives lastIndexOf -1 and
			// substring(0,0), so it stays "".
			if(!currentPath.endsWith("/")){ //去除路径最后一段，只保留目录部分
				int i=currentPath.lastIndexOf("/");
				currentPath=currentPath.substring(0,i+1);
			}
			int rc = response.getStatusLine().getStatusCode(); //HTTP返回码
			String rmsg = response.getStatusLine().getReasonPhrase(); //返回消息
			//重定向
			if ((rc == 301 && !rmsg.toLowerCase().equals("found")) || rc == 302) {
				// The Location header is read before the shutdown. If it is missing, the
				// NullPointerException is caught and the current inputStream is returned.
				String reUrl = response.getLastHeader("Location").getValue();
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
				httpParams = null;
				httpGet = null;
				httpPost = null;
				return this.getHttpClientInputStream(context, reUrl, null, HTTP_METHOD_GET);
			}
			// Only status 200 sets the stream. Any other code leaves inputStream as it was, which
			// is null on a new object.
			if (response.getStatusLine().getStatusCode() == 200) {
				// 获取响应流
				this.inputStream = response.getEntity().getContent();
				// HttpClient reports a negative length when the size is unknown, and
				// getHttpClientData uses that to pick its read strategy.
				this.streamlength = response.getEntity().getContentLength();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return this.inputStream;
	}

	/**
	 * 返回字节数组
	 * @param context
	 * @param uri
	 * @param postStr
	 * @param httpMethodStr post方法必须调用
	 * @return
	 */
	public byte[] getHttpClientData(Context context, String uri, String postStr, String httpMethodStr) {
		// The stream can be null for a non-200 reply or a failed request. In that case data stays
		// null.
		InputStream is = this.getHttpClientInputStream(context, uri, postStr, httpMethodStr);
		byte[] data = null;
		if (is != null) {
			try {
				// The long length is cast to int, so bodies over 2 GB overflow.
				int len = (int) this.streamlength;
				// An unknown length leads to the chunked read below, which reads until the stream
				// ends.
				if (len < 0) {
					len = 0;
				}
				// With no known length, the body is read one byte at a time into 1024-byte blocks.
				// For example, 2500 bytes give blocks that copy 1024, 1024 and then 452 bytes. An
				// empty stream gives a zero-length array, not null.
				if (len <= 0) {
					byte[] buff = new byte[1024];
					List<byte[]> list = new ArrayList<byte[]>();
					int ch = 0;
					int sublen = 0;
					int length = 0;
					while ((ch = is.read()) >= 0) {
						buff[sublen] = (byte) ch;
						sublen++;
						length++;
						if (sublen >= 1024) {
							sublen = 0;
							list.add(buff);
							buff = new byte[1024];
						}
					}
					// A length that is an exact multiple of 1024 leaves sublen at 0, so no empty
					// block is added.
					if (sublen != 0) {
						list.add(buff);
					}
					data = new byte[length];
					for (int i = 0; i < list.size(); i++) {
						System.arraycopy(list.get(i), 0, data, i * 1024, (length - i * 1024) > 1024 ? 1024 : (length - i * 1024));
					}
				} else { 
					// At most len bytes are read. For example, len 20000 reads 8192, 8192 and then
					// 3616 bytes, and the loop stops early if the stream ends.
					ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, SOCKET_CATCHE));
					byte[] buff = new byte[SOCKET_CATCHE];
					int bytesread = 0;
					int actual = 0;
					//结束条件：已读数据量 == 内容长度  或者  实际read的数量为-1
					while (bytesread != len && (actual = is.read(buff, 0, Math.min(buff.length, len - bytesread))) != -1) { //开始获取实际数据,actual为实际读取的字节数量
						out.write(buff, 0, actual);
						bytesread += actual;//把实际读取的字节数量累加到bytesread变量中
					}
					// A declared length with no bytes actually received returns null. The
					// unknown-length path returns an empty array instead.
					if (bytesread == 0 && actual == -1) { //未取到任何数据，所取数据为空
						data = null;
					} else {                              //否则就是实际读取到的长度
						data = out.toByteArray();
					}
				}
				is.close();
			} catch (Exception ex) {

			} finally {
				// This runs even if reading fails. A failed read leaves data null, because data is
				// only assigned after a loop completes.
				httpClient.getConnectionManager().shutdown(); //关闭连接释放资源
				httpClient = null;
				httpParams = null;
				httpGet = null;
				httpPost = null;
			}
		} else {
			// httpClient is always set at the start of getHttpClientInputStream, so it is still
			// open here and must be released.
			httpClient.getConnectionManager().shutdown();
		}
		return data;
	}

	/**
	 * 获取当前网络类型
	 * @param context
	 * @return
	 */
	public static int getAPNType(Context context) {
		// -1 is NO_NETWORK. It is also returned for connected networks that are neither mobile nor
		// Wi-Fi.
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); //建立连接管理器
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo(); //返回网络信息
		//获取网络是否可用
		if (networkInfo == null || !networkInfo.isAvailable()) {
			return Network.NO_NETWORK;
		}
		//未连接
		if (!networkInfo.isConnected())
			return Network.NO_CONNECT;
		//获取网络类型
		int nType = networkInfo.getType();
		//移动网络
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			//cmwap
			if (extraInfo != null && extraInfo.toLowerCase().equals("cmwap")) {
				netType = CMWAP;
			} else {
				//cmnet
				netType = CMNET;
			}
		}
		//wifi网络
		else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = WIFI;
		}
		return netType;
	}

	/**
	 * 创建response对象
	 * @param connectionTypeStr
	 * @param httpMethod
	 * @return
	 * @throws ClientProtocolException
	 * @throws NullPointerException
	 * @throws IOException
	 */
	public HttpResponse getResponse(String connectionTypeStr, HttpUriRequest httpMethod) throws ClientProtocolException, NullPointerException, IOException {
		// This uses the httpParams field as it was left by the last call. getHttpClientData clears
		// it to null after a read.
		client = new DefaultHttpClient(httpParams);
		// Only the exact string "wap" sends through the CMWAP proxy; any other value sends the
		// request directly.
		if (connectionTypeStr.equals("wap")) {
			proxy = new HttpHost("10.0.0.172", 80);
			client.getParams().setParameter("http.route.default-proxy", proxy);
		}
		return client.execute(httpMethod);
	}

	/**
	 * The value is 0 before any request, negative when a 200 reply has no known length, and the
	 * declared byte count otherwise.
	 */
	public long getStreamlength() {
		return streamlength;
	}
}
