/*
 * Holds self-test statistics per question type; it is Serializable so MCTestModel can write it
 * into a Parcel as one object.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 自测的题型统计，键为 DANXUAN、PANDUAN、DUOXUAN
 */
public class MCTestInfo implements Serializable {

	public Map<String, MCTestStatisticInfo> statisticMap;
}
