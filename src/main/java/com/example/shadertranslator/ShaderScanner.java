/*
 * Scans a configured folder under the game directory for zip shader packs, and for each pack
 * holding shaders/lang/en_US.lang it translates the value side of every key=value line into
 * Chinese and writes a copy of the pack with a zh_CN.lang entry. scan lists the zips,
 * processShaderPack finds the language entry, processLanguageFile reads its lines, and
 * translateLines pulls out the values, runs them in batches on a shared thread pool and merges the
 * results back by position. writeTranslatedFile then builds the new zip beside the original and
 * copies the .lang to the output directory as a backup. Each value is translated by
 * translateLocally against a static dictionary: a case-insensitive whole-text match first, then
 * whole-word replacement of keys from longest to shortest. Failures while processing a pack are
 * logged and swallowed, so the next zip is still processed.
 */
package com.example.shadertranslator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;

public class ShaderScanner {

    /**
     * One pool shared by every scan and every pack. THREADS is a compile-time constant, so reading
     * it above its declaration still gives a pool of 8 threads.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(ShaderScanner.THREADS);

    /**
     * Used both to split the values into batches and to compute where each batch's results go
     * back, so changing it keeps the split and the merge in step.
     */
    private static final int BATCH_SIZE = 50;
    private static final int THREADS = 8;

    private static final boolean OFFLINE_MODE = true;

    /**
     * Only logs the given URL; no field stores it, so the translation path below does not change.
     */
    public static void setApi(String apiUrl) {
        ModMain.LOGGER.info("[ShaderTranslator] API URL已更新为: " + apiUrl);
    }

    /**
     * Returns every .zip found, whether or not its processing succeeded; the list is empty when
     * scanning is disabled or the folder is missing. Packs are processed one after another on the
     * calling thread.
     */
    public static List<File> scan() {
        if (!Config.isScanEnabled()) {
            ModMain.LOGGER.info("[ShaderTranslator] 扫描功能已禁用");
            return new ArrayList<>();
        }

        Path gameDir = FabricLoader.getInstance().getGameDir();
        // Path.resolve means an absolute configured directory replaces the game directory instead
        // of being nested under it.
        Path shaderpacksDir = gameDir.resolve(Config.getScanDirectory());
        File dir = shaderpacksDir.toFile();

        if (!dir.exists()) {
            ModMain.LOGGER.warn("[ShaderTranslator] 扫描目录不存在: " + dir.getAbsolutePath());
            return new ArrayList<>();
        }

        // 存储扫描到的ZIP文件列表
        List<File> processedFiles = new ArrayList<>();

        ModMain.LOGGER.info("[ShaderTranslator] 开始扫描目录: " + dir.getAbsolutePath());

        // listFiles returns null when the path is not a readable directory, and requireNonNull
        // then throws a NullPointerException out of scan. The array is taken once, so zips written
        // during this loop are not visited in the same scan.
        for (File f : Objects.requireNonNull(dir.listFiles())) {
            // The suffix check is case-sensitive, so "Pack.ZIP" is skipped. Output packs named
            // *_zh_CN.zip also match on a later scan, but they contain no en_US.lang and are
            // skipped with a warning.
            if (f.getName().endsWith(".zip")) {
                // 记录并处理每个ZIP文件
                processedFiles.add(f);
                processShaderPack(f);
            }
        }

        // 返回扫描到的ZIP文件列表
        return processedFiles;
    }

    /**
     * Keeps the ZipFile open while processLanguageFile runs, because the entry stream is read from
     * it; writeTranslatedFile opens the same file a second time for copying.
     */
    private static void processShaderPack(File zipFile) {
        ModMain.LOGGER.info("[ShaderTranslator] 开始处理光影包: " + zipFile.getName());

        ModMain.LOGGER.info("[ShaderTranslator] 文件路径: " + zipFile.getAbsolutePath());
        ModMain.LOGGER.info("[ShaderTranslator] 文件大小: " + zipFile.length() + " 字节");
        ModMain.LOGGER.info("[ShaderTranslator] 文件可读: " + zipFile.canRead());

        // 读取光影包文件并进行翻译

        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            boolean foundLangFile = false;

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();

                // The match is exact and case-sensitive, so a language file under another folder
                // or with other casing is not found and the pack is skipped.
                if (name.equals("shaders/lang/en_US.lang")) {
                    foundLangFile = true;
                    System.out.println("[ShaderTranslator] 找到语言文件: " + name);

                    // 读取并翻译语言文件
                    processLanguageFile(zip, entry, zipFile);
                    // Only the first matching entry is translated.
                    break; // 找到文件后就跳出循环
                }
            }

