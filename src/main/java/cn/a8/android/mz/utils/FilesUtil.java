/*
 * Helps with media scanning and app storage paths. The scan methods announce audio files to the
 * media scanner through broadcasts, and systemScan picks a per-file walk or a whole-card broadcast
 * by SDK level. getHomeFileDir resolves the public folder named by Constants.DOWNLOAD_FILE_PATH
 * and creates it if absent; the lyrics, audio and record getters each call it first, so the parent
 * exists before their own single-level mkdir. The remaining helpers format byte sizes, cut a base
 * name from a path and encode a bitmap as PNG bytes.
 */
package cn.a8.android.mz.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FilesUtil {

    /**
     * 单个文件扫描
     */
    public static void fileScan(Context context, String path) {
        Uri uri = Uri.fromFile(new File(path));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * 文件夹扫描
     */
    public static void folderScan(Context context, String path) {
        File file = new File(path);
        // A path that is not a directory does nothing, nor does one that can't be listed.
        // Subdirectories are scanned recursively.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                file = files[i];
                if (file.isFile()) {
                    String fileName = file.getName();
                    MimeTypeMap.getFileExtensionFromUrl(fileName);
                    // The suffix test is case-sensitive and needs no dot, so "song.MP3" is skipped
                    // while "xmp3" matches.
                    if (fileName.endsWith("mp3") || fileName.endsWith("aac")) {
                        fileScan(context, file.getAbsolutePath());
                    }
                } else {
                    folderScan(context, file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * sd卡扫描
     */
    public static void systemScan(Context context) {
        // From Android 4.4 on, only the system may send MEDIA_MOUNTED: the card's audio files are
        // scanned one by one instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            folderScan(context, Environment.getExternalStorageDirectory().getPath());
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * 获得音乐文件的实际大小
     */
    public static String getMusicFileSize(String size) {
        // Long.valueOf throws NumberFormatException on null or non-numeric text. Integer division
        // truncates: "1536" gives 1 and "1K", and "3145728" gives 3072, then 3 and "3M"; sizes
        // past 1024 M stay in M.
        long len = Long.valueOf(size);
        String str = null;
        if (len < 1024) {
            str = String.valueOf(len) + "B";
        } else {
            len = len / 1024;
            if (len < 1024) {
                str = String.valueOf(len) + "K";
            } else {
                len = len / 1024;
                str = String.valueOf(len) + "M";
            }
        }
        return str;
    }

    /**
     * 获取主目录
     */
    public static String getHomeFileDir() {
        // mkdir creates only the last level, and the path is returned whether or not creation
        // succeeded.
        File homeDir = Environment.getExternalStoragePublicDirectory(Constants.DOWNLOAD_FILE_PATH);
        if (!homeDir.exists()) {
            homeDir.mkdir();
        }
        return homeDir.getAbsolutePath();
    }

    public static final String DOWNLOAD_RECORE_FILE_UNCORRECTED_EXTENSION = ".temp";
    public static final String DOWNLOAD_LRYIC_FILE_UNCORRECTED_EXTENSION = ".lrc";

    /**
     * 获取歌词目录
     */
    public static String getLrcFileDir() {
        File lrcDir = new File(FilesUtil.getHomeFileDir(), "Lyrics");
        if (!lrcDir.exists()) {
            lrcDir.mkdir();
        }
        return lrcDir.getAbsolutePath();
    }

    /**
     * 获取音频目录
     */
    public static String getAudioFileDir() {
        File songDir = new File(FilesUtil.getHomeFileDir(), "Audios");
        if (!songDir.exists()) {
            songDir.mkdir();
        }
        return songDir.getAbsolutePath();
    }

    /**
     * 录音文件的目录
     */
    public static File getRecordFileDir() {
        File songDir = new File(FilesUtil.getHomeFileDir(), "Records");
        if (!songDir.exists()) {
            songDir.mkdir();
        }
        // Unlike its sibling getters, this one returns the File rather than its path string.
        return songDir;
    }

    public static final String RECORE_FILE_UNCORRECTED_EXTENSION = ".pcm";// pcm格式
    public static final String RECORE_FILE_CORDED_EXTENSION = ".amr";// 录音保存到本地后的amr格式

    public static final String RECORE_FILE_TEMP_NAME = "record_temp";// 录制文件的临时区

    public static String getFileNameFromUrl(String mDataSource) {
        // This takes the text between the last separator and the last '.' after it, so
        // "a/b/song.mp3" gives "song" and "a.b/song" gives "song". Null or empty input returns null.
        if (TextUtils.isEmpty(mDataSource)) {
            return null;
        }
        int start = mDataSource.lastIndexOf(File.separator) + 1;
        int dot = mDataSource.lastIndexOf(".");
        return mDataSource.substring(start, dot >= start ? dot : mDataSource.length());
    }
    
    /**
     * 转换图片成byte[]
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress, which needs the pixels; after this, the caller's bitmap
        // can no longer be drawn.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and the bytes were already copied out
            // above.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
