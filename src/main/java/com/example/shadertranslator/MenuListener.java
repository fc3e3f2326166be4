/*
 * Registration hook that currently only writes a log line through ModMain's logger.
 */
package com.example.shadertranslator;

/**
 * 菜单监听器
 */
public class MenuListener {
    
    /**
     * 注册监听器（目前仅记录日志）
     */
    public static void register() {
        ModMain.LOGGER.info("[ShaderTranslator] MenuListener registered");
    }
}
