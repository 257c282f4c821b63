/*
 * Keeps a capped list of servers that recently failed and stores it in shared preferences, so it
 * outlasts the player. Entries are loaded from the comma-joined "black_server_list" string on
 * construction and written back after each change. The synchronized methods let several threads
 * share one list.
 */
package com.jalnorio.mediaplayer;

import android.content.SharedPreferences;

import java.util.LinkedList;

public class BlackServerList 
{
	static final int MAX_SIZE=8;
	static final String SEPARATOR=",";
	PlayerCore owner;
	LinkedList<String> servers;
	BlackServerList(PlayerCore owner)
	{
		this.owner=owner;
		servers=new LinkedList<String>();
		// An empty stored string splits to one empty element, which the check below skips, so the
		// list starts empty.
		String[] svs=owner.getPreferences().getString("black_server_list", "").split(SEPARATOR);
		for(String sv:svs)
		{
			if(!sv.isEmpty())
				servers.offer(sv);
		}
	}
	/**
	 * Works as a FIFO: adding a ninth distinct server drops the oldest one. Adding a server
	 * already present changes nothing and skips the save.
	 */
	synchronized void add(String server)
	{
		if(!contains(server))
		{
			servers.offer(server);
			if(servers.size()>MAX_SIZE)
				servers.poll();
			save();
		}
	}
	synchronized void remove(String server)
	{
		if(contains(server))
		{
			servers.remove(server);
			save();
		}
	}
	synchronized void save()
	{
		StringBuilder sb=new StringBuilder();
		boolean first=true;
		for(String sv:servers)
		{
			if(first)
				first=false;
			else
				sb.append(SEPARATOR);
			sb.append(sv);
		}
		SharedPreferences.Editor editor=owner.getPreferences().edit();
		editor.putString("black_server_list", sb.toString());
		editor.apply();
	}
	synchronized boolean contains(String server)
	{
		return servers.indexOf(server)>=0;
	}
}
