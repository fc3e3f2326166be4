/*
 * Fabric entry point that logs startup and hands the shader pack scan to a separate named thread,
 * which waits three seconds, runs ShaderScanner.scan and logs completion or any exception.
 */
package com.example;

import com.example.shadertranslator.ShaderScanner;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 光影翻译Mod主类
 */
public class ExampleMod implements ModInitializer {
	public static final String MOD_ID = "modid";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Shader Translator Mod 正在启动...");

		// 在独立线程中执行扫描，避免阻塞游戏启动
		new Thread(() -> {
			try {
				// 延迟 3 秒后再开始扫描
				Thread.sleep(3000);

				LOGGER.info("开始扫描shaderpacks目录中的光影包...");
				ShaderScanner.scan();
				LOGGER.info("扫描任务完成！");
			} catch (Exception e) {
				LOGGER.error("扫描过程中发生错误", e);
			}
		}, "ShaderTranslator-Scanner").start();

		// Logged as soon as the thread is started, before the scan has run.
		LOGGER.info("Shader Translator Mod 启动完成！");
	}
}
