/*
 * A thin pass-through to Lottie's fromZipStream. It returns a LottieTask that parses the archive
 * in the background and hands either the composition or the error to its listeners.
 */
package com.ixritec.vidbits.view;

import android.content.Context;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;

import java.util.zip.ZipInputStream;

/**
 * Loads a template archive (its data.json and the images it names) as a Lottie composition.
 */
public class ZipTemplateLoader {

    /**
     * The composition is cached under cacheKey; a null key loads it afresh every time.
     */
    public static LottieTask<LottieComposition> load(Context context, ZipInputStream zipInputStream, String cacheKey) {
        return LottieCompositionFactory.fromZipStream(context, zipInputStream, cacheKey);
    }
}
