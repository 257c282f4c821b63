package com.zaldevo.imooc.logic.callback;

/**
 * 用户Service的默认实现
 */
public class UserServiceImpl extends UserService {

}
