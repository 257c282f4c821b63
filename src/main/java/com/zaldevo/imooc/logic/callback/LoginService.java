package com.zaldevo.imooc.logic.callback;

/**
 * 登录Service，同UserService
 */
public class LoginService extends UserService {

}
