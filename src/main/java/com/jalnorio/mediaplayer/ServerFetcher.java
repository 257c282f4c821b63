/*
 * Base thread for server work: fetches small JSON documents over HTTP and resolves a pool of
 * stream servers. fetchJson gives up with null on HTTP errors, bad JSON, oversized or slow bodies,
 * or when the player is paused or the fetch is cancelled. resolveServers uses the player's static
 * pool if there is one. Otherwise it asks lookup servers once per second, moving to the next after
 * each failure. cancel sets a flag and interrupts the thread, which ends a pending sleep.
 * Subclasses supply run().
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerFetcher extends Thread
{
	PlayerCore player;
	boolean cancelled=false;
	ServerPool serverPool;
	/**
	 * Both timeouts are in milliseconds, as HttpURLConnection expects.
	 */
	public static final int CONNECT_TIMEOUT=1000;
	public static final int READ_TIMEOUT=1000;
	public static String normalizePath(String path)
	{
		// Removes empty, "." and ".." segments. Example: "/a/./b/../c" becomes "a/c"; a ".." with
		// nothing left to drop makes pop throw NoSuchElementException.
		String[] elements=path.split("/");
		LinkedList<String> lst=new LinkedList<String>();
		for(String e:elements)
		{
			if(e.isEmpty())
				continue;
			else if(e.equals("."))
				continue;
			else if (e.equals(".."))
				lst.pop();
			else
				lst.push(e);
		}
		// A path of only slashes or dots gives "".
		if(lst.size()==0)
			return "";
		String[] parts=lst.toArray(new String[]{});
		// push adds at the front, so the array is in reverse order and is joined from its end back
		// to the start.
		String result=parts[parts.length-1];
		for(int i=parts.length-2;i>=0;i--)
		{
			result+="/"+parts[i];
		}
		return result;
	}
	JSONObject fetchJson(String urlStr)
	{
		// Pause and cancel are checked before connecting and again after each blocking step, so
		// the fetch stops soon after either.
		if(player.isPaused()||cancelled)
			return null;
		HttpURLConnection connection=null;
		InputStream stream=null;
		try
		{
			URL url=new URL(urlStr);
			connection=(HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if(connection.getResponseCode()==200)
			{
				if(player.isPaused()||cancelled)
					return null;
				stream=connection.getInputStream();
				if(player.isPaused()||cancelled)
					return null;
				ByteArrayOutputStream body=new ByteArrayOutputStream();
				byte[] buf=new byte[1024];
				long startTime=System.currentTimeMillis();
				while(true)
				{
					int len=stream.read(buf);
					if(len==-1)
						break;
					body.write(buf, 0, len);
					if(player.isPaused()||cancelled)
						return null;
					// Bodies over 1 MiB, or taking over 2000 ms in total, give null. These checks
					// run between reads only, so one blocked read is bounded by READ_TIMEOUT.
					if(body.size()>1*1024*1024)
						return null;
					if(System.currentTimeMillis()-startTime>2000)
					{
						Log.d("JalnorioMediaPlayer", "LoadTimeout:"+urlStr);
						return null;
					}
				}
			    return new JSONObject(body.toString());
			}
			else
				return null;
		}
		catch (IOException ex)
		{
			Log.d("JalnorioMediaPlayer", "IOException:"+urlStr);
			return null;
		}
		catch (JSONException ex)
		{
			Log.d("JalnorioMediaPlayer", Log.getStackTraceString(ex));
			return null;
		}
		finally
		{
			if(stream!=null)
				try
				{
					stream.close();
				}
				catch(IOException ex){}
			if(connection!=null)
				connection.disconnect();
		}
		
	}
	void resolveServers(String path)throws InterruptedException
	{
		// Repeats until a pool is set, or until the player pauses or the fetch is cancelled.
		while (serverPool==null)
		{
			if(player.staticServerPool!=null) //使用了静态服务器列表
			{
				serverPool=player.staticServerPool;
				break;
			}
			JSONObject json=fetchJson(player.getLookupPool().buildUrl(ServerFetcher.normalizePath(path)));
			if (player.isPaused()||cancelled)
				break;
			if(json==null)
			{
				//一个服务器该多试几次才换？
				player.getLookupPool().nextServer();
			}
			else
			{
				try
				{
					JSONArray names=json.getJSONArray("servers");
					String[] servers=new String[names.length()];
					for(int i=0;i<names.length();i++)
					{
						servers[i]="http://stream."+names.getString(i)+"/";
					}
					serverPool=new ServerPool(player, servers);
					return;
				}
				catch (JSONException ex) 
				{
					// A reply without a usable "servers" array is logged and tried again after the
					// sleep.
					Log.d("JalnorioMediaPlayer", Log.getStackTraceString(ex));
				}
			}
			if(player.isPaused()||cancelled)
				break;
			// Interrupted by cancel, sleep throws InterruptedException out to the caller.
			Thread.sleep(1000);
		}
	}
	public void cancel()
	{
		cancelled=true;
		interrupt();
	}
	@Override
	public void finalize()
	{
		cancel(); //如果对象回收了，取消任务
		try
		{
			super.finalize();
		}
		catch (Throwable t)
		{
		}
	}
}
