package com.gardazo.ksherpospay.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IOUtil {

    /**
     * The entries directly in dir; empty when dir is missing.
     */
    public static List<File> listSubFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles also gives null for a non-directory or an I/O error; the returned list can be
        // changed.
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }
}
