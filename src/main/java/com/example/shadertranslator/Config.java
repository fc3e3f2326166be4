/*
 * Reads optional settings once, when the class is first used, from a shader-translator.properties
 * resource on the classpath; each getter falls back to a built-in default when its key is absent.
 */
package com.example.shadertranslator;

import java.io.InputStream;
import java.util.Properties;

/**
 * 配置管理类
 */
public class Config {
    private static final Properties properties = new Properties();
    
    static {
        try (InputStream is = Config.class.getResourceAsStream("/shader-translator.properties")) {
            // A missing resource is not an error: the properties stay empty and each getter
            // returns its default.
            if (is != null) {
                properties.load(is);
            }
        } catch (Exception e) {
            System.err.println("[ShaderTranslator] 无法加载配置文件，使用默认设置");
        }
    }
    
    /**
     * 获取API端点URL
     */
    public static String getApiUrl() {
        return properties.getProperty("api.url", "https://translate.googleapis.com/translate_a/single");
    }
    
    /**
     * 获取API超时时间（毫秒）
     */
    public static int getApiTimeout() {
        // Parsed on every call; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException, while an absent key yields 5000.
        return Integer.parseInt(properties.getProperty("api.timeout", "5000"));
    }
    
    /**
     * 获取API重试次数
     */
    public static int getApiRetries() {
        return Integer.parseInt(properties.getProperty("api.retries", "3"));
    }
    
    /**
     * 获取扫描目录
     */
    public static String getScanDirectory() {
        return properties.getProperty("scan.directory", "shaderpacks");
    }
    
    /**
     * 获取是否启用扫描
     */
    public static boolean isScanEnabled() {
        // Boolean.parseBoolean treats anything other than a case-insensitive true as false, so a
        // misspelled value disables scanning.
        return Boolean.parseBoolean(properties.getProperty("scan.enabled", "true"));
    }
    
    /**
     * 获取输出目录
     */
    public static String getOutputDirectory() {
        return properties.getProperty("output.directory", "translated-shaders");
    }
    
    /**
     * 获取是否启用备份
     */
    public static boolean isOutputBackup() {
        return Boolean.parseBoolean(properties.getProperty("output.backup", "true"));
    }
}
