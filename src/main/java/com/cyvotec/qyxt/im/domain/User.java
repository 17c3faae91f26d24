package com.cyvotec.qyxt.im.domain;

// 联系人列表中的联系人
public class User {
}
