/*
 * Uploads local files to a cloud service in 512 KB blocks, running at most three uploads at once
 * and queueing the rest by id. startUpload saves the entity and passes it to scheduleUpload, which
 * either starts an UploadTask on the shared pool or marks the entity waiting. When a task ends it
 * removes itself and, if the uploader is still active, schedules the oldest queued id. Each task
 * hashes the file block by block, asks the server whether the whole file is known, asks which
 * block digests it already holds, sends only the rest, then posts the digest/token list to
 * assemble the file. The token, callback, store, tasks map, pending list and active flag are
 * shared between the caller and pool threads, and every state change is saved through the DAO and
 * broadcast to the UI.
 */
package com.jalnorio.common.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.jalnorio.common.download.db.FileDownloadDao;
import com.jalnorio.common.download.model.FileInfo;
import com.jalnorio.common.download.model.OpResult;
import com.jalnorio.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 *  云盘核心类
 */
@SuppressLint("NewApi")
public class CloudUploader {
	/**
	 * Used for both hashing and uploading; a 1,300,000-byte file gives three blocks of 524288,
	 * 524288 and 251424 bytes at offsets 0, 524288 and 1048576.
	 */
	private final static int CHUNK_SIZE = 512 * 1024; // 512k
	/**
	 * Static, so all uploader instances share these ten threads, while scheduleUpload lets each
	 * uploader run only three tasks.
	 */
	private static ExecutorService EXECUTOR = Executors.newFixedThreadPool(10);
	private Gson gson = new Gson();
	private static String TAG = "UploadVideo";
	private Context context;
	private String  token; //用于访问云盘网络服务的连接令牌
	/**
	 * Kept in arrival order; startNextPending always takes index 0.
	 */
	private List<Long> pendingIds;//等待上传任务列表
	/**
	 * Set false only by pauseAll; while false, a finished task does not start the next pending id.
	 */
	private boolean active;//标识出是否处于运行中
	/**
	 * Concurrent because pool threads remove their own entry in run's finally block without
	 * holding this object's lock.
	 */
	private Map<Long, UploadTask> tasks;//真在上传的任务
	private FileDownloadDao store;
	private TaskListener callback;
	/**
	 * Write buffer for StreamEntity, separate from the block size.
	 */
	private static final int BUFFER_SIZE = 4 * 1024;
	
	public CloudUploader(Context context){
		this.context = context;
		this.tasks = new ConcurrentHashMap<Long, UploadTask>();
		this.pendingIds = new ArrayList<Long>();
	}
	
	/**
	 * The remote path is the given folder plus the file name, e.g. "/videos" and "a.mp4" give
	 * "/videos/a.mp4", and that path also becomes the file id. The token and callback replace
	 * earlier ones for every running task, and a new DAO is built from the entity's note on each
	 * call.
	 */
	public synchronized void startUpload(FileInfo entity, String token, TaskListener callback) {
		String filePath = entity.getFilePath();
		String coverPath =  entity.getCoverPath();
		File file = new File(filePath);
		entity.setState(CloudConstants.STATE_IDLE);
		entity.setCoverPath(coverPath + "/" + file.getName());
		entity.setFileId(entity.getCoverPath());
		entity.setFileSize(file.length());
		this.token = token;
		this.callback = callback;
	    store = new FileDownloadDao(context, entity.getNote());
		store.insert(entity);
		scheduleUpload(entity);
	}
	
	/**
	 * Passing true makes the stopped task's finally block report completion and delete its record,
	 * so the entity is dropped rather than left resumable.
	 */
	public synchronized void pauseUpload(FileInfo entity){
		active = true;
		stopTask(entity, true);
		store.delete(entity);
	}
	
	/**
	 * isRemove becomes the task's paused flag: true makes the ending task report completion, false
	 * leaves its record saved as paused. The task is taken out of tasks before stop() so a queued
	 * id can reuse the slot.
	 */
	public synchronized void stopTask(FileInfo entity, boolean isRemove) {
		active = true;
		UploadTask ct = tasks.remove(entity.getId());
		if (ct != null) {  
			ct.paused = isRemove;
			ct.stop();
		}
		entity.setState(CloudConstants.STATE_PAUSED);
		if(store == null){
			store = new FileDownloadDao(context, entity.getNote());
		}
		//更新数据库
		store.update(entity);
		broadcastUiUpdate();
	}

