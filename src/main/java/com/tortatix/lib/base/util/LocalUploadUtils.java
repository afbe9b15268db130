/*
 * Uploads a local file to the mail server and reports the outcome in an UploadResult. uploadFile
 * picks a path by size. Files up to SMALL_FILE_LIMIT get a prepare call and one direct-data
 * request as a compose attachment, with a net-folder fallback on overflow. Larger files are
 * prepared in the net folder with a CRC and then sent in PART_SIZE chunks, starting at the offset
 * the server reports. For each chunk, getBlock reads it from disk, uploadMultipart sends it, and
 * uploadDevidedFile loops over them and then fetches file info. Every network call uses Retrofit's
 * synchronous execute, so it blocks the calling thread.
 */
package com.tortatix.lib.base.util;

import android.text.TextUtils;
import android.util.Log;

import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.ApiService;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.model.filecenter.CountingRequestBody;
import com.tortatix.lib.base.model.filecenter.DirectDataNFResult;
import com.tortatix.lib.base.model.filecenter.DirectDataResult;
import com.tortatix.lib.base.model.filecenter.FileCenterModel;
import com.tortatix.lib.base.model.filecenter.NetFolderResult;
import com.tortatix.lib.base.model.filecenter.PrepareNetfolderResult;
import com.tortatix.lib.base.model.filecenter.PrepareResult;
import com.tortatix.lib.base.model.filecenter.UploadResult;
import com.tortatix.lib.base.model.mail.AttachmentUploadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class LocalUploadUtils {
    /**
     * 200 MiB, that is 209,715,200 bytes; a file of exactly this length still takes the small-file
     * path because the test below is <=.
     */
    public static final long SMALL_FILE_LIMIT = 200 * 1024 * 1024L;
    /**
     * 2 MiB (2,097,152 bytes) per chunk on the large-file path, and also the buffer size getBlock
     * allocates for each read.
     */
    public static final long PART_SIZE = 2 * 1024 * 1024L;

    /**
     * Dispatches on file.length() alone. fileName and contentType are passed through unchanged,
     * and composeId is used only by the small-file path, because the large path always uses the
     * fixed net-folder compose id.
     */
    public static UploadResult uploadFile(String composeId, File file, String fileName, String contentType) throws IOException {
        if(file.length() <= SMALL_FILE_LIMIT){
            return uploadSmallFile(composeId,file,fileName,contentType);
        }
       return uploadLargeFile(composeId,file,fileName,contentType);
    }

    /**
     * On success, code is "S_OK" plus either id (compose attachment) or fileId (net-folder file).
     * An overflow on the second prepare sets "FA_OVERFLOW" with a reason. Any other unsuccessful
     * or non-OK response returns the result as constructed rather than throwing.
     */
    private static UploadResult uploadSmallFile(String composeId, File file, String fileName, String contentType) throws IOException {
        UploadResult uploadResult = new UploadResult();
        ApiService apiService = ApiClient.INSTANCE.getApiService();
        Map<String, Object> map = new HashMap<>();
        // attachmentId -1 asks prepare for a new attachment; the id it returns is required by the
        // direct-data call that follows.
        map.put("attachmentId", -1);
        map.put("composeId", composeId);
        map.put("contentType", contentType);
        map.put("inlined", false);
        map.put("size", file.length());
        map.put("fileName", fileName);

        AttachmentUploadInfo attachmentUploadInfo = new AttachmentUploadInfo();

        // One stream and one counting body are built up front and shared by both upload branches
        // below; the stream is closed just before returning.
        FileInputStream inputStream = new FileInputStream(file);
        RequestBody requestBody = RequestBodyUtil.create(MediaType.parse("application/octet-stream"), inputStream);
        // The progress listener only logs bytes written against the total; it has no effect on the
        // result.
        CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, file, (bytesWritten, totalSize) -> {
            Log.w("upload", "===>" + bytesWritten+ "===>" + totalSize);
        });
        // Synchronous prepare, which must succeed before any file bytes are sent.
        Call<PrepareResult> prepareCall = apiService.prepareCall(RequestBodyUtil.getBody(map));
        Response<PrepareResult> prepareResponse = prepareCall.execute();
        if (prepareResponse.isSuccessful()) {
            PrepareResult prepareResult = prepareResponse.body();
            if (prepareResult.isOk()) {
                // The file name is URL-encoded as UTF-8 so non-ASCII names survive in the
                // multipart header; a space, for example, becomes "+".
                MultipartBody.Part body = MultipartBody.Part.createFormData("files", URLEncoder.encode(fileName, "UTF-8"), countingRequestBody);
                Map<String, Object> uploadMap = new HashMap<>();
                uploadMap.put("attachmentId", prepareResult.var.attachmentId);
                // Offset 0 because the whole file goes in this single request.
                uploadMap.put("offset", 0);
                uploadMap.put("composeId", composeId);
                uploadMap.put("inlined", false);

                Call<DirectDataResult> directDataCall = apiService.directDataCall(body, uploadMap);
                Response<DirectDataResult> directDataResponse = directDataCall.execute();
                if(directDataResponse.isSuccessful()){
                    DirectDataResult directDataResult = directDataResponse.body();
                    if(directDataResult.isOk()){
                       uploadResult.code ="S_OK";
                       uploadResult.id = directDataResult.var.attachmentId;
                    }
                }
            } else if(prepareResult.isOverFlow()){
                // attachment quota exceeded: upload to the net folder instead
                Map<String, Object> param = new HashMap<>();
                param.put("attachmentId", -1);
                // Same prepare fields as the first attempt, except that composeId is replaced by
                // the fixed net-folder compose id also used by the large-file path.
                param.put("composeId", "c:nf:9");
                param.put("contentType", contentType);
                param.put("inlined", false);
                param.put("size", file.length());
                param.put("fileName", fileName);

                prepareCall = apiService.prepareCall(RequestBodyUtil.getBody(param));
                prepareResponse = prepareCall.execute();
                if(prepareResponse.isSuccessful()) {

                    PrepareResult prepareResult2 = prepareResponse.body();
                    if (prepareResult2.isOk()) {
                        MultipartBody.Part body = MultipartBody.Part.createFormData("files", URLEncoder.encode(fileName, "UTF-8"), countingRequestBody);
                        Map<String, Object> uploadMap = new HashMap<>();
                        uploadMap.put("attachmentId", prepareResult2.var.attachmentId);
                        uploadMap.put("offset", 0);
                        uploadMap.put("composeId", "c:nf:9");
                        uploadMap.put("inlined", false);

                        Call<DirectDataResult> directDataCall = apiService.directDataCall(body, uploadMap);
                        Response<DirectDataResult> directDataResponse = directDataCall.execute();
                        if (directDataResponse.isSuccessful()) {
                            DirectDataResult directDataResult = directDataResponse.body();
                            if (directDataResult.isOk()) {
                                // The uploaded attachment is then moved into the net folder, and
                                // the result carries the fileId from the move response rather than
                                // an attachment id.
                                Map<String, Object> moverMap = new HashMap<>();
                                moverMap.put("attachmentId", directDataResult.var.attachmentId);
                                moverMap.put("composeId", "c:nf:9");
                                Call<NetFolderResult> moverCall = apiService.moveToNetFolderCall(RequestBodyUtil.getBody(moverMap));
                                Response<NetFolderResult> moveResponse = moverCall.execute();
                                if (moveResponse.isSuccessful()) {
                                    NetFolderResult moverResult = moveResponse.body();
                                    if (moverResult.isOk()) {
                                        uploadResult.code = "S_OK";
                                        uploadResult.fileId = moverResult.var.fileId;
                                    }
                                }
                            }
                        }
                    } else if(prepareResult2.isOverFlow()) {
                        // Overflow again on the net-folder prepare: there is no further fallback,
                        // so the overflow reason is mapped to display text by StringUtil.
                        uploadResult.code = "FA_OVERFLOW";
                        uploadResult.message = StringUtil.getOverFlowReason(prepareResult2.overflowReason);                    }
                }
            }
        }
        inputStream.close();
        return uploadResult;
    }

    /**
     * Always targets the net folder and ignores composeId. The CRC over the whole file is computed
     * before prepare, so the entire file is read once before any network call.
     */
    private static UploadResult uploadLargeFile(String composeId, File file, String fileName, String contentType) throws IOException {
        UploadResult uploadResult = new UploadResult();
        ApiService apiService = ApiClient.INSTANCE.getApiService();
        Map<String, Object> map = new HashMap<>();
        map.put("attachmentId", -1);
        map.put("composeId", "c:nf:9");
        map.put("contentType", contentType);
        map.put("crc", FileUtil.getFileCRC(file));
        map.put("fid", 9);
        map.put("size", file.length());
        map.put("fileName", fileName);

        Call<PrepareNetfolderResult> prepareCall = apiService.prepareNetfolder(RequestBodyUtil.getBody(map));
        Response<PrepareNetfolderResult> prepareResponse = prepareCall.execute();
        if (prepareResponse.isSuccessful()) {
            PrepareNetfolderResult prepareResult = prepareResponse.body();
            if (prepareResult.isOk()) {
               // The server reports the file as already stored, so no bytes are sent and mid
               // becomes the fileId.
               if(prepareResult.isUploaded()){
                   uploadResult.code = "S_OK";
                   uploadResult.fileId =  prepareResult.var.mid;
               }else {
                  // Otherwise actualSize is subtracted from the file length and used as the first
                  // chunk offset, so sending resumes after the bytes counted there.
                  uploadResult = uploadDevidedFile(file,fileName,prepareResult.var.mid,prepareResult.var.actualSize);
               }
            } else if (prepareResult.isOverFlow()) {
                uploadResult.code = "FA_OVERFLOW";
                uploadResult.message = StringUtil.getOverFlowReason(prepareResult.overflowReason);
            }
        }
        return uploadResult;
    }

    /**
     * Reads up to blockSize bytes from offset, opening and closing the file on every call. It
     * returns the full buffer, or a trimmed copy when fewer bytes were read: offset 200 MiB in a
     * 201 MiB file yields 1 MiB. It returns null at end of file or on an IOException.
     */
    private static byte[] getBlock(long offset, File file, int blockSize) {
        byte[] result = new byte[blockSize];
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(file, "r");
            accessFile.seek(offset);
            int readSize = accessFile.read(result);
            if (readSize == -1) {
                return null;
            } else if (readSize == blockSize) {
                return result;
            } else {
                byte[] temp = new byte[readSize];
                System.arraycopy(result, 0, temp, 0, readSize);
                return temp;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Sends the remaining chunks in order and stops at the first one the server confirms as
     * completing the file. Returns an empty result if the file no longer exists, and the result as
     * constructed if no chunk reports completion.
     */
    private static UploadResult uploadDevidedFile(File file, String fileName, String mid,long actualSize) throws IOException {
         UploadResult uploadResult = new UploadResult();
        ApiService apiService =  ApiClient.INSTANCE.getApiService();
        if(file.exists()){
            long remainSize = file.length() - actualSize;
            // Ceiling division. For example, a 201 MiB file with actualSize 4 MiB leaves 197 MiB,
            // which is 98 full chunks plus one partial. That gives a count of 99, with offsets 4,
            // 6, … 200 MiB.
            int count = (int)(remainSize / PART_SIZE) + (remainSize %PART_SIZE > 0 ? 1:0);
            for(int i = 0; i < count; i++){
                UploadResult tempResult = uploadMultipart(apiService, file, fileName, mid, file.length(), PART_SIZE * i+ actualSize);
                // Null from uploadMultipart means this chunk did not complete the file, so the
                // loop moves on; a non-null result is the final success.
                if(tempResult!=null){
                    uploadResult = tempResult;
                    break;
                }
            }
           // misc is filled from a file-info lookup on the new fileId; if the lookup fails or
           // returns no entries, the S_OK result is returned without it.
           if(uploadResult.code =="S_OK" && !TextUtils.isEmpty(uploadResult.fileId)){
               Map<String, Object> param = new HashMap<>();
               List<String> ids = new ArrayList<>();
               ids.add(uploadResult.fileId);
               param.put("ids",ids);
               Call fileInfosCall= apiService.getFileInfosCall(RequestBodyUtil.getBody(param));
               Response response = fileInfosCall.execute();
               if(response.isSuccessful()){
                   FileCenterModel fileCenterModel = (FileCenterModel)response.body();
                   if(fileCenterModel != null && fileCenterModel.var!=null && fileCenterModel.var.size()>0){
                       uploadResult.misc= ((FileCenterModel)response.body()).var.get(0).misc;
                   }
               }
           }
        }
       return uploadResult;
    }



    /**
     * Sends one chunk at offset, tagged with mid and the net-folder compose id. It returns a
     * success result only when the response is OK and either the server's actualSize equals
     * fileSize or isUploadSuccess holds; every other outcome returns null. A chunk that cannot be
     * read throws IOException, which ends the whole upload.
     */
    private static UploadResult uploadMultipart(ApiService apiService,File file, String fileName, String mid, long fileSize, long offset) throws IOException {
        byte[] blockData = getBlock(offset,file,(int)PART_SIZE);
        if (blockData == null) {
            throw new IOException("Unable to read file block at offset " + offset);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        RequestBody requestBody = RequestBody.create(MultipartBody.FORM, blockData);
        builder.addFormDataPart("file", URLEncoder.encode(fileName, "UTF-8"), requestBody);
        Map<String, Object> map = new HashMap<>();
        map.put("mid", mid);
        map.put("offset", offset);
        map.put("composeId", "c:nf:9");
        // The builder only produces a form-data part named "file"; that first part is passed on by
        // itself.
        Call<DirectDataNFResult> directDataCall = apiService.directDataNF(builder.build().part(0),map);
        Response<DirectDataNFResult> directDataResponse = directDataCall.execute();
        if(directDataResponse.isSuccessful()) {
            DirectDataNFResult directDataResult = directDataResponse.body();
            if(directDataResult.isOk() && directDataResult.var != null && (directDataResult.var.actualSize == fileSize || directDataResult.isUploadSuccess())){
                UploadResult uploadResult = new UploadResult();
                uploadResult.code ="S_OK";
                uploadResult.fileId = directDataResult.var.mid;
                return uploadResult;
            }
        }
        return null;
    }

}
