package com.dalredex.bean;

/**
 * 本地保存的登录帐号（用户名和密码），用于自动登录
 */
public class LoginUser extends User {
}
