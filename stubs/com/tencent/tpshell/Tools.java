/*
 * Stand-in for the shell's tools: writes a text file.
 */
package com.tencent.tpshell;

import java.io.FileWriter;

public class Tools {
    public static boolean 写入文件内容(String path, String content) {
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
