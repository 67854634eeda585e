// Stand-in for the app's Tencent COS upload helper: the storage server is not here, so the file is PUT to
// System.getProperty("ksher.host") + "/cos/" + <object key> and that URL is the uploaded file's URL.
package api.qcloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class COSHelper {

    public interface Callback {
        void onProgress(int progress);

        void onSuccess(String url);

        void onFail(String message);
    }

    private static final COSHelper instance = new COSHelper();

    private final OkHttpClient client = new OkHttpClient();
    private Map<String, ?> config;

    public static COSHelper getInstance() {
        return instance;
    }

    /**
     * config: "bucket" and "dir" (both optional) prefix the object key.
     */
    public void init(Context context, Map<String, ?> config) {
        this.config = config;
    }

    public void upload(String localPath, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (config == null) {
            main.post(() -> callback.onFail("COS is not initialized"));
            return;
        }
        File file = new File(localPath);
        StringBuilder key = new StringBuilder();
        for (Object part : new Object[]{config.get("bucket"), config.get("dir")}) {
            if (part != null && !TextUtils.isEmpty(part.toString())) {
                key.append(part.toString().replaceAll("^/+|/+$", "")).append('/');
            }
        }
        key.append(System.currentTimeMillis()).append('_').append(file.getName());
        String url = HttpUrl.get(System.getProperty("ksher.host", "https://test-api.example") + "/cos/" + key).toString();
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");

        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length();
                long sent = 0;
                int last = -1;
                byte[] buf = new byte[8192];
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        sink.write(buf, 0, n);
                        sent += n;
                        int percent = (int) (sent * 100 / Math.max(total, 1));
                        if (percent != last) {
                            last = percent;
                            main.post(() -> callback.onProgress(percent));
                        }
                    }
                }
            }
        };
        client.newCall(new Request.Builder().url(url).put(body).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onFail(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                response.close();
                main.post(() -> {
                    if (code >= 200 && code < 300) {
                        callback.onSuccess(url);
                    } else {
                        callback.onFail("HTTP " + code);
                    }
                });
            }
        });
    }
}
