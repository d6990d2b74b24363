// Stand-in for the host platform's temporary file service: keeps the bytes and answers a download URL.
package kd.bos.fileservice;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileService {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    public static String saveAsUrl(String fileName, byte[] data) {
        String url = "tempfile/download.do?id=" + UUID.randomUUID() + "&name=" + fileName;
        FILES.put(url, data);
        return url;
    }

    public static byte[] get(String url) {
        return FILES.get(url);
    }
}