	/**
	 * Reschedules every TaskManager entity that is neither running nor queued; returns true when
	 * TaskManager holds any task, even if none was rescheduled.
	 */
	public synchronized boolean resumeAllPending() {
		active = true;
		//等待上传任务的下标
		Set<Long> taskIds = TaskManager.getTaskMap().keySet();
		Iterator<Long> iterator = taskIds.iterator();
		while (iterator.hasNext()){
			Long id = iterator.next();
			FileInfo entity = TaskManager.getTaskMap().get(id);
			if(entity!= null && !tasks.containsKey(id) && !pendingIds.contains(id)){
				scheduleUpload(entity);
			}
		}
		return !taskIds.isEmpty();
	}

	
	public synchronized void closeStore() {
		store.deleteAll();
	}

	/**
	 * Only entities registered with TaskManager are started or queued, and one already running is
	 * left alone. With three tasks running the entity is marked waiting and appended to
	 * pendingIds; otherwise a new UploadTask goes to the pool. The store update and UI broadcast
	 * happen in every case.
	 */
	public synchronized void scheduleUpload(FileInfo entity) {
		active = true;
		//增加一个任务，与前台页面交互显示
		if (entity != null && TaskManager.getTaskMap().containsKey(entity.getId())) {
			if (!tasks.containsKey(entity.getId())) {
				if (tasks.size() >= 3) {
					entity.setState(CloudConstants.STATE_WAITING);
					pendingIds.add(entity.getId());
				} else {
					UploadTask ct = new UploadTask(entity);
					tasks.put(entity.getId(), ct);
					EXECUTOR.execute(ct);
					entity.setState(CloudConstants.STATE_UPLOADING);
				}
			}
		}
		if(store == null){
			store = new FileDownloadDao(context, entity.getNote());
		}
		store.update(entity);
		broadcastUiUpdate();
	}
	
	public synchronized void pauseAll() {
		active = false;
		// Running tasks are stopped but left in the map until the clear below, and each one's
		// finally block then saves its own state.
		Iterator<Map.Entry<Long, UploadTask>> iterator = tasks.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, UploadTask> entry = iterator.next();
			UploadTask task = entry.getValue();
			task.stop();
		}
		
