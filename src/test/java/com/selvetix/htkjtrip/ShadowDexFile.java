/*
 * Replaces DexFile under Robolectric: the constructor opens nothing, close does nothing, and
 * entries lists the class names under the routes package from every class-path root, whether that
 * root is a jar or a directory.
 */
package com.selvetix.htkjtrip;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dalvik.system.DexFile;

/**
 * The device's dex file, which ARouter reads for its route tables: under Robolectric the app's classes are on the
 * class path, so the entries are the class names found there under ARouter's route package.
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        TreeSet<String> names = new TreeSet<>();
        // Each class-path root holding the package gives one URL; the TreeSet merges them, sorted
        // and without duplicates.
        Enumeration<URL> places = ShadowDexFile.class.getClassLoader().getResources(ROUTES);
        while (places.hasMoreElements()) {
            URL place = places.nextElement();
            if ("jar".equals(place.getProtocol())) {
                for (JarEntry entry : Collections.list(((JarURLConnection) place.openConnection()).getJarFile().entries())) {
                    if (entry.getName().startsWith(ROUTES + "/") && entry.getName().endsWith(".class")) {
                        // A jar path such as ROUTES/X.class becomes the dotted class name ending
                        // in X.
                        names.add(entry.getName().replace(".class", "").replace('/', '.'));
                    }
                }
            } else {
                // A directory root lists only the package's own files; listFiles returns null on
                // error, and that is read as empty.
                File[] files = new File(place.toURI()).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    names.add(ROUTES.replace('/', '.') + "." + file.getName().replace(".class", ""));
                }
            }
        }
        return Collections.enumeration(names);
    }

    @Implementation
    protected void close() {
    }
}
