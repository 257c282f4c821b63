/*
 * Static helpers for recorded videos. getVideoFrame and getVideoSize read pictures from a video
 * through MediaMetadataRetriever; getVideoFrame does so by reflection. createRecordPath builds a
 * timestamped .mp4 path, and saveBitmap writes a JPEG. Both of these go through createDir, which
 * makes the folder videoPath/name if it is absent. getThumbnail scales a system video thumbnail to
 * a given size.
 */
package com.jalnorio.common.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.jalnorio.common.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoFileNamer {

    /**
     * Returns a picture for the video at uri, or null on any failure. On SDK 9 and below it calls
     * captureFrame. Later versions first try the embedded picture and then fall back to a frame
     * from the video. Failures inside setDataSource or the frame calls arrive wrapped in
     * InvocationTargetException, so they are logged; only direct runtime exceptions return null
     * silently.
     */
    public static Bitmap getVideoFrame(String uri) {

        Object retriever = null;
        Class<?> retrieverClazz = null;
        try {

            retrieverClazz = Class.forName("android.media.MediaMetadataRetriever");
            retriever = retrieverClazz.newInstance();
            retrieverClazz.getMethod("setDataSource", String.class).invoke(retriever, uri);
            if(Build.VERSION.SDK_INT <= 9){
                Method method = retrieverClazz.getMethod("captureFrame");
                return (Bitmap) method.invoke(retriever);
            }else {
                byte[] picBytes = (byte[]) retrieverClazz.getMethod("getEmbeddedPicture").invoke(retriever);
                Bitmap bitmap = null;
                // Embedded bytes that are missing or don't decode (decodeByteArray gives null)
                // fall through to getFrameAtTime.
                if(picBytes != null){
                    bitmap = BitmapFactory.decodeByteArray(picBytes, 0,picBytes.length);
                    if(bitmap != null){
                        return bitmap;
                    }
                }
                return (Bitmap) retrieverClazz.getMethod("getFrameAtTime").invoke(retriever);
            }
        } catch (IllegalArgumentException ex) {
            // 无法读取时返回 null
        } catch (IllegalAccessException e) {
            Logger.error("TAG", "createVideoThumbnail");
        }catch (NoSuchMethodException e) {
            Logger.error("TAG", "createVideoThumbnail");
        }catch (InvocationTargetException e) {
            Logger.error("TAG", "createVideoThumbnail");
        }catch (ClassNotFoundException e) {
            Logger.error("TAG", "createVideoThumbnail");
        }catch (InstantiationException e) {
            Logger.error("TAG", "createVideoThumbnail");
        }
        catch (RuntimeException ex) {
            // 无法读取时返回 null
        } finally {
            try {
                // retriever is only set after forName succeeded, so retrieverClazz is non-null
                // here; cleanup errors must not replace the result.
                if (retriever != null) {
                    retrieverClazz.getMethod("release").invoke(retriever);
                }
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        return null;
    }


    /**
     * Returns videoPath/imgName as a string, creating the folder and any missing parents when
     * needed.
     */
    public static String createDir(String videoPath,String imgName){
        String filePath = videoPath + File.separator +imgName;
        File file = new File(filePath);
        if(!file.exists()){
            file.mkdirs();
        }
        return filePath;
    }

    //录制视频的保存文件路径
    public static String createRecordPath(String videoPath, String mediaId){
        // Gives "record" followed by a 14-digit yyyyMMddHHmmss stamp and ".mp4", placed in
        // videoPath/mediaId.
        String recordName = "record"+generateFileName(".mp4");
        String dir = createDir(videoPath, mediaId);

        return dir + File.separator + recordName;
    }

    /**
     * Stamps are in whole seconds, so two calls within one second return the same name. Both "mp4"
     * and ".mp4" give "<stamp>.mp4".
     */
    public static String generateFileName(String ext) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String date = formatter.format(new Date());
        if(ext.startsWith(".")){
            return date + ext;
        }else {
            return date + "." + ext;
        }
    }

    public static Bitmap getThumbnail(String videoPath, int width, int height){
        // ThumbnailUtils center-crops the MICRO_KIND thumbnail to width x height.
        // OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap, so the caller only holds the
        // result.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Writes bitmap to path/imgName/name.jpg at quality 100, replacing any file already there.
     * Write errors are only printed, and the File is returned either way.
     */
    public static File saveBitmap(String path,String imgName,String name, Bitmap bitmap){
        File file = new File(VideoFileNamer.createDir(path,imgName) + "/" + name + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Size is that of a decoded frame, as {width, height}; an exception from setDataSource or
     * decoding propagates after release.
     */
    public static Integer[] getVideoSize(String path){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Integer width = 0;
        Integer height = 0;
        try {
            mmr.setDataSource(path);
            Bitmap bitmap = mmr.getFrameAtTime();
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } finally {
            try {
                mmr.release();
            } catch (Exception ex) {
            }
        }
        return new Integer[]{width,height};
    }
}
