/*
 * Ordered list of servers with a cursor, used to build request URLs and to move on after failures.
 * Blacklisted servers are moved behind the others on construction. Moving on blacklists the server
 * being left, and a success can remove it again.
 */
package com.jalnorio.mediaplayer;

import java.util.Vector;

class ServerPool
{
	String[] servers;
	PlayerCore player;
	int currentIndex;
	ServerPool(PlayerCore player,String[] servers,int curindex)
	{
		currentIndex=0;
		this.player=player;
		this.currentIndex=curindex;
		this.servers=new String[servers.length
		                        ];
		// Blacklisted servers go to the end of the list
		Vector<String> disabled=new Vector<String>();
		int s=0;
		for(String server:servers)
		{
			if(!this.player.getBlackServerList().contains(server))
				this.servers[s++]=server;
			else
			{
				disabled.add(server);
			}
		}
		for(String dis:disabled)
		{
			this.servers[s++]=dis;
		}
	}
	ServerPool(PlayerCore player,String[] servers)
	{
		this(player, servers, 0);
	}
	public String buildUrl(String path)
	{
		return servers[currentIndex]+path;
	}
	public void nextServer()
	{
		// Blacklist the current server and move on to the next one
		player.getBlackServerList().add(servers[currentIndex]);
		// Wraps around: from the last server it returns to index 0.
		currentIndex= (currentIndex+1)%servers.length;
	}
	public void unblockCurrent()
	{
		player.getBlackServerList().remove(servers[currentIndex]);
	}
	public boolean isLastServer()
	{
		return currentIndex+1==servers.length;
	}
}
