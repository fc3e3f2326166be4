/*
 * Fabric entry point that logs, calls MenuListener.register, then starts a daemon thread which
 * waits three seconds, runs ShaderScanner.scan and logs either how many packs the returned list
 * holds or that none were found.
 */
package com.example.shadertranslator;

import java.io.File;
import java.util.List;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod 主类 - 负责初始化和注册事件监听器
 */
public class ModMain implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("shader_translator");

    @Override
    public void onInitialize() {
        LOGGER.info("[ShaderTranslator] 模组已加载，开始初始化");

        // 注册菜单事件监听器
        MenuListener.register();

        Thread translationThread = new Thread(() -> {
            try {
                Thread.sleep(3000);
                LOGGER.info("[ShaderTranslator] 开始自动翻译光影包");
                List<File> result = ShaderScanner.scan();

                // A null result and an empty list both take the not-found branch.
                if (result != null && !result.isEmpty()) {
                    LOGGER.info("[ShaderTranslator] 翻译任务完成，共处理 {} 个光影包，请在 shaderpacks 目录查看 *_zh_CN.zip 并切换到它", result.size());
                } else {
                    LOGGER.info("[ShaderTranslator] 未找到可翻译的光影包（shaderpacks 目录为空，或其中没有含 shaders/lang/en_US.lang 的 .zip）");
                }
            } catch (InterruptedException e) {
                LOGGER.error("[ShaderTranslator] 翻译线程被中断", e);
            }
        }, "ShaderTranslator-Scanner");
        // As a daemon, the thread does not keep the JVM running if the game exits before the scan
        // finishes.
        translationThread.setDaemon(true);
        translationThread.start();
    }
}