		// A copy is walked because stopTask runs for each id and touches shared state.
		List<Long> copy = new ArrayList<Long>(pendingIds);
		Iterator<Long> t = copy.iterator();
		while (t.hasNext()){
			Long id = t.next();
			FileInfo e =  TaskManager.getTask(id);
			stopTask(e, false);
			
		}
		tasks.clear();
	}


	/**
	 * 启动下一个任务
	 */
	private synchronized void startNextPending() {
		// Called from a finished task's finally block, so one slot has just been freed and
		// scheduleUpload will start the entity rather than queue it.
		if (active) {
			if (pendingIds.size() > 0) {
				Long id = pendingIds.remove(0);
				if (id != null) {
					FileInfo entity =  TaskManager.getTask(id);
					scheduleUpload(entity);
				}
			} 
		}
	}
	

	/**
	 * Carries the entity so receivers can show per-file progress; broadcastUiUpdate sends only the
	 * action.
	 */
	private void broadcastEntity(FileInfo entity){
		Intent intent = new Intent();
		intent.setAction("cloud_update");
		intent.putExtra("cloud_entity", entity);
		this.context.sendBroadcast(intent);
	}
	
	/**
	 * 通知界面更新
	 */
	private void broadcastUiUpdate(){
		Intent intent = new Intent();
		intent.setAction("cloud_ui");
		this.context.sendBroadcast(intent);
	}

	
	
	
	/**
	 * One upload run for one entity. running is cleared by stop() from any thread and checked
	 * between steps and during block reads; blocks is filled by computeFileHash and gains tokens
	 * as the server confirms blocks.
	 */
	@SuppressLint("NewApi")
	private class UploadTask implements Runnable {

		private boolean running = true;
		private DefaultHttpClient httpClient; //用于上传的http处理
		private FileInfo entity;
		private RandomAccessFile randomFile = null;
		private ProgressFileStream currentStream;
		/**
		 * A block whose token is set is known to be on the server; findMissingBlocks returns the
		 * others.
		 */
		private BlockInfo blocks[]; //上传切成块,以备后期做断点上传
		private long uploadedBytes = 0; //已经上传的字节数
		/**
		 * Starts true so a file the server already has counts as done; it is set false once block
		 * upload or assembly begins and true again only after assembly returns 200.
		 */
		private boolean complete = true;
		/**
		 * Copied from stopTask's isRemove; when true the finally block reports completion whatever
		 * was sent.
		 */
		private boolean paused;
		
		/**
		 * Time of the last progress broadcast, used by reportProgress to throttle.
		 */
		long lastProgressTime = System.currentTimeMillis();
		
		public UploadTask(FileInfo entity) {
			this.entity = entity;
		}


		/**
		 * 上传文件
		 */
		@Override
		public void run() {
			try {
				File file = new File(entity.getFilePath());
				//判断任务文件是否存在，不存在则前台页面删除这个任务
				if (!file.isFile() || !file.exists()) {
					entity.setState(CloudConstants.STATE_CANCELLED);
					store.delete(entity); 
					return;
				}
				//对文件做sha1计算
				String hash = this.computeFileHash(file);
				if (TextUtils.isEmpty(entity.getHash())) {
					if (hash == null) {
						entity.setState(CloudConstants.STATE_CANCELLED);
						store.delete(entity);
						return;
					} else {
						entity.setHash(hash);
						store.update(entity);
					}
				}
				if(!running){
					return;
				}
				httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
				//构建url
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("path", entity.getCoverPath());
				parameters.put("hash", entity.getHash());
				
				String url = CloudUtils.buildUrl("https://cloud.example/api/uploadwithhash", parameters);

				//把hash相互对比，如果存在相同的则不再上传该文件
				byte[] returnData = HttpAgent.getInstance().postEntityWithToken(
						httpClient,
						url, 
						token, 
						null);
				Logger.log(TAG, " 返回的结果 : " + new String(returnData));
				
				OpResult re = gson.fromJson(new String(returnData), OpResult.class);
				// No error code, or NOTFOUND, means the upload must go ahead; the server may
				// answer with another path in the token field, e.g. "/videos/a(1).mp4", which
				// becomes the path, file id and name "a(1).mp4".
				if(re.getErrorCode() == null || "NOTFOUND".equals(re.getErrorCode())){
					if(re.getToken() != null && !re.getToken().equals(entity.getCoverPath())){
						entity.setCoverPath(re.getToken());
						entity.setFileId(re.getToken());
						String name = re.getToken();
						name = name.indexOf("/") == -1 ? name : name.substring(name.lastIndexOf("/") + 1);
						entity.setFileName(name);
					}
					store.update(entity);
				}else{
					//文件已存在,直接视为上传完成
					this.uploadedBytes = entity.getFileSize();
					reportProgress();
					throw new Exception(re.getErrorCode());
					
				}
				if(!running){
					return;
				}
				
				// Body is the 20-byte digests of blocks with no token that are not skipped, packed
				// back to back.
				ByteArrayEntity bae = new ByteArrayEntity(packMissingHashes()); 
				returnData = HttpAgent.getInstance().postEntityWithToken(
						httpClient, 
						"https://cloud.example/api/queryblocks", 
						token, 
						bae);
				BlockInfo heldBlocks[] = parseBlocks(returnData);
				
				// HashKey wraps digests because raw byte arrays compare by identity as map keys; a
				// held block is reused only when its size also matches.
				HashMap<HashKey, BlockInfo> lookup = new HashMap<HashKey, BlockInfo>();
				if(heldBlocks.length > 0) {
					for (BlockInfo block : heldBlocks) {
						lookup.put(new HashKey(block.digest), block);
					}
					for (BlockInfo block : blocks) {
						BlockInfo held = lookup.get(new HashKey(block.digest));
						if (held != null && block.size == held.size) {
							block.token = held.token;
						}
					}
				}
				//查找不在文件服务器中的文件
				BlockInfo[] blockArray = findMissingBlocks();
				if(blockArray.length > 0) {
					try {
						complete = false;
						randomFile = new RandomAccessFile(file, "r");
						for (int i = 0; running && i < blockArray.length; ++i) {
							// ProgressFileStream reads the shared RandomAccessFile at its current
							// position, so this seek is what picks the block's bytes.
							randomFile.seek(blockArray[i].offset);
							BlockInfo block = blockArray[i];
							//断点记录以及断服后再连就从这点开始读取
							currentStream = new ProgressFileStream(block, randomFile,
									new ProgressListener() {
										@Override
										public void onProgress(ProgressFileStream sender, long delta)
												throws IOException {
											// Each read's byte count is added; once running is
											// cleared the entity is saved as paused and the throw
											// aborts the request in progress, ending the block
											// loop.
											uploadedBytes += delta;
											reportProgress();
											if(!running){
												entity.setState(CloudConstants.STATE_PAUSED);
												store.update(entity);
												broadcastUiUpdate();
												throw new IOException("upload stop");
											}
										}
									});
							currentStream.setActive(running);
							HttpUriRequest request = buildBlockRequest(currentStream);
							HttpResponse response = httpClient.execute(request);
							if(response.getStatusLine().getStatusCode() == 200) {
								// A 200 response lists digest, token and size for the blocks the
								// server stored; tokens are copied to matching blocks from i
								// onward, so one response can cover later blocks too.
								BlockInfo[] processedBlocks = parseBlocks(
										EntityUtils.toByteArray(response.getEntity()));
								
								for(int x=0; x < processedBlocks.length; ++x) {
									for(int y=i; y < blockArray.length; ++y) {
										if(Arrays.equals(processedBlocks[x].digest, blockArray[y].digest) &&
												processedBlocks[x].size == blockArray[y].size) {
											blockArray[y].token = processedBlocks[x].token;
											break;
										}
									}
								}
							}
						}
					
					} catch (Exception e) {
						e.printStackTrace();
					}
					//断点上传标记
					uploadedBytes = 0;
					blockArray = findMissingBlocks();
				}
				// Every block is on the server now (or was already): the file is put together.
				if(blockArray.length == 0) {
					complete = false;
					// Sends the path, total length and every block's digest-token pair in file
					// order.
					HttpUriRequest request =
							buildBlocksRequest(
									entity.getCoverPath(),
									file.length(),
									packBlockTokens());
					HttpResponse response = httpClient.execute(request);
					if(response.getStatusLine().getStatusCode() == 200){
						complete = true;
						reportProgress();
					}
				}
				
			} catch (Exception e) {
				Logger.log(TAG, e.getMessage());
				// A stop seen by the progress listener uses this message and is not reported as a
				// failure.
				if(!"upload stop".equals(e.getMessage())){
					callback.onTaskFailed(entity);
				}
			}finally{
				// Always closes the client, file and stream, even after success.
				this.stop();
				
				// Completion is reported when stopped with paused set, or when assembly succeeded
				// and counted bytes equal the size; otherwise the entity stays saved as paused for
				// resuming.
				if(paused || (complete && uploadedBytes == entity.getFileSize())){
					callback.onTaskComplete(entity);
					entity.setProgress(100);
					broadcastEntity(entity);
					CloudUploader.this.tasks.remove(entity.getId());
					store.delete(entity);
				}else{
					entity.setState(CloudConstants.STATE_PAUSED);
					store.update(entity);
				}
				String path = entity.getCoverPath();
				int last = path.indexOf("/");
				if(last != -1){
					path = path.substring(0, path.lastIndexOf("/"));
				}
				// Frees this task's slot before the next pending id is scheduled.
				CloudUploader.this.tasks.remove(entity.getId());
				if(CloudUploader.this.active){
					CloudUploader.this.startNextPending();
				}
				
			}
			
		}

		/**
		 * Percent is truncated, e.g. 786432 of 1,300,000 bytes is 60.49, giving 60. It is
		 * broadcast when it rises, after more than a second, or at 100; with zero bytes nothing is
		 * reported.
		 */
		private void reportProgress(){
			if(uploadedBytes != 0){
				entity.setOpSize(uploadedBytes);
				double num = uploadedBytes * 1.0 / entity.getFileSize() * 1.0 * 100.00;
				int progress = (int)num;
				if(progress > entity.getProgress() || (System.currentTimeMillis() - lastProgressTime) > 1000 || progress == 100){
					lastProgressTime = System.currentTimeMillis();
					entity.setProgress(progress);
					broadcastEntity(entity);
				}
			}
		}
		
		/**
		 * Each block adds its 20-byte digest then its 16-byte token, in file order, forming the
		 * assembly request body.
		 */
		byte[] packBlockTokens() {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for(BlockInfo block : blocks) {
				try {
					bytes.write(block.digest);
					bytes.write(block.token);
				} catch (IOException e) {
					// do nothing
				}
			}
			return bytes.toByteArray();
		}
		
		byte[] packMissingHashes() {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for(BlockInfo block : blocks) {
				if(block.token == null && block.skipped == false) {
					try {
						bytes.write(block.digest);
					} catch (IOException e) {
						// do nothing
					}
				}
			}
			return bytes.toByteArray();
		}
		
		/**
		 * Side effect: adds every confirmed block's size to uploadedBytes, so callers reset it
		 * first when recounting.
		 */
		BlockInfo[] findMissingBlocks() {
			ArrayList<BlockInfo> missingBlocks = new ArrayList<BlockInfo>();
			for(BlockInfo block : blocks) {
				if(block.token == null) {
					missingBlocks.add(block);
				} else {
					uploadedBytes += block.size;
				}
			}
			return missingBlocks.toArray(new BlockInfo[0]);
		}
		
		/**
		 * The path is URL-encoded as UTF-8 and the access token goes in a header.
		 */
		HttpUriRequest buildBlocksRequest(String path, long filesize, byte[] tokens) throws UnsupportedEncodingException {
			StringBuilder url = new StringBuilder("https://cloud.example/api/uploadwithblocks");
			url.append("?path=").append(URLEncoder.encode(path, "utf-8")).append("&size=").append(filesize);
			HttpPost post = new HttpPost(url.toString());
			post.setEntity(new ByteArrayEntity(tokens));
			post.setHeader("token", token);
			return post;
		}
		
		/**
		 * The body is the block's stream, declared at the block's size.
		 */
		HttpUriRequest buildBlockRequest(ProgressFileStream content) {
			HttpPost post = new HttpPost("https://cloud.example/api/blockuploads");
			post.setEntity(new StreamEntity(content, content.size));
			return post;
		}
		
		/**
		 * Parses 40-byte records: 20-byte digest, 16-byte token and a 4-byte big-endian size;
		 * trailing bytes too short for a record are ignored, so 85 bytes yield two blocks.
		 */
		BlockInfo[] parseBlocks(byte[] tokens) {
			ArrayList<BlockInfo> parsedBlocks = new ArrayList<BlockInfo>();
			for(int idx=0; (idx + 20 + 16 + 4) <= tokens.length; idx += 40) {
				BlockInfo block = new BlockInfo();
				
				block.digest = Arrays.copyOfRange(tokens, idx + 0, idx + 20);
				block.token = Arrays.copyOfRange(tokens, idx + 20, idx + 36);
				block.size = ByteBuffer.wrap(Arrays.copyOfRange(tokens, idx + 36, idx + 40)).getInt();
				
				parsedBlocks.add(block);
			}
			return parsedBlocks.toArray(new BlockInfo[0]);
		}
		
		/**
		 * Block count rounds up, each block's SHA-1 is stored, then the result is the Base64 SHA-1
		 * of the block digests joined in order. Returns null when stopped, when the blocks read
		 * differ from the expected count, or on any exception; an empty file gives zero blocks and
		 * the digest of no input.
		 */
		public  String computeFileHash(File file) {
			RandomAccessFile inputStream = null;
			String result = null;
			try {
				inputStream = new RandomAccessFile(file, "r");
				int block_count = (int)((file.length() + CHUNK_SIZE - 1) / CHUNK_SIZE);
				blocks = new BlockInfo[block_count];
				MessageDigest digester = MessageDigest.getInstance("SHA-1");
				byte[] buffer = new byte[CHUNK_SIZE];
				int read_size;
				int index = 0;

				while (running && (read_size = inputStream.read(buffer)) != -1) {
					digester.reset();
					digester.update(buffer, 0, read_size);
					blocks[index] = new BlockInfo();
					blocks[index].digest = digester.digest();
					blocks[index].offset = index * CHUNK_SIZE;
					blocks[index].size = read_size;
					blocks[index].index = index;
					++index;
				}

				if(!running || block_count != index) {
					return result;
				}
				
				digester.reset();
				for (int i = 0; running && i < block_count; ++i) {
					digester.update(blocks[i].digest);
				}
				if(!running || block_count != index) {
					return result;
				}
				
				byte[] digest = digester.digest();
				result = new String(Base64.encode(digest, 0));
				return result;
			} catch (Exception e) {
				return result;
			} finally {
				if (null != inputStream) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		
		
		/**
		 * Each resource is closed on its own with errors ignored, so one failure does not keep the
		 * others open.
		 */
		private synchronized void closeResources(){
			if (httpClient != null) {
				try{
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
				}catch(Exception e){
				}
			}
			//关闭资源状态
			if (randomFile != null){
				try{
					randomFile.close();
					randomFile = null;
				}catch(Exception e){
				}
			}
			if(currentStream != null){
				try {
					currentStream.close();
				} catch (Exception e) {
				}
			}
		}
		
		//停止任务
		public synchronized void stop() {
			running = false;
			if(currentStream != null){
				currentStream.setActive(running);
			}
			closeResources();
		}
	}
	
	/**
	 * token stays null until the server confirms the block; skipped is only checked by
	 * packMissingHashes.
	 */
	class BlockInfo {
		public long offset;
		public int size;
		public int index;
		public byte[] token=null;
		public byte[] digest=null;
		public boolean skipped = false;
	}
	
	/**
	 * Copies the array so later changes to the source do not alter the key's hash or equality.
	 */
	class HashKey {
		
		private final byte[] bytes;
		
		public HashKey(byte[] bytes) {
			this.bytes = Arrays.copyOf(bytes, bytes.length);
		}
	
		@Override
		public int hashCode() {
			return Arrays.hashCode(bytes);
		}

		@Override
		public boolean equals(Object another) {
			return ((another instanceof HashKey) &&
					Arrays.equals(this.bytes, ((HashKey)another).bytes));
		}
	}
	
	/**
	 * Throwing from onProgress aborts the read and with it the HTTP request.
	 */
	public interface  ProgressListener {
		void onProgress(ProgressFileStream sender, long delta) throws IOException;		
	}
	
	/**
	 * writeTo reads only from the ProgressFileStream, at most length bytes, stops when the stream
	 * is inactive, and closes the stream afterwards.
	 */
	class StreamEntity extends InputStreamEntity {
		private ProgressFileStream stream;
		private long length;
		
		public StreamEntity(ProgressFileStream inStream, long length) {
			super(inStream, length);
			stream = inStream;
			this.length = length;
		}
		
		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			InputStream instream = stream;
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int l;
				if (length < 0) {
					// consume until EOF
					while ((l = instream.read(buffer)) != -1) {
						outstream.write(buffer, 0, l);
					}
				} else {
					// consume no more than length
					long remaining = length;
					while (stream.active && remaining > 0) {
						l = instream.read(buffer, 0, (int)Math.min(BUFFER_SIZE, remaining));
						if (l == -1) {
							break;
						}
						outstream.write(buffer, 0, l);
						remaining -= l;
					}
				}
			} finally {
				instream.close();
			}
		}
	}
	
	/**
	 * Reads a block from the shared file at its current position and reports each read to the
	 * listener; the single-byte read always returns -1, so only array reads give data.
	 */
	class ProgressFileStream extends InputStream {
		BlockInfo block = null;
		RandomAccessFile file = null;
		long size = 0;
		long position = 0;
		int bytesRead;
		boolean active;
		ProgressListener listener = null;
		
		ProgressFileStream(BlockInfo block,RandomAccessFile file, ProgressListener listener) throws IOException {
			super();
			
			
			this.block = block;
			this.file = file;
			this.listener = listener;
			this.size = block.size;
		}
	
		void notifyProgress() throws IOException {
			if(listener != null) {
				listener.onProgress(this, this.bytesRead);
			}
		}
	
		@Override
		public int read() throws IOException {
			return -1;
		}
		
		@Override
	    public int read(byte[] b, int off, int len)
	        throws IndexOutOfBoundsException, IOException {
	        if ((off < 0) || (len < 0) || (off + len > b.length)) {
	            throw new IndexOutOfBoundsException();
	        }
	        this.bytesRead = 0;
	        // When inactive or when position has reached the block size this returns 0, not -1.
	        if(active && position < this.size) {
	        	this.bytesRead = file.read(b);
	        	position += this.bytesRead;
	        	notifyProgress();
	        }
	        return this.bytesRead;
		}
		
		public void setActive(boolean a){
			this.active = a;
		}
	}
}
