/*
 * Declares a single query for the length of a video, returned as a long.
 */
package com.jalnorio.mediaplayer;

/**
 * A player whose length can be read, in ms.
 */
public interface VideoPlayer
{
	long getDuration();
}
