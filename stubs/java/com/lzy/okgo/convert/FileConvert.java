// Stand-in for OkGo's FileConvert (OkGo is not served): writes the okhttp3 body into the given file.
package com.lzy.okgo.convert;

import java.io.File;

import okio.BufferedSink;
import okio.Okio;

public class FileConvert implements Converter<File> {

    private final String folder;
    private final String fileName;

    public FileConvert(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Exception {
        File dir = new File(folder);
        dir.mkdirs();
        // A null fileName is not taken from the response here, unlike OkGo's FileConvert.
        File file = new File(dir, fileName);
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(response.body().source());
        } finally {
            response.close();
        }
        return file;
    }
}