            if(!foundLangFile){
                ModMain.LOGGER.warn("[ShaderTranslator] 未找到 shaders/lang/en_US.lang 文件，跳过: " + zipFile.getName());
            }

        } catch (Exception e) {
            // Only the message is logged; an unreadable or corrupt zip ends here without an output
            // pack.
            ModMain.LOGGER.error("[ShaderTranslator] 处理ZIP文件时出错: " + e.getMessage());
        }
    }

    /**
     * Reads the whole entry as UTF-8 into memory. readLine drops line terminators, and the writer
     * re-adds one per line later, so the output uses the platform line separator.
     */
    private static void processLanguageFile(ZipFile zip, ZipEntry entry, File zipFile) {
        try (InputStream is = zip.getInputStream(entry);
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(is, StandardCharsets.UTF_8))) {

            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }

            // The line count includes comment and blank lines; only some of them are sent to
            // translation.
            ModMain.LOGGER.info("[ShaderTranslator] 读取到 " + lines.size() + " 行内容");

            // 进行实际的翻译处理
            List<String> translatedLines = translateLines(lines);

            // 保存翻译后的文件到新的ZIP包中
            writeTranslatedFile(zipFile, translatedLines);

        } catch (Exception e) {
            ModMain.LOGGER.error("[ShaderTranslator] 处理语言文件时出错: " + e.getMessage());
        }
    }

    /**
     * Returns a list the same size as the input in which only translated value lines change. A
     * line is a candidate when it is not blank, does not start with '#', contains '=', and its
     * trimmed value is non-empty and does not start with '#'. For example "option.SHADOW=Realtime
     * Shadows" yields value "Realtime Shadows"; "a=b=c" yields "b=c" because the split stops after
     * the first '='.
     */
    private static List<String> translateLines(List<String> lines) {
        ModMain.LOGGER.info("[ShaderTranslator] 开始翻译 " + lines.size() + " 行内容");

        // This list and textIndexes run in parallel: value k came from
        // lines.get(textIndexes.get(k)).
        List<String> textsToTranslate = new ArrayList<>();
        List<Integer> textIndexes = new ArrayList<>();

        // 收集所有需要翻译的文本和对应的行索引
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] parts = line.split("=", 2);
                if (parts.length == 2) {
                    String text = parts[1].trim();
                    if (!text.isEmpty() && !text.startsWith("#")) {
                        textsToTranslate.add(text);
                        textIndexes.add(i);
                    }
                }
            }
        }

        ModMain.LOGGER.info("[ShaderTranslator] 需要翻译的条目: " + textsToTranslate.size());

        // Nothing to translate still returns a copy, so the caller writes a zh_CN.lang identical
        // to the source.
        if (textsToTranslate.isEmpty()) {
            return new ArrayList<>(lines);
        }

        // 分批处理翻译
        List<List<String>> batches = new ArrayList<>();
        // Slices are subList views of textsToTranslate, which is never changed afterwards, so the
        // views stay valid. With 120 values the batches cover indexes 0-49, 50-99 and 100-119.
        for (int i = 0; i < textsToTranslate.size(); i += BATCH_SIZE) {
            int end = Math.min(i + BATCH_SIZE, textsToTranslate.size());
            batches.add(textsToTranslate.subList(i, end));
        }

        // Logs the batch count that the merge loop below relies on.
        ModMain.LOGGER.info("[ShaderTranslator] 分为 " + batches.size() + " 个批次，每批最多 " + BATCH_SIZE + " 条");

        // 创建最终的翻译结果列表
        List<String> translatedTexts = new ArrayList<>(Collections.nCopies(textsToTranslate.size(), null));

        // 使用Future处理并发翻译
        List<Future<List<String>>> futures = new ArrayList<>();

        // 提交所有批次到线程池
        for (int i = 0; i < batches.size(); i++) {
            // Copied into final locals because the lambda runs later on a pool thread.
            final int batchIndex = i;
            final List<String> batch = batches.get(i);

            // Any exception from translateBatch is turned into a copy of the untranslated batch,
            // so a failing batch still returns values of the right count and the lines keep their
            // English text.
            Future<List<String>> future = executor.submit(() -> {
                try {
                    ModMain.LOGGER.info("[ShaderTranslator] 开始翻译批次 " + (batchIndex + 1) + "/" + batches.size());
                    List<String> batchResult = translateBatch(batch);
                    ModMain.LOGGER.info("[ShaderTranslator] 完成批次 " + (batchIndex + 1) + "/" + batches.size());
                    return batchResult;
                } catch (Exception e) {
                    ModMain.LOGGER.error("[ShaderTranslator] 批次 " + (batchIndex + 1) + " 翻译失败: " + e.getMessage());
                    // 返回原文本作为降级方案
                    return new ArrayList<>(batch);
                }
            });

            futures.add(future);
        }

        // 按顺序获取翻译结果
        int completedBatches = 0;
        // Futures are read in submission order and get() blocks until each is done, so batches may
        // finish in any order but are merged in order.
        for (Future<List<String>> future : futures) {
            try {
                List<String> batchResult = future.get();

                // 将翻译结果放到正确的位置
                // For example, the third batch (index 2) starts at 2 * 50 = 100. This only holds
                // because every batch except the last has exactly BATCH_SIZE entries.
                int startIndex = completedBatches * BATCH_SIZE;

                // Results are written by position, which assumes each batch returns exactly as
                // many values as it was given.
                for (int i = 0; i < batchResult.size(); i++) {
                    int globalIndex = startIndex + i;
                    // Keeps a longer-than-expected batch result from writing past the value list.
                    if (globalIndex < translatedTexts.size()) {
                        translatedTexts.set(globalIndex, batchResult.get(i));
                    }
                }

                // Advanced here and in the catch below so each later batch still starts at its own
                // offset.
                completedBatches++;
                ModMain.LOGGER.info("[ShaderTranslator] 翻译进度: " + completedBatches + "/" + batches.size() + " 批次");

            } catch (Exception e) {
                // Reached when get() is interrupted or the task itself threw; this batch's slots
                // stay null and its lines keep the original text.
                ModMain.LOGGER.error("[ShaderTranslator] 获取翻译结果失败: " + e.getMessage());
                // 该批次结果保持为空，对应行保留原文
                completedBatches++;
            }
        }

        // 重建翻译后的行列表
        List<String> translatedLines = new ArrayList<>(lines);
        // Walks the values by index k and writes each result back to the line it came from.
        for (int i = 0; i < textIndexes.size(); i++) {
            int lineIndex = textIndexes.get(i);
            String originalLine = lines.get(lineIndex);
            String translatedText = translatedTexts.get(i);

            // A null entry comes only from a batch whose result could not be collected.
            if (translatedText != null) {
                // 重建行：键 + "=" + 翻译后的内容
                String[] parts = originalLine.split("=", 2);
                // The key is trimmed and no spaces are put around '=', so "option.X = Low" becomes
                // "option.X=低"; the value is rebuilt from the translation alone.
                if (parts.length == 2) {
                    String key = parts[0].trim();
                    translatedLines.set(lineIndex, key + "=" + translatedText);
                }
            }
        }

        ModMain.LOGGER.info("[ShaderTranslator] 翻译完成，共处理 " + textsToTranslate.size() + " 个条目");
        return translatedLines;
    }

    /**
     * Translates values one at a time in order, so the result has the same size and order as the
     * batch, which the merge in translateLines needs.
     */
    private static List<String> translateBatch(List<String> batch) {
        List<String> results = new ArrayList<>();

        for (String text : batch) {
            results.add(translateLocally(text));
        }

        return results;
    }

    /**
     * Sends one GET request to the public translate endpoint asking for English to Simplified
     * Chinese, with 5-second connect and read timeouts. A non-200 status throws; otherwise the
     * body lines are joined without separators and handed to the parser.
     */
    private static String googleTranslate(String text) throws Exception {
        String apiUrl = "https://translate.googleapis.com/translate_a/single";
        // URLEncoder produces form encoding, so a space in the text is sent as '+'.
        String params = "client=gtx&sl=en&tl=zh-CN&dt=t&q=" + URLEncoder.encode(text, "UTF-8");

        HttpURLConnection conn = null;
        try {
            URL url = new URL(apiUrl + "?" + params);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");

            // Reading the status code is what actually performs the request.
            int code = conn.getResponseCode();
            if (code != 200) {
                throw new Exception("HTTP " + code);
            }

            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }

            // The parser either returns non-empty text or throws, so this method never returns an
            // empty translation.
            return parseGoogleTranslateResponse(response.toString());

        } finally {
            // Runs on success and failure alike; an error from disconnect is ignored so it cannot
            // hide the original exception.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    // 忽略
                }
            }
        }
    }

    /**
     * Expects a JSON array whose first element is an array of segments, each an array whose first
     * item is translated text. Non-blank segment texts are joined with one space, so two segments
     * "你好" and "世界" give "你好 世界".
     */
    private static String parseGoogleTranslateResponse(String response) {
        try {
            // 使用 Gson 解析Google翻译返回的复杂JSON数组
            JsonElement jsonElement = JsonParser.parseString(response);

            if (jsonElement.isJsonArray()) {
                JsonArray mainArray = jsonElement.getAsJsonArray();
                // Google翻译返回的主结构：[[["译文", "原文", null, null, confidence],...]]
                if (mainArray.size() > 0 && mainArray.get(0).isJsonArray()) {
                    JsonArray translationsArray = mainArray.get(0).getAsJsonArray();

                    // 可能有多个翻译段落，我们需要合并它们
                    StringBuilder result = new StringBuilder();

                    for (JsonElement element : translationsArray) {
                        if (element.isJsonArray()) {
                            JsonArray translationArray = element.getAsJsonArray();
                            if (translationArray.size() > 0) {
                                // A null or non-primitive first item makes getAsString throw,
                                // which falls into the fallback below.
                                String translatedText = translationArray.get(0).getAsString();
                                // 确保不添加空字符串
                                if (!translatedText.trim().isEmpty()) {
                                    if (result.length() > 0) {
                                        result.append(" "); // 在段落间添加空格
                                    }
                                    result.append(translatedText);
                                }
                            }
                        }
                    }

                    String translation = result.toString().trim();
                    if (!translation.isEmpty()) {
                        return translation;
                    }
                }
            }

            // Thrown inside the try on purpose, so valid JSON with an unexpected shape also goes
            // through the fallback.
            throw new Exception("无法解析翻译响应");

        } catch (Exception e) {
            // The fallback splits the raw response on double quotes; odd indexes are then the text
            // between quote pairs. For [[["你好","Hello"]]] parts[1] is "你好", which has no ASCII
            // letters and is returned.
            ModMain.LOGGER.error("[ShaderTranslator] 解析Google翻译响应失败: " + e.getMessage());

            // 如果标准解析失败，尝试按引号拆分作为备选
            try {
                // 查找引号内的文本，通常是翻译结果
                if (response.contains("\"")) {
                    // 简单的提取：找到第一段不含字母的引号内文本
                    String[] parts = response.split("\"");
                    for (int i = 1; i < parts.length; i += 2) {
                        String text = parts[i].trim();
                        // Any quoted text containing an ASCII letter is treated as not a
                        // translation and passed over.
                        if (!text.isEmpty() && !text.matches(".*[a-zA-Z].*")) {
                            // 如果文本不包含字母，可能是翻译结果
                            return text;
                        }
                    }
                }
            } catch (Exception ex) {
                ModMain.LOGGER.error("[ShaderTranslator] 备选解析也失败: " + ex.getMessage());
            }

            // Reached when neither parsing succeeds; the original parse error is kept as the
            // cause.
            throw new RuntimeException("翻译响应解析失败", e);
        }
    }

    // ========================
    // 着色器翻译字典
    // 格式: {英文原文（或其子串）: 中文翻译}
    // 匹配方式: 精确全文匹配（忽略大小写） → 子串替换
    // 添加新条目请直接在下方 put() 行末尾补充
    // ========================
    private static final Map<String, String> DICTIONARY = buildDictionary();

    // Pre-sorted entries: longest key first to avoid partial-match conflicts
    private static final List<Map.Entry<String, String>> DICTIONARY_ORDERED;
    static {
        // Runs after DICTIONARY is built, because static initializers run in textual order.
        DICTIONARY_ORDERED = new ArrayList<>(DICTIONARY.entrySet());
        // Sorts by key length, longest first, so "Very Low" (8 characters) is tried before "Low"
        // (3). Keys of equal length keep the HashMap's order.
        DICTIONARY_ORDERED.sort((a, b) -> Integer.compare(b.getKey().length(), a.getKey().length()));
    }

    /**
     * Keys are English phrases and values their Chinese text. A repeated put with the same key,
     * such as "Skybox" or "Water", just replaces the earlier value.
     */
    private static Map<String, String> buildDictionary() {
        Map<String, String> t = new HashMap<>();

        // ---- 通用词汇 ----
        t.put("Minimum", "最低");
        t.put("Low", "低");
        t.put("Medium", "中");
        t.put("High", "高");
        t.put("Ultra", "极高");
        t.put("Very Low", "极低");
        t.put("Very High", "极高");
        t.put("Balanced", "平衡");
        t.put("Soft", "柔和");
        t.put("Sharp", "锐利");
        t.put("Very Soft", "极柔");
        t.put("Very Sharp", "极锐");
        t.put("Auto", "自动");
        t.put("Default", "默认");
        t.put("Extend", "延伸");
        t.put("Override", "覆盖");
        t.put("Modern", "现代");
        t.put("Classic", "经典");
        t.put("Gamma", "伽马");
        t.put("Linear", "线性");
        t.put("Round", "圆形");
        t.put("Square", "方形");
        t.put("Perlin", "柏林");
        t.put("Worley", "沃罗诺伊");
        t.put("Blocky", "方块状");
        t.put("Spherical", "球形");
        t.put("Cylindrical", "柱形");
        t.put("Manual", "手动");
        t.put("Manual+", "手动+");
        t.put("Off", "关闭");
        // "Off" and "OFF" both exist; since matching ignores case, whichever comes first in
        // iteration wins, and both give the same text.
        t.put("OFF", "关闭");
        t.put("On", "开启");
        t.put("Full", "完全");
        t.put("None", "无");
        t.put("Reduced", "减弱");
        t.put("Minimal", "最小");

        // ---- 分类标题 ----
        t.put("Lighting", "光照");
        t.put("More Shadow Config", "更多阴影设置");
        t.put("Ambient Occlusion Config", "环境光遮蔽设置");
        t.put("Colored Blocklight Config", "彩色方块光设置");
        t.put("Material", "材质");
        t.put("Specular & Reflections", "高光与反射");
        t.put("Normals & Parallax", "法线与视差");
        t.put("Emissive", "自发光");
        t.put("Environment", "环境");
        t.put("Clouds", "云");
        t.put("Fog", "雾");
        t.put("More Fog Density Config", "更多雾浓度设置");
        t.put("Height Fog Config", "高度雾设置");
        t.put("Far Vanilla Fog Config", "远处原版雾设置");
        t.put("Sky", "天空");
        t.put("Skybox", "天空盒");
        t.put("Water", "水");
        t.put("Animations", "动画");
        t.put("Light Shaft Config", "体积光设置");
        t.put("Camera", "镜头");
        t.put("Depth of Field Config", "景深设置");
        t.put("Color", "颜色");

        // ---- 选项名称 ----
        t.put("Lighting Color", "光照颜色");
        t.put("Minimum Light", "最小光照");
        t.put("Blocklight Color", "方块光颜色");
        t.put("Atmosphere Color", "大气颜色");
        t.put("Sky Color", "天空颜色");
        t.put("Fog Color", "雾颜色");
        t.put("Water Color", "水颜色");
        t.put("Weather Color", "天气颜色");
        t.put("Rain (Normal)", "雨（普通）");
        t.put("Snow (Cold Biomes)", "雪（寒冷群系）");
        t.put("Desert", "沙漠");
        t.put("Mesa", "恶地");
        t.put("Swamp", "沼泽");
        t.put("Mushroom Island", "蘑菇岛");
        t.put("Savanna", "热带草原");
        t.put("Jungle", "丛林");
        t.put("Aurora Color", "极光颜色");
        t.put("Low Section Color", "低段颜色");
        t.put("High Section Color", "高段颜色");
        t.put("Dimension Color", "维度颜色");
        t.put("Nether Color", "下界颜色");
        t.put("Nether Wastes", "下界荒地");
        t.put("Soul Sand Valley", "灵魂沙峡谷");
        t.put("Crimson Forest", "绯红森林");
        t.put("Warped Forest", "诡异森林");
        t.put("Basalt Deltas", "玄武岩三角洲");
        t.put("End Color", "末地颜色");
        t.put("Color Grading & Tonemap", "颜色分级与色调映射");
        t.put("More Exposure Config", "更多曝光设置");
        t.put("Color Grading Config", "颜色分级设置");
        t.put("Red Channel", "红色通道");
        t.put("Green Channel", "绿色通道");
        t.put("Blue Channel", "蓝色通道");
        t.put("Tint", "色调");
        t.put("Anti-aliasing", "抗锯齿");
        t.put("Extras", "附加功能");
        t.put("Realtime Shadows", "实时阴影");
        t.put("Shadowmap Quality", "阴影贴图质量");
        t.put("Shadow Distance", "阴影距离");
        t.put("Colored Shadow", "彩色阴影");
        t.put("Shadow Filtering", "阴影过滤");
        t.put("Ambient Occlusion", "环境光遮蔽");
        t.put("Multi-Colored Blocklight", "多色方块光");
        t.put("Desaturation", "去饱和");
        t.put("Desaturation Factor", "去饱和强度");
        t.put("Dynamic Handlight", "动态手持光照");
        t.put("Hand Only", "仅手部");
        t.put("Half Lambert", "半兰伯特");
        t.put("Entity Shadow", "实体阴影");
        t.put("Block Entity Shadow", "方块实体阴影");
        t.put("Vegetation Shadow", "植被阴影");
        t.put("Cloud Shadow", "云影");
        t.put("LOD Shadow", "LOD 阴影");
        t.put("Sun Path Rotation", "太阳路径旋转");
        t.put("Shadow Bias Mode", "阴影偏移模式");
        t.put("Light Direction", "光线方向");
        t.put("Surface Normal", "表面法线");
        t.put("Pixel Locked Shadows", "像素锁定阴影");
        t.put("Fake Shadow Falloff", "伪阴影衰减");
        t.put("AO Method", "环境光遮蔽方式");
        t.put("AO Strength", "环境光遮蔽强度");
        t.put("Vanilla AO Strength", "原版环境光遮蔽强度");
        t.put("Blocklight Fog", "方块光雾");
        t.put("Blocklight Fog Strength", "方块光雾强度");
        t.put("Distance", "距离");
        t.put("Half Height", "半高");
        t.put("Random Colors", "随机颜色");
        t.put("Screen Space MCBL", "屏幕空间方块光");
        t.put("Screen Space MCBL Mode", "屏幕空间方块光模式");
        t.put("Screen Space Anti Bleed", "屏幕空间防溢出");
        t.put("Advanced Materials", "高级材质");
        t.put("Material Format*", "材质格式*");
        t.put("SEUS/Old PBR", "SEUS/旧版 PBR");
        t.put("labPBR 1.3", "labPBR 1.3");
        t.put("Subsurface Scattering*", "次表面散射*");
        t.put("Basic Scattering", "基础散射");
        t.put("Entity Flash", "实体闪光");
        t.put("Refraction", "折射");
        t.put("Water Only", "仅水");
        t.put("Albedo Balancing", "反照率平衡");
        t.put("Alpha Blending", "透明混合");
        t.put("Reflections", "反射");
        t.put("Sky & Specular Only", "仅天空与高光");
        t.put("Translucent Reflections", "半透明反射");
        t.put("Reflection Mode", "反射模式");
        t.put("Less Duplicates", "较少重影");
        t.put("More Gap Filling", "更多填补");
        t.put("Previous Frame Reflection", "上一帧反射");
        t.put("Specular Highlight", "镜面高光");
        t.put("Opaque Only", "仅不透明");
        t.put("LOD Reflection", "LOD 反射");
        t.put("Fast", "快速");
        t.put("Fancy", "精美");
        t.put("Sky Reflection Falloff", "天空反射衰减");
        t.put("Reflect Skybox", "反射天空盒");
        t.put("Specular Reflection*", "镜面反射*");
        t.put("Rough Reflection*", "粗糙反射*");
        t.put("Rain Reflection*", "雨天反射*");
        t.put("Puddle Amount", "水洼数量");
        t.put("Rough Specular Highlight*", "粗糙镜面高光*");
        t.put("labPBR Albedo Metal*", "labPBR 反照率金属*");
        t.put("Parallax Occlusion Mapping*", "视差遮挡贴图*");
        t.put("Parallax Depth*", "视差深度*");
        t.put("Parallax Samples*", "视差采样数*");
        t.put("Parallax Distance*", "视差距离*");
        t.put("Portal Parallax", "传送门视差");
        t.put("Self Shadows*", "自阴影*");
        t.put("Self Shadows Angle*", "自阴影角度*");
        t.put("Self Shadows Samples*", "自阴影采样数*");
        t.put("Self Shadows Strength*", "自阴影强度*");
        t.put("Directional Lightmap*", "方向光照贴图*");
        t.put("Dir. Lightmap Strength*", "方向光照贴图强度*");
        t.put("Normal Dampening*", "法线衰减*");
        t.put("Up-facing Plants", "朝上植物");
        t.put("AdvMat Only*", "仅高级材质*");
        t.put("Hardcoded Emissive", "硬编码自发光");
        t.put("Legacy", "旧版");
        t.put("Enhance Ore Visibility", "增强矿石可见度");
        t.put("Emissive Intensity", "自发光强度");
        t.put("Emissive Curve", "自发光曲线");
        t.put("Light Shafts", "体积光");
        t.put("Per Biome Weather", "按群系天气");
        t.put("Weather Opacity", "天气不透明度");
        t.put("DH Overdraw", "DH 重叠");
        t.put("Skybox", "天空盒");
        t.put("Volumetric", "体积");
        t.put("Vanilla", "原版");
        t.put("Base Shape", "基础形状");
        t.put("Density", "浓度");
        t.put("Amount", "数量");
        t.put("Height", "高度");
        t.put("Volumetric Scale", "体积缩放");
        t.put("Stretch", "拉伸");
        t.put("Thickness", "厚度");
        t.put("Detail", "细节");
        t.put("Speed", "速度");
        t.put("Opacity", "不透明度");
        t.put("Brightness", "亮度");
        t.put("Reveal Sun & Moon", "显露日月");
        t.put("Overworld Fog Density", "主世界雾浓度");
        t.put("Nether Density", "下界浓度");
        t.put("End Density", "末地浓度");
        t.put("Height Fog", "高度雾");
        t.put("Far Vanilla Fog", "远处原版雾");
        t.put("Overworld Only", "仅主世界");
        t.put("Nether & End Only", "仅下界与末地");
        t.put("Interior Fog Fix", "室内雾修复");
        t.put("Night - Weather Density", "夜晚-天气浓度");
        t.put("Weather Density", "天气浓度");
        t.put("Cold Density", "寒冷浓度");
        t.put("Dry Density", "干燥浓度");
        t.put("Damp Density", "潮湿浓度");
        t.put("Indoor Density", "室内浓度");
        t.put("LOD Density", "LOD 浓度");
        t.put("Height Falloff", "高度衰减");
        t.put("Far Vanilla Fog Style", "远处原版雾风格");
        t.put("Vanilla Density", "原版浓度");
        t.put("Vanilla Cloud Fog", "原版云雾");
        t.put("Day Density", "白天浓度");
        t.put("Day Exposure", "白天曝光");
        t.put("Night Density", "夜晚浓度");
        t.put("Night Exposure", "夜晚曝光");
        t.put("Weather Exposure", "天气曝光");
        t.put("Near Horizon", "近地平线");
        t.put("Far Horizon", "远地平线");
        t.put("Sky Desaturation", "天空去饱和");
        t.put("Sky Ground", "天空地面");
        t.put("Reflections Only", "仅反射");
        t.put("Underground Sky Fix", "地下天空修复");
        t.put("Shader End Sky", "着色器末地天空");
        t.put("Deferred Sky", "延迟天空");
        t.put("Shader Sun & Moon", "着色器日月");
        t.put("Sun & Moon Ground", "日月地面");
        t.put("Stars", "星星");
        t.put("Aurora", "极光");
        t.put("Snow Biomes Only", "仅雪原群系");
        t.put("Skybox Intensity", "天空盒强度");
        t.put("Skybox Opacity", "天空盒不透明度");
        t.put("Sun Intensity", "太阳强度");
        t.put("Moon Intensity", "月亮强度");
        t.put("Sun & Moon Shape", "日月形状");
        t.put("Sun & Moon Size", "日月大小");
        t.put("Water Texture Mode", "水材质模式");
        t.put("Tinted Vanilla", "染色原版");
        t.put("Flat Vanilla", "平板原版");
        t.put("Water Alpha Mode", "水透明度模式");
        t.put("Normals", "法线");
        t.put("Resource Pack", "资源包");
        t.put("Parallax", "视差");
        t.put("Water Colored Shadows", "水彩色阴影");
        t.put("Water Caustics", "水焦散");
        t.put("Bumpiness", "凹凸度");
        t.put("Sharpness", "锐度");
        t.put("Water Fog", "水雾");
        t.put("Underwater Only", "仅水下");
        t.put("Water Fog Density", "水雾浓度");
        t.put("Caustics Strength", "焦散强度");
        t.put("Pixel Lock", "像素锁定");
        t.put("Animation Strength", "动画强度");
        t.put("Animation Speed", "动画速度");
        t.put("World Time Animation", "世界时间动画");
        t.put("Grass", "草");
        t.put("Crops", "作物");
        t.put("Plants", "植物");
        t.put("Tall Plants", "高草植物");
        t.put("Leaves", "树叶");
        t.put("Vines", "藤蔓");
        t.put("Water", "水");
        t.put("Lava", "熔岩");
        t.put("Fire", "火");
        t.put("Lantern", "灯笼");
        t.put("Depth of Field", "景深");
        t.put("Motion Blur", "动态模糊");
        t.put("Motion Blur Strength", "动态模糊强度");
        t.put("Bloom Radius", "辉光半径");
        t.put("Bloom Strength", "辉光强度");
        t.put("Bloom Contrast", "辉光对比度");
        t.put("Dirty Lens", "脏镜头");
        t.put("Lens Flare", "镜头光晕");
        t.put("Lens Flare Strength", "镜头光晕强度");
        t.put("Vignette", "暗角");
        t.put("Vignette Strength", "暗角强度");
        t.put("Chromatic Aberration", "色差");
        t.put("Very Weak", "极弱");
        t.put("Weak", "弱");
        t.put("Moderate", "中等");
        t.put("Strong", "强");
        t.put("Underwater Distortion", "水下畸变");
        t.put("DoF Focus Mode", "景深对焦模式");
        t.put("Auto Adjustable", "自动可调");
        t.put("DoF Strength", "景深强度");
        t.put("Auto Focus X", "自动对焦 X");
        t.put("Auto Focus Y", "自动对焦 Y");
        t.put("Auto Focus Speed", "自动对焦速度");
        t.put("Show Auto Focus Point", "显示自动对焦点");
        t.put("DoF Focus Distance", "景深对焦距离");
        t.put("Light (Morning)", "光照（早晨）");
        t.put("Ambient (Morning)", "环境（早晨）");
        t.put("Light (Day)", "光照（白天）");
        t.put("Ambient (Day)", "环境（白天）");
        t.put("Light (Evening)", "光照（傍晚）");
        t.put("Ambient (Evening)", "环境（傍晚）");
        t.put("Light (Night)", "光照（夜晚）");
        t.put("Ambient (Night)", "环境（夜晚）");
        t.put("Red", "红");
        t.put("Green", "绿");
        t.put("Blue", "蓝");
        t.put("Intensity", "强度");
        t.put("BSL v10.1.1", "BSL v10.1.1");
        t.put("by Alex Sample", "作者 Alex Sample");

        return t;
    }

    /**
     * Returns null or empty input unchanged. Otherwise it strips formatting codes, tries a
     * whole-text match, and if none fits replaces dictionary keys inside the text. Either way the
     * result no longer carries the stripped codes.
     */
    private static String translateLocally(String text) {
        if (text == null || text.isEmpty()) return text;

        // 去除Minecraft格式代码
        String clean = text.replaceAll("§.", "").trim();

        // 精确全文匹配
        for (Map.Entry<String, String> entry : DICTIONARY.entrySet()) {
            if (clean.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }

        // 子串替换：按关键词长度降序，避免部分匹配冲突
        String result = clean;
        for (Map.Entry<String, String> entry : DICTIONARY_ORDERED) {
            String key = entry.getKey();
            // 含字母的词汇使用单词边界匹配（忽略大小写），避免子串误匹配
            if (key.matches(".*[A-Za-z].*")) {
                // Pattern.quote makes characters such as '+', '*', '(' and '.' literal. For keys
                // ending in a non-word character, like "Manual+" or "Material Format*", the
                // trailing boundary holds only when a letter, digit or underscore follows, so at
                // the end of a value such keys are matched only by the whole-text step.
                String pattern = "(?i)\\b" + Pattern.quote(key) + "\\b";
                // The value is used as a regex replacement string, where '$' and '\' have special
                // meaning; none of the current values contain them.
                result = result.replaceAll(pattern, entry.getValue());
            } else {
                // 不含字母的键，用简单包含替换
                if (result.contains(key)) {
                    result = result.replace(key, entry.getValue());
                }
            }
        }

        return result;
    }

    /**
     * Writes the lines to a temporary file, builds <name>_zh_CN.zip beside the original from the
     * original's entries plus the new zh_CN.lang, then copies the temporary file to the configured
     * output directory. The temporary file is deleted in the finally block whether or not these
     * steps succeed.
     */
    private static void writeTranslatedFile(File zipFile, List<String> translatedLines) {
        Path tempFile = null;
        try {
            // 创建临时文件
            tempFile = Files.createTempFile("zh_CN", ".lang");

            // 写入翻译后的内容
            try (BufferedWriter writer = Files.newBufferedWriter(tempFile, StandardCharsets.UTF_8)) {
                for (String line : translatedLines) {
                    writer.write(line);
                    writer.newLine();
                }
            }

            // 生成新的ZIP文件路径 - 在原ZIP文件同目录下创建
            String originalName = zipFile.getName().replace(".zip", "");
            String newZipName = originalName + "_zh_CN.zip";
            // The parent is the scanned folder, since the file came from listing it. An existing
            // pack of the same name is overwritten, as newOutputStream truncates by default.
            Path newZipPath = zipFile.getParentFile().toPath().resolve(newZipName);

            // 创建新的ZIP文件
            try (ZipOutputStream zos = new ZipOutputStream(
                    Files.newOutputStream(newZipPath));
                 ZipFile originalZip = new ZipFile(zipFile)) {

                // 复制原ZIP中除了en_US.lang和zh_CN.lang外的所有文件
                Enumeration<? extends ZipEntry> entries = originalZip.entries();
                // Entries are copied in the original order with their data decompressed and
                // compressed again, since each is read through getInputStream.
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();

                    // 跳过原语言文件，以及将被翻译文件替换的zh_CN.lang
                    if (name.equals("shaders/lang/en_US.lang") || name.equals("shaders/lang/zh_CN.lang")) {
                        // Dropping en_US.lang means the output pack has only the Chinese file, and
                        // dropping any old zh_CN.lang avoids a duplicate entry name, which
                        // ZipOutputStream would reject.
                        continue;
                    }

                    // 复制其他文件
                    ZipEntry newEntry = new ZipEntry(name);
                    // The new entry is built from the name alone, so the original entry's time,
                    // comment and extra fields are not carried over.
                    zos.putNextEntry(newEntry);

                    try (InputStream is = originalZip.getInputStream(entry)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = is.read(buffer)) > 0) {
                            zos.write(buffer, 0, len);
                        }
                    }
                    zos.closeEntry();
                }

                // 添加新的翻译文件
                ZipEntry langEntry = new ZipEntry("shaders/lang/zh_CN.lang");
                // Added after all copied entries, so the translated file is always the last entry.
                zos.putNextEntry(langEntry);

                try (InputStream is = Files.newInputStream(tempFile)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }

            // From here on only the backup copy remains; a failure below still leaves the finished
            // zip in place.
            ModMain.LOGGER.info("[ShaderTranslator] 翻译后的光影包已创建: " + newZipPath.toAbsolutePath());

            // 同时也将翻译后的文件保存到配置的输出目录（备份）
            String outputDir = Config.getOutputDirectory();
            // Resolved against the game directory just like the scan folder.
            Path outputPath = FabricLoader.getInstance().getGameDir().resolve(outputDir);

            if (!Files.exists(outputPath)) {
                Files.createDirectories(outputPath);
            }

            // Named after the pack, so a later scan of the same pack overwrites it through
            // REPLACE_EXISTING.
            String fileName = originalName + "_zh_CN.lang";
            Path outputFile = outputPath.resolve(fileName);

            // 复制到输出目录作为备份
            Files.copy(tempFile, outputFile, StandardCopyOption.REPLACE_EXISTING);

            ModMain.LOGGER.info("[ShaderTranslator] 翻译文件备份已保存: " + outputFile.toAbsolutePath());

        } catch (Exception e) {
            // Any failure from creating the temporary file to the backup copy lands here, and only
            // the message is logged.
            ModMain.LOGGER.error("[ShaderTranslator] 保存翻译文件时出错: " + e.getMessage());
        } finally {
            // 清理临时文件
            if (tempFile != null) {
                try {
                    // Deletion errors are logged instead of thrown, so they cannot replace an
                    // earlier error.
                    Files.deleteIfExists(tempFile);
                } catch (Exception e) {
                    ModMain.LOGGER.error("[ShaderTranslator] 删除临时文件失败: " + e.getMessage());
                }
            }
        }
    }
}
