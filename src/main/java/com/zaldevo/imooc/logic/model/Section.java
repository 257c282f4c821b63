package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * 课程小节
 */
public class Section implements Serializable {
}
