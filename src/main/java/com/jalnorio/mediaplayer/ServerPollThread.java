/*
 * Thread that polls the stream servers until it delivers one JSON result to its listener, then
 * ends. While the player is paused it sleeps in one-second steps. A failed fetch moves to the next
 * server, or drops the pool for a new lookup after its last server. A success removes the current
 * server from the blacklist before delivery. If the listener throws, polling continues. Cancelling
 * clears the listener before interrupting.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import org.json.JSONObject;

class ServerPollThread extends ServerFetcher
{
	interface ResultListener
	{
		public void onResult(JSONObject result);
	}
	ResultListener listener;
	public ServerPollThread (PlayerCore player,ResultListener listener)
	{
		this.player=player;
		this.listener=listener;
	}
	
	@Override
	public void run()
	{
		while(!cancelled)
		{
			try
			{
				if(player.isPaused())
				{
					sleep(1000);
					continue;
				}
				if(serverPool==null)
				{
					resolveServers(player.getStreamPath());
					continue;
				}
				JSONObject result=fetchJson(serverPool.buildUrl(ServerFetcher.normalizePath(player.getStreamPath())));
				if (cancelled)
					break;
				if(result==null)
				{
					if(!player.isPaused())
					{
						// The pool is dropped only when a lookup pool exists to resolve a new one;
						// otherwise it wraps around.
						if(player.getLookupPool()!=null&&serverPool.isLastServer())
							serverPool=null;
						else
							serverPool.nextServer();
					}
					sleep(1000);
					continue;
				}
				else
				{
					serverPool.unblockCurrent();
					try
					{
						listener.onResult(result);
					}
					catch (Exception ex)
					{
						Log.d("JalnorioMediaPlayer", Log.getStackTraceString(ex));
						continue;
					}
					return;
				}
			}
			catch (InterruptedException ex)
			{
				Log.d("JalnorioMediaPlayer", Log.getStackTraceString(ex));
				// The loop condition then ends the thread if this came from cancel.
				continue;
			}
		}
	}
	@Override
	public void cancel()
	{
		listener=null;
		super.cancel();
	}
}
