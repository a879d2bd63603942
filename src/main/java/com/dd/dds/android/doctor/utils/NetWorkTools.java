package com.dd.dds.android.doctor.utils;

/**
 * 网络工具。ApiClient 和 ChatActivity 只声明了这个类型的字段，未调用任何成员。
 */
public class NetWorkTools {
}
