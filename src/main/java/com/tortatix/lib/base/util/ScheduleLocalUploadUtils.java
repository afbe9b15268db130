/*
 * Uploads a local file as a schedule attachment to a net folder and then turns it into a share
 * link, using blocking Retrofit calls on the calling thread. A size-limit check comes first and
 * gates a prepare call. The prepare reply either marks the file as already uploaded, which goes
 * straight to share-link creation, or gives a server file id and the size already stored, from
 * which the rest is sent in 2 MiB parts. Most paths end in an UploadResult with code S_OK,
 * FA_OVERFLOW or NETWORK_ERROR. IOExceptions from calls made before share-link creation propagate
 * to the caller.
 */
package com.tortatix.lib.base.util;

import android.text.TextUtils;

import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.ApiService;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.model.filecenter.DirectDataNFResult;
import com.tortatix.lib.base.model.filecenter.OrCreateShareLinkResult;
import com.tortatix.lib.base.model.filecenter.PrepareNetfolderResult;
import com.tortatix.lib.base.model.filecenter.PrepareResult;
import com.tortatix.lib.base.model.filecenter.UploadResult;
import com.tortatix.lib.base.model.user.Account;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class ScheduleLocalUploadUtils {

    public static final long SMALL_FILE_LIMIT = 200 * 1024 * 1024;//200M
    /**
     * Bytes per uploaded part, 2 MiB (2,097,152), and also the divisor used to count the parts.
     */
    public static final long PART_SIZE = 2 * 1024 * 1024;//2M

    /**
     * Public entry point that always runs the size check first; fid must parse as an int or
     * Integer.parseInt throws NumberFormatException.
     */
    public static UploadResult uploadFileForSchedule(Account account, String fid, String mid, File attachFile, String attachName, String attachContentId) throws IOException {
        UploadResult result = uploadLargeFile(account, fid, mid, attachFile, attachName,
                attachContentId);
        return result;
    }

    /**
     * Asks the server whether a file of this length fits the folder's size limit before any data
     * is sent; a refused or failed check becomes NETWORK_ERROR without sending any file data.
     */
    private static UploadResult uploadLargeFile(Account account, String fid, String mid, File attachFile, String attachName, String attachContentId) throws IOException {
        ApiService apiService = ApiClient.createApiService(account);
        UploadResult result = new UploadResult();

        Map<String, Object> params = new HashMap<>();
        params.put("fid", Integer.parseInt(fid));
        params.put("size", attachFile.length());
        Response<PrepareResult> resultResponse = apiService.prepareCheckUploadSizeLimitCall(RequestBodyUtil.getBody(params)).execute();
        if (resultResponse.isSuccessful()) {
            PrepareResult ret = resultResponse.body();
            if (ret.isOk()) {
                result = uploadFile(account, fid, mid, attachFile, attachName,
                        attachContentId);
            } else {
                result.code = "NETWORK_ERROR";
                result.message = "上传附件失败";
            }
        } else {
            result.code = "NETWORK_ERROR";
            result.message = "上传附件失败";
        }
        return result;
    }

    /**
     * When the result is neither OK nor overflow, or the HTTP call fails, the returned result is
     * NETWORK_ERROR.
     */
    private static UploadResult uploadFile(Account account, String fid, String mid, File attachFile, String attachName, String attachContentId) throws IOException {
        UploadResult result = new UploadResult();
        ApiService apiService = ApiClient.createApiService(account);

        Map<String, Object> params = new HashMap<>();
        // attachmentId is always -1 and composeId carries mid; the whole-file CRC, size and name
        // describe the complete local file, not a part.
        params.put("attachmentId", -1);
        params.put("composeId", mid);
        params.put("contentType", attachContentId);
        params.put("crc", FileUtil.getFileCRC(attachFile));
        params.put("fid", Integer.parseInt(fid));
        params.put("size", attachFile.length());
        params.put("fileName", attachName);

        Response<PrepareNetfolderResult> response = apiService.prepareNetfolder(RequestBodyUtil.getBody(params)).execute();
        if (response.isSuccessful()) {
            PrepareNetfolderResult ret = response.body();
            if (ret.isOk()) {
                // The server reports the file as already uploaded, so no data is sent and
                // ret.var.mid is used as the file id.
                if (ret.isUploaded()) {
                    result.code = "S_OK";
                    result.fileId = ret.var.mid;
                    // This replaces the result built just above, so only the share-link outcome is
                    // returned. That outcome is NETWORK_ERROR if the share-link call throws.
                    result = getOrCreateShareLink(account, ret.var.mid);
                } else {
                    // ret.var.actualSize is the byte count the server already holds, and sending
                    // resumes from that offset under the server's file id.
                    result = uploadDevidedFile(account, mid, attachFile, attachName, ret.var.mid, ret.var.actualSize);
                }
            } else {
                if (ret.isOverFlow()) {
                    result.code = "FA_OVERFLOW";
                    result.message = StringUtil.getOverFlowReason(ret.overflowReason);
                } else {
                    result.code = "NETWORK_ERROR";
                    result.message = "上传附件失败";
                }
            }
        } else {
            result.code = "NETWORK_ERROR";
            result.message = "上传附件失败";
        }
        return result;
    }

    /**
     * Reads up to blockSize bytes starting at offset, opening and closing the file on each call.
     * Returns null at end of file or on an IOException; a short read returns a copy trimmed to the
     * bytes read, so reading 2 MiB at offset 4 MiB of a 5 MiB file gives 1 MiB.
     */
    private static byte[] getBlock(long offset, File file, int blockSize) {
        RandomAccessFile raf = null;
        try {
            byte[] result = new byte[blockSize];
            raf = new RandomAccessFile(file, "r");
            raf.seek(offset);
            int readSize = raf.read(result);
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
            try {
                if (raf != null) raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static UploadResult uploadDevidedFile(Account account, String mid, File attachFile, String attachName, String actualFileId, long actualSize) throws IOException {
        UploadResult result = new UploadResult();
        ApiService apiService = ApiClient.createApiService(account);

        if (!attachFile.exists()) {
            return result;
        }
        // Continue from the size the server already holds
        long fileLen = attachFile.length();
        // Example: a 5 MiB file with actualSize 0 gives remainSize 5,242,880, which is 2 full
        // parts plus a remainder of 1,048,576, so unitCount is 3 with offsets 0, 2 MiB and 4 MiB.
        // With actualSize 2 MiB it is 2 parts. If remainSize is zero or negative, the count stays
        // 0 and no part is sent.
        long remainSize = fileLen - actualSize;
        int unitCount = (int) (remainSize / PART_SIZE);
        if (remainSize % PART_SIZE > 0)
            unitCount += 1;
        for (int i = 0; i < unitCount; i++) {
            long offset = i * PART_SIZE + actualSize;
            UploadResult uploadMultipartResult = uploadMultipart(account, apiService, mid, attachFile, attachName, actualFileId, fileLen, offset);
            // A part returns non-null only when the server reports the whole file received; a null
            // from a failed or incomplete part does not stop the loop, so the next part is still
            // sent.
            if (uploadMultipartResult != null) {
                result = uploadMultipartResult;
                break;
            }
        }

        // S_OK can only come from uploadMultipart's literal, and a share link is made only if the
        // server also returned a file id and confirmed the CRC. Every other outcome, including no
        // part reporting completion, is rewritten to NETWORK_ERROR.
        if (result.code == "S_OK") {
            if (!TextUtils.isEmpty(result.fileId) && result.crcOK) {
                return getOrCreateShareLink(account, result.fileId);
            }
        }
        result.code = "NETWORK_ERROR";
        result.message = "上传附件失败";
        return result;
    }

    private static UploadResult uploadMultipart(Account account, ApiService apiService, String mid, File attachFile, String attachName, String acctualFileId, long size, long offset) throws IOException {
        // Each part is at most PART_SIZE bytes, and the int cast stays in range because that is 2
        // MiB. A null block, from end of file or a read error, aborts the whole upload with an
        // IOException.
        byte[] thisBlock = getBlock(offset, attachFile, (int) PART_SIZE);
        if (thisBlock == null) {
            throw new IOException("Failed to read upload chunk");
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        RequestBody fileBody = RequestBody.create(MultipartBody.FORM, thisBlock);
        // The part's filename is the attachment name URL-encoded as UTF-8, and only this one part
        // of the built body is sent.
        builder.addFormDataPart("file", URLEncoder.encode(attachName, "UTF-8"), fileBody);

        Map<String, Object> params = new HashMap<>();
        // The server-side file id from the prepare step goes under mid, while composeId carries
        // the caller's mid; offset places this block within the file.
        params.put("mid", acctualFileId);
        params.put("offset", offset);
        params.put("composeId", mid);

        Response<DirectDataNFResult> response = apiService.directDataNF(builder.build().part(0), params).execute();

        if (response.isSuccessful()) {
            DirectDataNFResult ret = response.body();
            // Completion is judged by the server's stored size equalling the full local file
            // length, or by its upload-success flag; any other reply, including an HTTP failure,
            // yields null.
            if (ret.isOk() && (ret.var.actualSize == size || ret.isUploadSuccess())) {
                UploadResult result = new UploadResult();
                result.code = "S_OK";
                result.fileId = ret.var.mid;
                result.crcOK = ret.var.crcOK;
                return result;
            }
        }
        return null;
    }


    /**
     * Returns NETWORK_ERROR on any exception. If the reply is OK but var is null, the result is returned
     * with no code.
     */
    private static UploadResult getOrCreateShareLink(Account account, String mid) {
        try {
            UploadResult uploadResult = new UploadResult();
            Map<String, Object> params = new HashMap<>();
            params.put("mid", mid);

            ApiService apiService = ApiClient.createApiService(account);
            Response<OrCreateShareLinkResult> call = apiService.getOrCreateShareLink(RequestBodyUtil.getBody(params)).execute();
            if (call.isSuccessful()) {
                OrCreateShareLinkResult shareLinkResult = call.body();
                if (shareLinkResult.isOk()) {
                    if (shareLinkResult != null && shareLinkResult.var != null) {
                        uploadResult.code = "S_OK";
                        uploadResult.file_id = shareLinkResult.var.file_id;
                        uploadResult.net_disk_uid = shareLinkResult.var.net_disk_uid;
                        uploadResult.share_from_uid = shareLinkResult.var.share_from_uid;
                        uploadResult.file_type = shareLinkResult.var.file_type;
                        uploadResult.password = shareLinkResult.var.password;
                        uploadResult.share_link = shareLinkResult.var.share_link;
                        uploadResult.share_link_id = shareLinkResult.var.share_link_id;
                        // The url joins the account's API base with the share link, sharer uid and
                        // password as query values, inserted as they are without encoding.
                        uploadResult.url = EnvConfig.getAPIBaseURL(account) + "s/nf?share_link=" + shareLinkResult.var.share_link + "&uid="
                                + shareLinkResult.var.share_from_uid + "&password=" + shareLinkResult.var.password;
                    }
                } else {
                    uploadResult.code = "NETWORK_ERROR";
                    uploadResult.message = "上传附件失败";
                }
            } else {
                uploadResult.code = "NETWORK_ERROR";
                uploadResult.message = "上传附件失败";
            }
            return uploadResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        UploadResult errorResult = new UploadResult();
        errorResult.code = "NETWORK_ERROR";
        errorResult.message = "上传附件失败";
        return errorResult;
    }
}
