// Stand-in for the device's part in loading Fresco (the host is not rebuilt here). Robolectric
// leaves ApplicationInfo.nativeLibraryDir null, and Fresco's Android .so files can't load on this
// machine: this application gives SoLoader a real folder, runs the app's own BaseApplication, then
// sets Fresco up again with Java memory chunks and native code off.
package com.zb.kiddoodle.host;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.zb.kiddoodle.base.BaseApplication;

public class HostApplication extends BaseApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
