/*
 * Singleton bridge to the native library "sketcheffects", loaded once when the class initializes.
 * Before effects run, prepareAssests copies the bundled .bin data files from the APK assets into a
 * "sketchdata" folder under the app's files directory. initializeLib then passes that same folder
 * path to the native initialize. pencilsketch hands an int pixel array with its width, height,
 * effect type and parameter array to native code and gets an int array back.
 */
package com.lorrabex.photosketch.effects;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class EffectsNativeWrapper
{
    public static final String LOGTAG = "EffectsNativeWrapper";
    public static final int EFFECT_COUNT = 8;

    private static EffectsNativeWrapper m_Instance;

    static
    {
        // Load the native library
        System.loadLibrary("sketcheffects");
        m_Instance = null;
    }

    /**
     * Creates the single instance on the first call and returns that same object on later calls.
     */
    public static EffectsNativeWrapper getInstance()
    {
        if (m_Instance == null)
            m_Instance = new EffectsNativeWrapper();
        return m_Instance;
    }

    // Import the native function prototypes
    public native void initialize(String ResPath);
    public native void uninitialize();

    public native int[] pencilsketch(int EffectType, int[] RawImage, int width, int height, int[] paramArray);
    public void assetCopy(Context myContext, String SrcFilename, String DstFilename)
    {
        AssetManager mngr = myContext.getAssets();
        try
        {
            InputStream in = mngr.open(SrcFilename);
            BufferedInputStream bufferinstream = new BufferedInputStream(in, 1024);
            int len1 = 0;

            // This count serves both as the buffer's starting capacity and as the asset size
            // compared with the existing file below.
            int len2 = in.available();
            ByteArrayBuffer baf = new ByteArrayBuffer(len2);
            Log.v(LOGTAG, "asset file size = " + len2);

            // The data lives in the app's own folder, where no other app can replace it.
            File dirsketchdata = new File(myContext.getFilesDir(), "sketchdata/");
            // mkdir creates only this one level, which is enough because getFilesDir already
            // exists.
            if (!dirsketchdata.exists()) dirsketchdata.mkdir();

            File file = new File(myContext.getFilesDir(), "sketchdata/" + DstFilename);

            // copy only if the file is missing or its size differs from the asset
            if (!file.exists() || (((int)file.length() != len2)))
            {

                // Reads one byte per call from the buffered stream until read returns -1 at the
                // end of the asset.
                while ((len1 = bufferinstream.read()) != -1)
                {
                    baf.append((byte) len1); // we are using byte per byte copying
                }

                byte[] bitmapdata = baf.toByteArray();

                FileOutputStream fos;
                // Opening without append mode replaces any older copy of the file in full.
                fos = new FileOutputStream(file);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();
                Log.v(LOGTAG, "assetCopy successful");
            } else
                Log.v(LOGTAG, "file is identical so skip");
            // Closing the buffered wrapper also closes the underlying asset stream.
            bufferinstream.close();
        } catch (IOException e)
        {
            // The error is only printed and not rethrown, so prepareAssests goes on to the next
            // file.
            e.printStackTrace();
        }
    }

    /**
     * Copies 21 assets in turn: Sketch1, Sketch4_0 through Sketch4_9, Sketch9_0 through Sketch9_8,
     * and Sketch7. Each one is skipped when a copy of the same size already exists.
     */
    public void prepareAssests(Context myContext)
    {
        // Populate the data into the app's own folder for the SDK to use.
        assetCopy(myContext, "data/Sketch1.bin", "Sketch1.bin");
        assetCopy(myContext, "data/Sketch4_0.bin", "Sketch4_0.bin");
        assetCopy(myContext, "data/Sketch4_1.bin", "Sketch4_1.bin");
        assetCopy(myContext, "data/Sketch4_2.bin", "Sketch4_2.bin");
        assetCopy(myContext, "data/Sketch4_3.bin", "Sketch4_3.bin");
        assetCopy(myContext, "data/Sketch4_4.bin", "Sketch4_4.bin");
        assetCopy(myContext, "data/Sketch4_5.bin", "Sketch4_5.bin");
        assetCopy(myContext, "data/Sketch4_6.bin", "Sketch4_6.bin");
        assetCopy(myContext, "data/Sketch4_7.bin", "Sketch4_7.bin");
        assetCopy(myContext, "data/Sketch4_8.bin", "Sketch4_8.bin");
        assetCopy(myContext, "data/Sketch4_9.bin", "Sketch4_9.bin");

        assetCopy(myContext, "data/Sketch9_0.bin", "Sketch9_0.bin");
        assetCopy(myContext, "data/Sketch9_1.bin", "Sketch9_1.bin");
        assetCopy(myContext, "data/Sketch9_2.bin", "Sketch9_2.bin");
        assetCopy(myContext, "data/Sketch9_3.bin", "Sketch9_3.bin");
        assetCopy(myContext, "data/Sketch9_4.bin", "Sketch9_4.bin");
        assetCopy(myContext, "data/Sketch9_5.bin", "Sketch9_5.bin");
        assetCopy(myContext, "data/Sketch9_6.bin", "Sketch9_6.bin");
        assetCopy(myContext, "data/Sketch9_7.bin", "Sketch9_7.bin");
        assetCopy(myContext, "data/Sketch9_8.bin", "Sketch9_8.bin");

        assetCopy(myContext, "data/Sketch7.bin", "Sketch7.bin");
    }

    public void initializeLib(Context myContext)
    {
        // The trailing slash matches the "sketchdata/" folder that assetCopy writes into.
        initialize(myContext.getFilesDir()+"/sketchdata/");
    }


}
