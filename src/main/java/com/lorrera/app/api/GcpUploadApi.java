package com.lorrera.app.api;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Resumable upload to one session uri (Google Cloud Storage protocol). Every call is a PUT to the
 * uri. A finished upload answers 200 or 201; an unfinished one answers 308, with a Range header
 * naming the bytes already held. The caller reads the codes and closes the responses.
 */
public class GcpUploadApi {

    private final OkHttpClient client;
    private final String uploadUri;

    GcpUploadApi(OkHttpClient client, String uploadUri) {
        this.client = client;
        this.uploadUri = uploadUri;
    }

    /**
     * Sends the whole file in one request.
     */
    public Response upload(long fileLength, RequestBody body) throws IOException {
        Request request = new Request.Builder()
                .url(uploadUri)
                .header("Content-Length", Long.toString(fileLength))
                .put(body)
                .build();
        return client.newCall(request).execute();
    }

    /**
     * Asks how much of the upload the server holds: an empty PUT whose Content-Range gives
     * neither a range nor a size.
     */
    public Response checkResumableUpload() throws IOException {
        Request request = new Request.Builder()
                .url(uploadUri)
                .header("Content-Range", "bytes */*")
                .put(RequestBody.create(null, new byte[0]))
                .build();
        return client.newCall(request).execute();
    }

    /**
     * Sends byteCount bytes, the file's bytes from to to (both inclusive) of total.
     */
    public Response uploadChunk(long byteCount, long from, long to, long total, RequestBody body)
            throws IOException {
        Request request = new Request.Builder()
                .url(uploadUri)
                .header("Content-Length", Long.toString(byteCount))
                .header("Content-Range", "bytes " + from + "-" + to + "/" + total)
                .put(body)
                .build();
        return client.newCall(request).execute();
    }
}
