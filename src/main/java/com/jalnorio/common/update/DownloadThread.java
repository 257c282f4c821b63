/*
 * Downloads one file over HTTP GET on its own thread into saveDir. The body is written to
 * fileName.tmp and renamed to fileName only after it has been read in full. Progress, completion,
 * cancellation and errors are reported from this thread to an optional DownloadListener. cancel
 * sets a flag that the read loop checks after each chunk, and running, which isRunning reports, is
 * true only while run is inside its body.
 */
package com.jalnorio.common.update;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程：1)下载文件并保存 2)返回当前的下载进度 3)返回下载完成的文件
 */
    public class DownloadThread extends Thread {
        /** 空闲状态 didnt start yet */
        protected static final int        STATE_IDLE        = 0;
        /** 下载中状态 currently downloading */
        protected static final int        STATE_DOWNLOADING = 1;
        /** 暂停状态 paused */
        protected static final int        STATE_PAUSED      = 2;
        /** 下载完成状态 completed */
        protected static final int        STATE_COMPLETED   = 3;
        
        /**
         * Limits only the time to establish the connection, 30 000 ms; it does not apply to
         * reading the body.
         */
        private static final int  CONNECT_TIMEOUT_MS   = 30 * 1000;
        
        private String url = null;                 //下载连接地址
        private String saveDir = null;             //文件保存路径
        private String fileName = null;            //文件名称
        private DownloadListener listener=null; //下载进程监听器 
        private Handler           handler;         //线程运行处理器
        /**
         * Set by cancel, checked after each chunk is written, and reset by run once the loop has
         * stopped on it.
         */
        private boolean           cancelled = false;
        private boolean running = false;
        
        /**
         * Constructor
         */ 
        public DownloadThread(String url, String saveDir, String fileName, DownloadListener listener) {
            this.url = url;
            this.saveDir = saveDir;
            this.fileName = fileName;
            this.listener = listener;
        }
        /**
         * 终止下载线程方法
         */
        public void cancel() {
            // Stopping is cooperative: the current read finishes, and its chunk is written and
            // reported before the loop sees the flag and calls onCancel. Calling this before the
            // thread starts still lets the first chunk be read.
            cancelled = true;
            running = false;
        }
        
        /**
         * 查询当前下载程序是否正在运行
         * @return
         */
        protected boolean isRunning() {
            return running;
        }

        /**
         * 下载线程运行逻辑 (non-Javadoc)
         * 
         * @see java.lang.Thread#run()
         */
        @Override
        public void run()
        {
            if(!running){
                running = true;
                FileOutputStream tmpFOS = null;
                InputStream inStream = null;
                try {
                   
                    //获取外部设备状态
                    String state = Environment.getExternalStorageState();
                    //判断外部设备状态是否就绪
                    if (state.equals(Environment.MEDIA_MOUNTED))
                    {
                        // Removes whatever is at saveDir before recreating it. File.delete removes
                        // a directory only when it is empty, so a folder that already holds files
                        // stays, and mkdirs leaves it as it is.
                        File file = new File(saveDir);
                        if (file.exists()){
                            file.delete();
                        }
                        file.mkdirs();
                        String filePath = file.getAbsolutePath() + File.separator + fileName;      //获取文件保存路径
                        //建立一个URL对象
                        URL fileUrl = new URL(this.url);
                        //建立临时文件
                        file = new File(saveDir, fileName + ".tmp");
                        // The body goes to a .tmp file first, so a partial download never appears
                        // under the final name.
                        tmpFOS = new FileOutputStream(file);
                        //创建http请求连接此处的http请求不是指客户端的request对象。而是java网络联接中使用的请求对象，而且由于是并行请求，因此两者并不冲突
                        HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                        //设置其请求方式为GET
                        conn.setRequestMethod("GET");
                        // Asking for identity encoding stops the server from compressing the body,
                        // so getContentLength and the bytes read describe the same data.
                        conn.setRequestProperty("Accept-Encoding", "identity");
                        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                        conn.connect();
                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK)
                        {
                            //设置文件长度，长度未知时使用默认值
                            int total = conn.getContentLength();
                            // getContentLength returns -1 when the server sends no length. A fixed
                            // default is used instead, so onStart and onProgress always get a
                            // positive total, and downloaded can then exceed it.
                            total = total <= 0 ? 8477790 : total;
                            inStream = conn.getInputStream();
                            //创建缓存，大小为8K
                            byte[] buffer = new byte[1024 * 8];
                            if(listener != null){
                                listener.onStart(total);
                            }
                            //已下载的字节数
                            int downloaded = 0;
                            int count;
                            //从输入流中读取数据
                            while ((count = inStream.read(buffer, 0, buffer.length)) != -1) {
                                // read may return fewer bytes than the buffer holds, so count, not
                                // buffer.length, is written and added. For example, a 20000-byte
                                // body read as 8192, 8192 and 3616 bytes reports downloaded as
                                // 8192, 16384 and 20000.
                                tmpFOS.write(buffer, 0, count);
                                downloaded += count;
                                // 更新下载进度
                                if(listener != null){
                                    listener.onProgress(total, downloaded, file);
                                }
                                // 查看下载是否取消了
                                if (cancelled) {
                                    if(listener != null){
                                        listener.onCancel();
                                    }
                                    break;
                                }
                            }
                            
                            // Any file already at the final path is deleted first, because
                            // File.renameTo can fail when the target exists. This also happens on
                            // cancel, so a cancelled run leaves only the partial .tmp file.
                            File savedFile = new File(filePath);
                            if(savedFile.exists()){
                                savedFile.delete();
                            }
                            if (cancelled)
                            {
                                cancelled = false;
                            }else{
                                if(file.exists()){
                                    file.renameTo(savedFile);
                                }
                                if(listener != null){
                                    //处理已经下载完毕的文件
                                    listener.onComplete(savedFile);
                                }
                            }
                        } else if (listener != null) {
                            listener.onError("下载失败: HTTP " + responseCode);
                        }
                    } else if (listener != null) {
                        listener.onError("存储卡不可用");
                    }
                } catch (Exception e) {
                	// Any failure, such as a malformed URL or an I/O error during the download,
                	// reaches onError with the exception message, which can be null.
                	e.printStackTrace();
                    if(listener != null){
                        listener.onError(e.getMessage());
                    }
                }finally{
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (tmpFOS != null) {
                        try {
                            tmpFOS.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Cleared after the finally block, so isRunning stays true until both streams are
                // closed.
                running = false;
                
            }
            
        }

        /**
         * 取得文件保存路径
         * @return
         */
        public String getSaveDir()
        {
            return saveDir;
        }

        /**
         * 设置文件保存路径
         * @param saveDir
         */
        public void setSaveDir(String saveDir)
        {
            this.saveDir = saveDir;
        }
        /**
         * @param listener the listener to set
         */
        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }
    }
