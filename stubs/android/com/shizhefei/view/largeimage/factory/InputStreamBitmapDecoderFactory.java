// Stand-in for LargeImageView (com.shizhefei.view.largeimage.factory.InputStreamBitmapDecoderFactory):
// an image source read from a stream.
package com.shizhefei.view.largeimage.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamBitmapDecoderFactory {
    private final InputStream mInputStream;

    public InputStreamBitmapDecoderFactory(InputStream inputStream) {
        mInputStream = inputStream;
    }

    /** Decodes the image, halved as often as needed to keep each side within maxSide pixels. */
    public Bitmap decode(int maxSide) throws IOException {
        // LargeImageView decodes visible regions with BitmapRegionDecoder at full detail; this
        // stub reads the whole stream into memory and decodes one subsampled bitmap.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = mInputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            mInputStream.close();
        }
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
