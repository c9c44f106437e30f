package com.obravex.abac.test;

import java.io.File;
import java.nio.file.Files;

/**
 * The shipped example files. RTML configurations name their stores relative to their folder, so
 * a copy whose store names are absolute paths into examples/ is written for them.
 */
class Examples {

    /**
     * Falls back to the working directory when basedir is not set.
     */
    static final File DIR = new File(System.getProperty("basedir", "."), "examples");

    static String path(String folder, String name) {
        return new File(new File(DIR, folder), name).getPath();
    }

    static String withStores(String folder, String name) throws Exception {
        File dir = new File(DIR, folder).getAbsoluteFile();
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()));
        // The temp file name starts with the original name and is deleted when the JVM exits.
        File copy = File.createTempFile(name, ".txt");
        copy.deleteOnExit();
        // Every run of word characters and dots ending in ".xml" gets the absolute folder put in
        // front, e.g. store.xml becomes <dir>/store.xml.
        Files.write(copy.toPath(), text.replaceAll("([\\w.]+\\.xml)", dir.getPath() + "/$1").getBytes());
        return copy.getPath();
    }
}
