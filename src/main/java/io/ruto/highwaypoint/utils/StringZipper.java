/*
 * Compresses a string into gzip bytes and restores a string from such bytes. Both directions use
 * the platform default charset, so text survives the round trip only when both sides share that
 * charset.
 */
package io.ruto.highwaypoint.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StringZipper {

    public static String TAG = StringZipper.class.getSimpleName();

    /**
     * Gzip the string's bytes in the platform default charset.
     */
    public static byte[] zipStringToBytes(String s) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        BufferedOutputStream bufferedOS = new BufferedOutputStream(gos);

        bufferedOS.write(s.getBytes());

        // Closing the buffered stream flushes it and closes the gzip stream, which writes the gzip
        // trailer; reading bos before this would give incomplete data.
        bufferedOS.close();
        bos.close();

        LogUtil.v(TAG,"zipStringToBytes.");

        return bos.toByteArray();
    }

    /**
     * Unzip from gzipped byte[].
     */
    public static String unzipStringFromBytes(byte[] zipBytes) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
        // The constructor reads the gzip header immediately, so bytes that are not gzip throw an
        // IOException here.
        GZIPInputStream gis = new GZIPInputStream(bis);
        BufferedInputStream bii = new BufferedInputStream(gis);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int byteRead;
        byte[] b = new byte[100];
        // read returns -1 at the end of the data and never 0 for a non-empty buffer, so the loop
        // stops exactly when the decompressed data is exhausted.
        while ((byteRead = bii.read(b)) > 0) {
            bos.write(b, 0, byteRead);
        }

        bii.close();
        gis.close();
        bis.close();
        bos.close();

        LogUtil.v(TAG,"unzipStringFromBytes.");

        // Decodes with the default charset, matching getBytes in zipStringToBytes.
        return bos.toString();
    }

}
