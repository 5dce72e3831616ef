package org.evdevel.xzxy.util;

/**
 * 随机名字表; 这里的服务只创建它, 不读取名字
 */
public class Name {
}
