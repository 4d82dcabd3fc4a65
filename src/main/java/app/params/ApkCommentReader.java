/*
 * Reads a text value embedded in an APK's ZIP structure and returns a sentinel string when it
 * cannot. readApkComment finds the end-of-central-directory record and follows its
 * central-directory offset back to a length-framed block just before the central directory. It
 * then scans that block's id-tagged entries for id 75777. isValidComment separates real values
 * from the three sentinels. Fields in the file are little-endian, so reads go through
 * readFileBytesReversed before ByteBuffer's big-endian getters are used.
 */
package app.params;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

public class ApkCommentReader {
    public static String readApkComment(String filePath) {
        String result = "unknown";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(filePath);
            // 如果有注释 就加上注释的长度，后面会读取
            String commentStr = zipFile.getComment();
            int commentLen = 0;
            if (commentStr != null && !commentStr.isEmpty()) {
                commentLen = commentStr.getBytes().length;
            }
            File file = new File(filePath);

            // The end record is 22 bytes plus the ZIP comment, so it starts at fileLength - 22 -
            // commentLen, and its first 4 bytes must equal 0x06054b50.
            int signCode = ByteBuffer.wrap(readFileBytesReversed(file, file.length() - 22 - commentLen, 4)).getInt();
            //签名error
            if (signCode != 0x06054b50) {
                return "CENTRAL_DIRECTORY_END_SIGN_ERROR";
            }
            // 中央目录结束记录的长度（含注释）
            int realCommentLen = commentLen + 22;
            // Bytes 16-19 of the end record hold the central directory offset. Subtracting 24
            // lands on an 8-byte length; for example, an offset of 1000 gives 976.
            long centralDirectorySize = ByteBuffer.wrap(readFileBytesReversed(file, file.length() - realCommentLen + 16L, 4)).getInt() - 24;
            long sigSize = ByteBuffer.wrap(readFileBytesReversed(file, centralDirectorySize, 8)).getLong();
            // With a length of 200 read at 976, positionNow = 976 - 200 + 16 = 792, where a second
            // copy of that length must match.
            long positionNow = centralDirectorySize - sigSize + 16;
            long idLong = ByteBuffer.wrap(readFileBytesReversed(file, positionNow, 8)).getLong();
            if (idLong != sigSize) {
                return  "unknown_sigSize_error";
            }
            positionNow += 8;

            // Examines at most five entries, each made of an 8-byte length, a 4-byte id and length
            // - 4 bytes of value; running past the block or missing five times returns "unknown".
            for (int i = 0; i < 5; i++) {
                long idSize = ByteBuffer.wrap(readFileBytesReversed(file, positionNow, 8)).getLong();
                positionNow += 8;
                int id = ByteBuffer.wrap(readFileBytesReversed(file, positionNow, 4)).getInt();
                if (id == 75777) {
                    //得到了注释
                    byte[] resultBytes = readFileBytes(file, positionNow + 4, (int) (idSize - 4));
                    return new String(resultBytes, StandardCharsets.UTF_8);

                }
                if (positionNow + idSize >= centralDirectorySize) {
                    return result;
                } else {
                    positionNow += idSize;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * True only for non-empty text that is none of the three sentinel results.
     */
    public static boolean isValidComment(String comment) {
        if (TextUtils.isEmpty(comment)) {
            return false;
        }

        return !TextUtils.equals("unknown", comment) &&
                !TextUtils.equals("CENTRAL_DIRECTORY_END_SIGN_ERROR", comment) &&
                !TextUtils.equals("unknown_sigSize_error", comment);
    }

    private static byte[] readFileBytes(File file, long position, int count) throws IOException {
        InputStream fileInputStream = new FileInputStream(file);
        fileInputStream.skip(position);
        byte[] bytes = new byte[count];
        fileInputStream.read(bytes, 0, count);
        fileInputStream.close();
        return bytes;
    }

    /**
     * Reversing turns the file's little-endian bytes into the big-endian order that ByteBuffer
     * reads by default.
     */
    private static byte[] readFileBytesReversed(File file, long position, int count) throws IOException {
        byte[] bytes = readFileBytes(file, position, count);
        reverseBytes(bytes);
        return bytes;
    }

    private static void reverseBytes(byte[] array) {
        int length = array.length;
        for (int i = 0; i < length / 2; i++) {
            byte temp = array[i];
            array[i] = array[length - 1 - i];
            array[length - 1 - i] = temp;
        }
    }
}
