/*
 * Builds a single configuration source by collecting several sources into a list and wrapping them
 * in a CompositeConfigSource. System properties and built-in defaults are always added first. Then
 * up to three property files are tried: a path from a system property, a path from an environment
 * variable, and a local file. A classpath file is tried between the environment-variable file and
 * the local file. One ConfigLogger is shared by all the loaders. A loader that returns null adds
 * nothing, so the list holds between two and six sources.
 */
package com.zy16163.cloudphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jetbrains.annotations.ApiStatus;

/**
 * 配置源工厂类
 * 职责：创建组合配置源
 */
@ApiStatus.Internal
public final class ConfigSourceFactory {

    /**
     * 创建默认配置源
     *
     * 按以下顺序加入：
     * - 系统属性配置源
     * - 默认配置源
     * - 系统属性 `sentry.properties.file` 指定的文件
     * - 环境变量 `SENTRY_PROPERTIES_FILE` 指定的文件
     * - 类路径配置
     * - sentry.properties 文件
     *
     * @return 组合配置源
     */
    public static ConfigSource createDefaultSource() {
        final ConfigLogger logger = new ConfigLogger();
        List<ConfigSource> sources = new ArrayList<>();

        // List order is the only ordering passed to CompositeConfigSource, so moving these adds
        // changes which source it sees first.
        sources.add(new SystemPropertiesSource());
        sources.add(new DefaultConfigSource());

        // Each optional file is added only when its path is set and load returns non-null; a null
        // result skips that source instead of adding an empty one.
        String sysPropertyPath = System.getProperty("sentry.properties.file");
        if (sysPropertyPath != null) {
            PropertiesFileLoader loader = new PropertiesFileLoader(sysPropertyPath, logger);
            Properties p = loader.load();
            if (p != null) {
                sources.add(new PropertiesConfigSource(p));
            }
        }

        String propertiesFile = System.getenv("SENTRY_PROPERTIES_FILE");
        if (propertiesFile != null) {
            PropertiesFileLoader loader = new PropertiesFileLoader(propertiesFile, logger);
            Properties p = loader.load();
            if (p != null) {
                sources.add(new PropertiesConfigSource(p));
            }
        }

        ClasspathPropertiesLoader classpathLoader = new ClasspathPropertiesLoader(logger);
        Properties cp = classpathLoader.load();
        if (cp != null) {
            sources.add(new PropertiesConfigSource(cp));
        }

        // This fixed relative name is the last candidate, so it sits at the end of the list after
        // every other source.
        PropertiesFileLoader localFileLoader = new PropertiesFileLoader("sentry.properties", logger);
        Properties lf = localFileLoader.load();
        if (lf != null) {
            sources.add(new PropertiesConfigSource(lf));
        }

        return new CompositeConfigSource(sources);
    }
}
