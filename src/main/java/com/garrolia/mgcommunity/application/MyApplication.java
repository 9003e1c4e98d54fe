/*
 * Keeps the application Context in a static field for code that has no Context of its own. It also
 * sets up Fresco once per process, using buffer memory and the Java transcoder.
 */
package com.garrolia.mgcommunity.application;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * 应用入口：保存应用 Context，初始化 Fresco（MyImageView 是 SimpleDraweeView）
 */
public class MyApplication extends Application {

    /**
     * This is null until onCreate runs. It holds the application Context rather than an Activity,
     * so it outlives every screen.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // 用 Java 内存与 Java 转码，不依赖本地库
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build(), null, false);
    }

    public static Context getContext() {
        return context;
    }
}
