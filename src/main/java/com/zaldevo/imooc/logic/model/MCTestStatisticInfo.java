/*
 * Plain Serializable value, so it can travel inside MCTestInfo's map through a Parcel.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * 自测中一种题型的统计：题数和每题分数
 */
public class MCTestStatisticInfo implements Serializable {

	public int count;
	public int score;
}
