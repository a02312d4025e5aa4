/*
 * Uploads local images to a server one at a time on a background thread and reports the addresses
 * the server returns through a Handler. Each uploadFile overload resets the per-batch counters and
 * then starts a worker thread. That thread calls beginUpload for each path in turn. beginUpload
 * downsizes the image to a JPEG, sends it in a hand-built multipart POST, and posts one success or
 * error message. The Handler collects the returned addresses and calls the UploadCallback when the
 * expected number of successes has arrived, or once on each error. Set the callback and url before
 * calling uploadFile. doUploadTest is a separate path that sends a file through a Volley
 * MultipartRequest and only logs the outcome.
 */
package com.example.iland.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.iland.function.main.IlandApplication;
import com.umeng.socialize.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FileUploadUtils {

    /**
     * Takes its host from the iland.host.upload system property, falling back to a fixed host, and
     * appends a fixed query string; url() replaces the whole value.
     */
    private String postUrl = System.getProperty("iland.host.upload", "http://upload.example") + "/index.php?g=Wap&m=App&a=app_upload_pic&token=article&login_token_value=LOGIN_TOKEN_PLACEHOLDER";


    private static final int HANDLER_UPLOAD_SUCCESS = 101;//图片上传成功的消息what
    private static final int HANDLER_UPLOAD_ERROR = 102;//图片上传失败的消息what
    private int mImgCount;//这次需要上传的图片数量
    private int mImgIndex;//图片的角标，上传完一张 +1
    private List<String> mResultList = new ArrayList<>();//所有上传成功的图片（网络）地址
    private UploadCallback mUploadCallback;//外部调用者传进来的回调


    /**
     * set the callback listener
     */
    public void setUpLoadCallback(UploadCallback upLoadCallback) {
        this.mUploadCallback = upLoadCallback;

    }

    /**
     * you can set upload url use this method
     */
    public void url(String url) {
        this.postUrl = url;
    }

    /**
     * if you want to upload a list of file or only one file use these(uploadFile) method
     */
    public void uploadFile(final List<String> pathList) {
        // mImgCount is the number of success messages the Handler must see before it calls
        // uploadSuccess; for example, three paths give a count of 3, so the callback fires on the
        // third success.
        mImgCount = pathList.size();
        mImgIndex = 0;
        // A fresh list is used instead of clearing the old one, so a list already handed to a
        // previous callback is left untouched.
        mResultList = new ArrayList<>();
        // All paths go through one thread in sequence, and each beginUpload blocks on the network
        // before the next starts, so success messages reach the Handler in path order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String indexPath : pathList) {
                    beginUpload(indexPath);
                }
            }
        }).start();
    }

    /**
     * if you want to upload a list of file, and specify the UploadCallback you can use it
     */
    public void uploadFile(final List<String> pathList, UploadCallback upLoadCallback) {

        // The callback is stored before the upload starts so the Handler can find it when the
        // first message arrives.
        this.mUploadCallback = upLoadCallback;
        uploadFile(pathList);
    }

    /**
     * if you have only one file to upload, and you do not want to set callback listener, you can use this
     */
    public void uploadFile(String path) {
        // A single path becomes a one-element batch, so the batch count is 1.
        List<String> pathList = new ArrayList<>();
        pathList.add(path);
        uploadFile(pathList);
    }

    /**
     * if you have only one file to upload, and you want to set callback listener, you can use this
     */
    public void uploadFile(String path, UploadCallback upLoadCallback) {
        this.mUploadCallback = upLoadCallback;
        uploadFile(path);
    }

    /**
     * 压缩并上传一张图片
     *
     * @param path 本地图片路径
     */
    private void beginUpload(String path) {
        Log.e("FileUploadUtils中正在上传的图片", path);

        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        // The multipart file name is built from CommonUtil.getMD5 of the base name and always ends
        // in .jpg, because the body is always JPEG data.
        String fileName = CommonUtil.getMD5(getFileName(path)) + ".jpg";


        URL url = null;

        try {
            url = new URL(postUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            con.setDoOutput(true); //允许输出写入
            con.setDoInput(true); //允许读入
            con.setUseCaches(false); //不使用缓冲
            con.setRequestMethod("POST"); //使用 POST 请求方式
            con.setRequestProperty("Connection", "Keep-Alive"); //维持长连接
            con.setRequestProperty("Charset", "UTF-8");
            // The boundary declared here must match the boundary lines written into the body
            // below, or the server cannot split the parts.
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // This policy applies only to the current worker thread, and penaltyLog means
            // violations are logged rather than thrown.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy
                    .Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build();
            StrictMode.setThreadPolicy(policy);

            // The body is written in this order: the opening boundary "--*****", the part header,
            // a blank line, the JPEG bytes, a CRLF, and the closing boundary "--*****--".
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; " +
                    "name=\"fileToUpload\";filename=\"" +
                    fileName + "\"" + end);
            ds.writeBytes(end);

            //执行更大比例的压缩
            Bitmap targetBitmap = ImageUtil.compressBySize(path, 160, 160);

            // The bitmap is encoded at JPEG quality 100 into memory, and its bytes are copied into
            // the input stream before the bitmap is recycled, so the stream no longer depends on
            // it.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            InputStream fStream = new ByteArrayInputStream(baos.toByteArray());
            ImageUtil.recycleBitmap(targetBitmap);

            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            // The image bytes are copied to the connection in chunks of up to 8192 bytes.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            fStream.close();
            ds.close();

            // Reading the response is where the request completes; an I/O failure here falls into
            // the catch block and becomes an error message.
            InputStream is = con.getInputStream();

            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            is.close();
            con.disconnect();
            Log.e("FileUploadUtils上传完一张图片时返回的原始结果", b.toString().trim());
            // The response must parse as a JSON object; if parsing fails, an exception is thrown
            // and reported as an upload error.
            org.json.JSONObject dataJson = new org.json.JSONObject(b.toString().trim());
            // A status other than "0" posts an error, and the url check below is made separately
            // from this status check.
            if (dataJson.has("status") && !"0".equals(dataJson.getString("status"))) {
                mHandler.sendEmptyMessage(HANDLER_UPLOAD_ERROR);
            }
            if (dataJson.has("url")) {
                final Message msg = new Message();
                msg.what = HANDLER_UPLOAD_SUCCESS;
                // The reported address is the same host as the upload plus "/" plus the returned
                // path; for example, "img/a.jpg" becomes "<host>/img/a.jpg".
                msg.obj = System.getProperty("iland.host.upload", "http://upload.example") + "/" + dataJson.getString("url");
                Log.e("FileUploadUtils上传完一张图片时拿到的地址", "http://upload.example/" + dataJson.getString("url"));
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any failure for one image, including network, compression or JSON errors, posts
            // exactly one error message and adds no address.
            mHandler.sendEmptyMessage(HANDLER_UPLOAD_ERROR);
        }
    }


    private int i = 1;

    public void doUploadTest(String strPath) {

        RequestQueue mSingleQueue;
        // A new request queue is built on the application context each time this method is called.
        mSingleQueue = Volley.newRequestQueue(IlandApplication.getContext());

        String url = postUrl + "/fileToUpload/";
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "19");
        params.put("type", "shop");

        File file = new File(strPath);
        File sameFile = new File(strPath);

        // If the path does not exist, no request is made and nothing is logged.
        if (file.exists()) {

            final List<File> files = new ArrayList<File>();
            files.add(file);
            files.add(sameFile);

            // Sends the file under the form field "f_file[]" and only logs the response or the
            // error message; this path never touches the batch counters or the UploadCallback.
            MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.e("UploadTest", "success,response = " + response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("UploadTest", "error,response = " + error.getMessage());
                }
            }, "f_file[]", file, null);

            mSingleQueue.add(request);
        }


    }


    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so that
     * thread must have a Looper. All counter and list updates and all callbacks run on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_UPLOAD_SUCCESS:
                    mImgIndex++;
                    mResultList.add((String) msg.obj);
                    // The callback fires only when the success count equals the batch size; for
                    // example, with a count of 2, the first success adds one address and the
                    // second success delivers both.
                    if (mImgIndex == mImgCount && mUploadCallback != null) {
                        mUploadCallback.uploadSuccess(mResultList);
                    }
                    break;
                // An error does not advance mImgIndex, so a batch with any failed image never
                // reaches uploadSuccess, and uploadError fires once for each failure.
                case HANDLER_UPLOAD_ERROR:
                    if (mUploadCallback != null) {
                        mUploadCallback.uploadError();
                    }
                    break;
            }

            super.handleMessage(msg);
        }

    };

    /**
     * 返回文件名称
     *
     * @param file
     * @return
     */
    public String getFileName(String file) {
        // Keeps the text after the last "/": "/sdcard/DCIM/a.jpg" gives "a.jpg", and a path with
        // no slash is returned whole because lastIndexOf returns -1, so the start index is 0.
        String fileName = file.substring(file.lastIndexOf("/") + 1, file.length());
        return fileName;
    }

    /**
     * 上传的回调函数
     *
     */
    public interface UploadCallback {

        /**
         * Receives the batch's addresses in the order their success messages arrived.
         */
        void uploadSuccess(List<String> imgUrlList);

        void uploadError();
    }
}
