package com.calnelor.config;

/**
 * CachingConfig 的 @AutoConfigureBefore 所指的类; 本版本没有缓存初始化要做
 */
public class CacheInitConfig {
}
