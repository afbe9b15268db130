/*
 * Declares the client's HTTP endpoints as a Retrofit interface, where each abstract method
 * describes one request. The method annotation gives the verb and relative path, and the parameter
 * annotations say where each argument goes: body, query string, path segment, header or multipart
 * part. Two URL styles appear. The first is function-style paths such as
 * "api?func=mbox:listMessages" that take a caller-built RequestBody. The second is resource paths
 * under "api/x/" that usually declare a JSON Content-Type. Methods returning Call run only when
 * the caller invokes execute() or enqueue(), while Observable methods send a fresh request on each
 * subscription through an RxJava3 call adapter. Several endpoints are declared more than once,
 * differing only in return type or call style.
 */
package com.tortatix.lib.base.http;

import com.tortatix.lib.base.model.calendar.CalendarListResult;
import com.tortatix.lib.base.model.calendar.EventListResult;
import com.tortatix.lib.base.model.calendar.ScheduleDetailResult;
import com.tortatix.lib.base.model.common.AdvertisementResult;
import com.tortatix.lib.base.model.common.ReportActionResult;
import com.tortatix.lib.base.model.filecenter.CopyFileResult;
import com.tortatix.lib.base.model.filecenter.DeleteFileResult;
import com.tortatix.lib.base.model.filecenter.DirectDataNFResult;
import com.tortatix.lib.base.model.filecenter.DirectDataResult;
import com.tortatix.lib.base.model.filecenter.FileCenterModel;
import com.tortatix.lib.base.model.filecenter.FolderResult;
import com.tortatix.lib.base.model.filecenter.NetFolderResult;
import com.tortatix.lib.base.model.filecenter.OrCreateShareLinkResult;
import com.tortatix.lib.base.model.filecenter.PrepareNetfolderResult;
import com.tortatix.lib.base.model.filecenter.PrepareResult;
import com.tortatix.lib.base.model.filecenter.SearchFileResult;
import com.tortatix.lib.base.model.mail.ApprovalMailResult;
import com.tortatix.lib.base.model.mail.AskJoinTeamResult;
import com.tortatix.lib.base.model.mail.AttrsResult;
import com.tortatix.lib.base.model.mail.CheckTrsDownloadCodeResult;
import com.tortatix.lib.base.model.mail.CommonApprovalStatusResult;
import com.tortatix.lib.base.model.mail.ComposeReplyMessageResult;
import com.tortatix.lib.base.model.mail.ComposeResult;
import com.tortatix.lib.base.model.mail.CreateAccountResult;
import com.tortatix.lib.base.model.mail.CreateScheduleResult;
import com.tortatix.lib.base.model.mail.DiscoveryReadAllResult;
import com.tortatix.lib.base.model.mail.DiscoveryStatusResult;
import com.tortatix.lib.base.model.mail.EditMessageResult;
import com.tortatix.lib.base.model.mail.ForwardMessagesResult;
import com.tortatix.lib.base.model.mail.GetSignaturesResult;
import com.tortatix.lib.base.model.mail.LeaveApprovalStatusResult;
import com.tortatix.lib.base.model.mail.MailFolderResult;
import com.tortatix.lib.base.model.mail.MessageContentResult;
import com.tortatix.lib.base.model.mail.MessageDecryptResult;
import com.tortatix.lib.base.model.mail.MessageListResult;
import com.tortatix.lib.base.model.mail.MessageTagListResult;
import com.tortatix.lib.base.model.mail.POPAccountResult;
import com.tortatix.lib.base.model.mail.PopImapConfig;
import com.tortatix.lib.base.model.mail.RecallMailResult;
import com.tortatix.lib.base.model.mail.ReplyMessageResult;
import com.tortatix.lib.base.model.mail.RestoreDraftResult;
import com.tortatix.lib.base.model.mail.SaveDraftResult;
import com.tortatix.lib.base.model.mail.SearchMessageResult;
import com.tortatix.lib.base.model.mail.SendReceiptResult;
import com.tortatix.lib.base.model.mail.TaskFinishResult;
import com.tortatix.lib.base.model.mail.TaskMailDraftResult;
import com.tortatix.lib.base.model.mail.TaskStatusResult;
import com.tortatix.lib.base.model.mail.TeamMailDraftResult;
import com.tortatix.lib.base.model.mail.TeamMailTemplateResult;
import com.tortatix.lib.base.model.mail.TeamSignaturesResult;
import com.tortatix.lib.base.model.mail.TeamWorkMessageListResult;
import com.tortatix.lib.base.model.mail.UpdateMessageTagResult;
import com.tortatix.lib.base.model.mail.UploadMailContentResult;
import com.tortatix.lib.base.model.mail.note.CreateNoteResult;
import com.tortatix.lib.base.model.mail.note.NoteDetailVosResult;
import com.tortatix.lib.base.model.mail.note.NoteListResult;
import com.tortatix.lib.base.model.mail.note.NoteUpdateResult;
import com.tortatix.lib.base.model.resume.ResumeListResult;
import com.tortatix.lib.base.model.sns.FutureCreateResult;
import com.tortatix.lib.base.model.sns.FutureFeedbackResult;
import com.tortatix.lib.base.model.sns.FutureListResult;
import com.tortatix.lib.base.model.sns.FutureTipsResult;
import com.tortatix.lib.base.model.sns.MailShareResult;
import com.tortatix.lib.base.model.sns.StampListResult;
import com.tortatix.lib.base.model.sns.StampResult;
import com.tortatix.lib.base.model.team.CreateTeamResult;
import com.tortatix.lib.base.model.team.DictInfoResult;
import com.tortatix.lib.base.model.team.MailGroupInfoResult;
import com.tortatix.lib.base.model.team.TeamInfoResult;
import com.tortatix.lib.base.model.team.TeamV2Result;
import com.tortatix.lib.base.model.user.CheckEmailResult;
import com.tortatix.lib.base.model.user.CheckMobileForCaptchaLoginResult;
import com.tortatix.lib.base.model.user.CheckMobileResult;
import com.tortatix.lib.base.model.user.ChooseEmailLoginResult;
import com.tortatix.lib.base.model.user.ConfigResult;
import com.tortatix.lib.base.model.user.CreateContactResult;
import com.tortatix.lib.base.model.user.DeleteContactResult;
import com.tortatix.lib.base.model.user.FeedbackResult;
import com.tortatix.lib.base.model.user.FileUploadResult;
import com.tortatix.lib.base.model.user.FindAccountResult;
import com.tortatix.lib.base.model.user.GroupResult;
import com.tortatix.lib.base.model.user.HistoryMessageResult;
import com.tortatix.lib.base.model.user.InitRiskResult;
import com.tortatix.lib.base.model.user.InviteUrlResult;
import com.tortatix.lib.base.model.user.LoginResult;
import com.tortatix.lib.base.model.user.MailEventInfoResult;
import com.tortatix.lib.base.model.user.MetaInfoResult;
import com.tortatix.lib.base.model.user.MobileMetaResult;
import com.tortatix.lib.base.model.user.MoreSafeCheckPhoneResult;
import com.tortatix.lib.base.model.user.RecentAccountResult;
import com.tortatix.lib.base.model.user.RegisterResult;
import com.tortatix.lib.base.model.user.ResetPassPrepResult;
import com.tortatix.lib.base.model.user.SearchContactResult;
import com.tortatix.lib.base.model.user.SetInfoResult;
import com.tortatix.lib.base.model.user.TeamAddressResult;
import com.tortatix.lib.base.model.user.UpdateContactResult;
import com.tortatix.lib.base.model.user.UserConfigResult;
import com.tortatix.lib.base.model.user.UserInfoResult;
import com.tortatix.lib.base.model.user.VersionResult;
import com.tortatix.lib.base.model.user.listEmailsByTicketResult;
import com.tortatix.lib.base.model.user.loginWithCaptchaResult;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit implements this interface at runtime via create(ApiService.class) and checks a method's
 * annotations when that method is first used, so an invalid combination surfaces as an exception
 * on that call, not at compile time. BaseResult has no import, so it resolves from this same
 * package.
 */
public interface ApiService {
    @POST("api/uc?func=uc:user.login")
    Call<LoginResult> reLogin(@Body RequestBody body, @Header("risk") String risk);

    /**
     * A path without a leading slash resolves below the base URL's path, while one starting with
     * "/" resolves from the host root. With a base URL path of /app/, this goes to
     * /app/api/x/api/user/loginV3, but loginWithCaptcha below goes to
     * /api/x/api/user/loginWithCaptcha.
     */
    @POST("api/x/api/user/loginV3")
    Observable<LoginResult> login(@Body RequestBody body, @Header("risk") String risk);

    @Headers({"Content-Type:application/json"})
    @POST("/api/x/api/user/loginWithCaptcha")
    Observable<loginWithCaptchaResult> loginWithCaptcha(@Body RequestBody body, @Header("risk") String ris);

    /**
     * Posts to the same user:getAttrs function as getAttrs further down, but the converter parses
     * the reply into LoginResult. sid is appended after the fixed func parameter, as in
     * api?func=user:getAttrs&sid=abc, and a null sid drops the parameter.
     */
    @POST("api?func=user:getAttrs")
    Observable<LoginResult> getUser(@Body RequestBody body, @Query("sid") String sid);

    @POST("/api/x/api/user/appSecondaryVerificationCheckMobile")
    @Headers({"Content-Type:application/json"})
    Observable<MoreSafeCheckPhoneResult> appSecondaryVerificationCheckMobile(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("/api/x/api/user/secondaryVerification")
    Observable<LoginResult> secondaryVerification(@Body RequestBody body, @Header("risk") String ris);

    /**
     * Log upload returns only the base result type, so callers can read the common status fields
     * but get no payload.
     */
    @Headers({"Content-Type:application/json"})
    @POST("/api/x/mobile/log")
    Observable<BaseResult> recordLogs(@Body RequestBody body);

    /**
     * The phone number is sent twice: URL-encoded into the path segment and again as the mobile
     * query parameter. A null phone makes Retrofit throw IllegalArgumentException while building
     * the request, whereas a null mobile just omits the query parameter.
     */
    @GET("api/x/user/forgetEmailForApp/{phone}")
    Observable<FindAccountResult> forgetEmailForApp(@Path("phone") String phone, @Query("mobile") String mobile);

    /**
     * Sends a login captcha with the risk header. secondaryVerificationSMSCode just below sends
     * without one.
     */
    @Headers({"Content-Type:application/json"})
    @POST("/api/x/api/user/sendCaptchaForLogin")
    Observable<BaseResult> sendCaptchaForLogin(@Body RequestBody body, @Header("risk") String ris);

    @Headers({"Content-Type:application/json"})
    @POST("/api/x/api/user/secondaryVerificationSMSCode")
    Observable<BaseResult> secondaryVerificationSMSCode(@Body RequestBody body);

    /**
     * Checks a mobile number before captcha login. The server's answer comes back as
     * CheckMobileForCaptchaLoginResult.
     */
    @Headers({"Content-Type:application/json"})
    @POST("/api/x/api/user/checkMobileForCaptchaLogin")
    Observable<CheckMobileForCaptchaLoginResult> checkMobileForCaptchaLogin(@Body RequestBody body);

    /**
     * Takes the same risk header as the other login entry points and parses into
     * ChooseEmailLoginResult.
     */
    @Headers({"Content-Type:application/json"})
    @POST("/api/x/api/user/chooseEmailForCaptchaLogin")
    Observable<ChooseEmailLoginResult> chooseEmailForCaptchaLogin(@Body RequestBody body, @Header("risk") String ris);

    //获取风控参数
    @GET("api/x/api/captcha/getInitParams")
    Observable<InitRiskResult> getInitRiskParams();

    /**
     * Registration goes through the uc function path and, like login, forwards the risk header.
     */
    @POST("api/uc?func=uc:user.registerV2")
    Observable<RegisterResult> registerV2(@Body RequestBody body, @Header("risk") String ris);

    /**
     * Lists entries whose loginInfoId values deleteRecentAccounts takes. Both paths start with
     * "/", so they resolve from the host root.
     */
    @GET("/api/x/mobile/list/accounts")
    Observable<RecentAccountResult> getRecentAccounts();

    @GET("api/x/mobile/popImapConfig")
    Observable<PopImapConfig> getPopImapConfig();

    /**
     * The primitive long is converted with toString(), so 42 becomes /api/x/mobile/del/account/42.
     * Being primitive, it can never be null.
     */
    @DELETE("/api/x/mobile/del/account/{loginInfoId}")
    Observable<BaseResult> deleteRecentAccounts(@Path("loginInfoId") long loginInfoId);

    /**
     * Same uc:getMeta endpoint as getMetaInfo. This Call variant can be run synchronously, while
     * the Observable one below is subscribed.
     */
    @POST("api/uc?func=uc:getMeta")
    Call<MetaInfoResult> refreshMetaInfo(@Body RequestBody body);

    @POST("api/uc?func=uc:getMeta")
    Observable<MetaInfoResult> getMetaInfo(@Body RequestBody body);

    /**
     * Has no Content-Type annotation, so the request goes out with whatever media type the caller
     * gave the RequestBody.
     */
    @POST("api/x/mobile/baseinfo")
    Observable<MobileMetaResult> getMobileMetaInfo(@Body RequestBody body);

    /**
     * The uc:user functions from here to changePwd declare no Content-Type either, so the caller's
     * RequestBody media type decides how the server reads the body.
     */
    @POST("api/uc?func=uc:user.checkMobileV2")
    Observable<CheckMobileResult> checkMobileV2(@Body RequestBody body);

    @POST("api/uc?func=uc:user.checkEmailForMobile")
    Observable<CheckEmailResult> checkEmail(@Body RequestBody body);

    /**
     * Shares CheckMobileResult with checkMobileV2, so both replies are parsed by the same model.
     */
    @POST("api/uc?func=uc:user.sendSMSCode")
    Observable<CheckMobileResult> sendSMSCode(@Body RequestBody body);

    @POST("api/uc?func=uc:user.smsValid")
    Observable<BaseResult> checkSmsCode(@Body RequestBody body);

    @POST("api/uc?func=uc:user.bindMobile")
    Observable<BaseResult> bindMobile(@Body RequestBody body);

    @POST("api/uc?func=uc:user.changeMobile")
    Observable<BaseResult> changeMobile(@Body RequestBody body);

    /**
     * The JSON variant of mobile binding under api/x. It exists alongside the uc:user.bindMobile
     * function above.
     */
    @Headers({"Content-Type:application/json"})
    @POST("api/x/api/bindMobileV2")
    Observable<BaseResult> bindMobileV2(@Body RequestBody body);

    @POST("api/uc?func=uc:user.changePwd")
    Observable<BaseResult> changePwd(@Body RequestBody body);

    /**
     * The nf functions from here through deleteFiles all take a caller-built body.
     * getFileInfosCall further down hits this same function as a Call.
     */
    @POST("api?func=nf:getFileInfos")
    Observable<FileCenterModel> getFileInfos(@Body RequestBody body);

    @POST("api?func=nf:checkFilePassword")
    Observable<BaseResult> checkFilePassword(@Body RequestBody body);

    /**
     * key and code go in the query string after func, and the body is still sent, typed
     * text/x-json by the header annotation. A null key or code omits that query parameter.
     */
    @Headers({"Content-Type:text/x-json"})
    @POST("api?func=nf:checkTrsDownloadCode")
    Observable<CheckTrsDownloadCodeResult> checkTrsDownloadCode(@Query("key") String key, @Query("code") String code, @Body RequestBody body);

    @GET("api?func=nf:downloadTrsFile")
    @Headers({"Content-Type:text/x-json"})
    @Streaming
    Observable<ResponseBody> downloadTrsFile(@Query("key") String key, @Query("code") String code);

    /**
     * Both prepare variants return Call and parse into PrepareResult. They differ only in the
     * function name sent to the server.
     */
    @POST("api?func=upload:prepare")
    Call<PrepareResult> prepareCall(@Body RequestBody body);

    @POST("api?func=upload:prepareCheckUploadSizeLimit")
    Call<PrepareResult> prepareCheckUploadSizeLimitCall(@Body RequestBody body);

    @Multipart
    @POST("api?func=upload:directData")
    Call<DirectDataResult> directDataCall(@Part MultipartBody.Part file, @QueryMap Map<String, Object> parameters);

    /**
     * Same multipart-plus-query shape as directDataCall, but the result is parsed as
     * DirectDataNFResult.
     */
    @Multipart
    @POST("api?func=upload:directDataNF")
    Call<DirectDataNFResult> directDataNF(@Part MultipartBody.Part file, @QueryMap Map<String, Object> parameters);

    /**
     * Same uploadFullPath request as fileUploadFullPath below. This one is an Observable, the
     * other a Call.
     */
    @Multipart
    @POST("api/x/file/uploadFullPath")
    Observable<FileUploadResult> fileUpload(@Part MultipartBody.Part file, @QueryMap Map<String, Object> parameters);

    @Multipart
    @POST("api/x/file/uploadFullPath")
    Call<FileUploadResult> fileUploadFullPath(@Part MultipartBody.Part file, @QueryMap Map<String, Object> parameters);

    /**
     * Both net-folder steps return Call, so the caller runs them explicitly with execute() or
     * enqueue().
     */
    @POST("api?func=upload:prepareNetfolder")
    Call<PrepareNetfolderResult> prepareNetfolder(@Body RequestBody body);

    @POST("api?func=upload:moveToNetFolder")
    Call<NetFolderResult> moveToNetFolderCall(@Body RequestBody body);

    /**
     * The getAllFolders function is declared here under the mbox prefix and twice under nf, each
     * parsed into its own folder model.
     */
    @POST("api?func=mbox:getAllFolders")
    Observable<MailFolderResult> getAllMailFolders(@Body RequestBody body);

    @POST("api?func=nf:getAllFolders")
    Observable<FolderResult> getAllFileFolders(@Body RequestBody body);

    @POST("api?func=nf:getAllFolders")
    Call<FolderResult> getAllFileFoldersCall(@Body RequestBody body);

    /**
     * copyFileToTrs is declared twice with identical requests, once as Observable and once as
     * Call.
     */
    @POST("api?func=nf:copyFileToTrs")
    Observable<CopyFileResult> copyFileToTrs(@Body RequestBody body);

    @POST("api?func=nf:copyFileToTrs")
    Call<CopyFileResult> copyFileToTrsCall(@Body RequestBody body);

    @POST("api?func=nf:getOrCreateShareLink")
    Call<OrCreateShareLinkResult> getOrCreateShareLink(@Body RequestBody body);

    @POST("api?func=nf:createUserFolders")
    Observable<BaseResult> createNetDiscUserFolders(@Body RequestBody body);

    @POST("api?func=nf:updateFolders")
    Observable<BaseResult> updateNetDiscUserFolders(@Body RequestBody body);

    /**
     * The function name is sent exactly as written, suffix included.
     */
    @POST("api?func=nf:deleteFolders_R")
    Observable<BaseResult> deleteNetDiscFolders(@Body RequestBody body);

    @POST("api?func=nf:deleteFiles")
    Observable<DeleteFileResult> deleteFiles(@Body RequestBody body);

    @POST("api?func=pab:getAllGroups")
    Observable<GroupResult> getAllGroup(@Body RequestBody body);

    @POST("api?func=pab:getContacts")
    Observable<SearchContactResult> getContacts(@Body RequestBody body);

    /**
     * Only searchContacts among the pab functions forces a JSON Content-Type. The others keep the
     * body's own media type.
     */
    @Headers({"Content-Type:application/json"})
    @POST("api?func=pab:searchContacts")
    Observable<SearchContactResult> searchContacts(@Body RequestBody body);

    @POST("api?func=pab:createContacts")
    Observable<CreateContactResult> createContact(@Body RequestBody body);

    @POST("api?func=pab:deleteContacts")
    Observable<DeleteContactResult> deleteContact(@Body RequestBody body);

    @POST("api?func=pab:updateContacts")
    Observable<UpdateContactResult> updateContact(@Body RequestBody body);

    @POST("api?func=pab:updateAllGroups")
    Observable<GroupResult> updateAllGroups(@Body RequestBody body);

    @POST("api/uc?func=uc:user.addEmailName")
    Observable<BaseResult> addEmailName(@Body RequestBody body);

    /**
     * Despite the method name, this posts to the generic user:setAttrs function, so the body alone
     * decides which attributes change.
     */
    @POST("api?func=user:setAttrs")
    Observable<BaseResult> setDefaultAddress(@Body RequestBody body);

    @POST("api?func=mbox:listMessages")
    Observable<MessageListResult> listMessages(@Body RequestBody body);

    /**
     * mbox:searchMessages is declared twice. The identical request is parsed into
     * SearchMessageResult here and into HistoryMessageResult below.
     */
    @POST("api?func=mbox:searchMessages")
    Observable<SearchMessageResult> searchMessagesByKey(@Body RequestBody body);

    @POST("api?func=mbox:searchMessages")
    Observable<HistoryMessageResult> searchMessages(@Body RequestBody body);

    @POST("api?func=mbox:listThreads")
    Observable<MessageListResult> listThreads(@Body RequestBody body);

    @POST("api?func=mbox:readMessage")
    Observable<MessageContentResult> readMessage(@Body RequestBody body);

    /**
     * Both methods send the identical mbox:updateMessageInfos request. Only the Java method name
     * differs.
     */
    @POST("api?func=mbox:updateMessageInfos")
    Observable<BaseResult> updateMessageInfos(@Body RequestBody body);

    @POST("api?func=mbox:updateMessageInfos")
    Observable<BaseResult> updateMessageInfosForDeferHandle(@Body RequestBody body);

    @POST("api?func=mbox:updateFolders")
    Observable<BaseResult> updateFolders(@Body RequestBody body);

    @POST("api?func=mbox:createUserFolders")
    Observable<BaseResult> createUserFolders(@Body RequestBody body);

    @POST("api?func=mbox:deleteFolders")
    Observable<BaseResult> deleteFolders(@Body RequestBody body);

    @POST("api?func=mbox:emptyFolder")
    Observable<BaseResult> emptyFolder(@Body RequestBody body);

    /**
     * saveDraft further down posts to this same mbox:compose function, parsing the reply as
     * SaveDraftResult instead of ComposeResult.
     */
    @POST("api?func=mbox:compose")
    Observable<ComposeResult> compose(@Body RequestBody body);

    @POST("api?func=user:getSignatures")
    Observable<GetSignaturesResult> getSignatures(@Body RequestBody body);

    /**
     * mbox:replyMessage is declared twice, parsed into ReplyMessageResult here and
     * ComposeReplyMessageResult below.
     */
    @POST("api?func=mbox:replyMessage")
    Observable<ReplyMessageResult> replayMessage(@Body RequestBody body);

    @POST("api?func=mbox:replyMessage")
    Observable<ComposeReplyMessageResult> composeReplayMessage(@Body RequestBody body);

    //团队签名
    @GET("api/x/teamsign/team/{teamId}/v2")
    Observable<TeamSignaturesResult> teamSign(@Path("teamId") int teamId);

    @POST("api?func=mbox:forwardMessages")
    Observable<ForwardMessagesResult> forwardMessages(@Body RequestBody body);

    @POST("api?func=mbox:manageTags")
    Observable<BaseResult> manageTags(@Body RequestBody body);

    /**
     * Forces text/x-json on the body, the same way checkTrsDownloadCode and deleteMessages do.
     */
    @POST("api?func=mbox:decryptMessage")
    @Headers({"Content-Type:text/x-json"})
    Observable<MessageDecryptResult> decryptMessage(@Body RequestBody body);

    @POST("api?func=mbox:listTags")
    Observable<MessageTagListResult> listTags(@Body RequestBody body);

    @POST("api?func=mbox:updateMessageTags")
    Observable<UpdateMessageTagResult> updateMessageTags(@Body RequestBody body);

    /**
     * getMessageInfos and getThreadMessageInfos both parse into MessageListResult, the same model
     * listMessages and listThreads use.
     */
    @POST("api?func=mbox:getMessageInfos")
    Observable<MessageListResult> getMessageInfos(@Body RequestBody body);

    @POST("api?func=mbox:getThreadMessageInfos")
    Observable<MessageListResult> getThreadMessageInfos(@Body RequestBody body);

    /**
     * All four values travel as headers. versionCode is converted to its decimal text, so 120 is
     * sent as "120", and a null String value leaves that header out.
     */
    @GET("api/x/app/checkVersionV2")
    Observable<VersionResult> checkVersion(@Header("client-type") String clientType, @Header("version-name") String versionName,
            @Header("version-code") int versionCode, @Header("device-id") String deviceId);

    @GET
    @Streaming
    Observable<ResponseBody> downloadApk(@Url String fileUrl);

    /**
     * The type argument becomes a query parameter, for example type=login, and is omitted when
     * null.
     */
    @GET("api/x/upSms/getConfig")
    Observable<ConfigResult> getConfig(@Query("type") String type);

    /**
     * The two reset functions return different models. Only resetPassPrep yields a payload beyond
     * the base result.
     */
    @POST("api/uc?func=uc:user.resetPassPrep")
    Observable<ResetPassPrepResult> resetPassPrep(@Body RequestBody body);

    @POST("api/uc?func=uc:user.resetPass")
    Observable<BaseResult> resetPass(@Body RequestBody body);

    /**
     * nf:listFiles is declared here as an Observable and below as a Call. mbox:listAttachments
     * reuses the same FileCenterModel.
     */
    @POST("api?func=nf:listFiles")
    Observable<FileCenterModel> listFiles(@Body RequestBody body);

    @POST("api?func=nf:listFiles")
    Call<FileCenterModel> listFilesCall(@Body RequestBody body);

    @POST("api?func=mbox:listAttachments")
    Observable<FileCenterModel> listAttachments(@Body RequestBody body);

    @POST("api?func=nf:searchFiles")
    Observable<SearchFileResult> searchFiles(@Body RequestBody body);

    @POST("api?func=nf:searchFiles")
    Call<SearchFileResult> searchFilesCall(@Body RequestBody body);

    /**
     * A streamed GET where every query parameter except func comes from the map, with the same
     * null rules as the upload maps.
     */
    @GET("api?func=nf:getFileData")
    @Streaming
    Observable<ResponseBody> getFileData(@QueryMap Map<String, Object> parameters);

    @POST("api?func=mbox:sendMDN")
    Observable<SendReceiptResult> sendMessageReceipt(@Body RequestBody body);

    @POST("api?func=nf:getFileInfos")
    Call<FileCenterModel> getFileInfosCall(@Body RequestBody body);


    /**
     * Forces text/x-json and parses the deletion reply with the model used by readMessage.
     */
    @Headers({"Content-Type:text/x-json"})
    @POST("api?func=mbox:deleteMessages")
    Observable<MessageContentResult> deleteMessages(@Body RequestBody body);

    /**
     * The int orgId fills the {id} segment, so 7 gives api/x/team/7/address. The map adds query
     * parameters.
     */
    @GET("api/x/team/{id}/address")
    Observable<TeamAddressResult> address(@Path("id") int orgId, @QueryMap Map<String, Object> parameters);

    @POST("api?func=mbox:compose")
    Observable<SaveDraftResult> saveDraft(@Body RequestBody body);

    @POST("api?func=mbox:editMessage")
    Observable<EditMessageResult> editMessage(@Body RequestBody body);

    /**
     * The int location fills the path segment, so 3 requests api/x/operational/3.
     */
    @GET("api/x/operational/{location}")
    Observable<AdvertisementResult> getAdvertisement(@Path("location") int location);

    /**
     * getInfo forces a JSON Content-Type, whereas setInfo below keeps the body's own type.
     */
    @POST("api/uc?func=uc:user.getInfo")
    @Headers({"Content-Type:application/json"})
    Observable<UserInfoResult> getInfo(@Body RequestBody body);

    @POST("api/uc?func=uc:user.setInfo")
    Observable<SetInfoResult> setInfo(@Body RequestBody body);

    @POST("api/uc?func=uc:user.logout")
    Observable<BaseResult> logout();

    @POST("api?func=user:getAttrs")
    Observable<AttrsResult> getAttrs(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("api/x/user/approve")
    Observable<BaseResult> approveJoinTeam(@Body RequestBody body);

    /**
     * Two int path segments are filled in parameter order. userId 5 and teamId 9 give
     * api/x/user/applystatus/teamuser/5/team/9.
     */
    @GET("api/x/user/applystatus/teamuser/{userId}/team/{teamId}")
    Observable<AskJoinTeamResult> getAskJoinTeamStatus(@Path("userId") int userId, @Path("teamId") int teamId);

    //团队地址本邀请url
    @Headers({"Content-Type:application/json"})
    @POST("api/x/team/invite/url")
    Observable<InviteUrlResult> inviteUrl(@Body RequestBody body);

    /**
     * The ucUserId string fills {id}, and the argument named parameters is sent as the single
     * teamID query value.
     */
    @GET("api/x/team/get/{id}/v2")
    Observable<TeamV2Result> teamV2(@Path("id") String ucUserId, @Query("teamID") String parameters);

    @GET("api/x/team/dictinfo")
    Observable<DictInfoResult> dictInfo();

    @GET("api/x/user/teaminfo")
    Observable<TeamInfoResult> teaminfo();

    /**
     * A PUT carrying a JSON body. Its reply is read only as the base result.
     */
    @Headers({"Content-Type:application/json"})
    @PUT("api/x/user/transfer/department")
    Observable<BaseResult> transferDepartment(@Body RequestBody body);

    /**
     * A bodiless POST. The empty body Retrofit supplies is still labelled application/json by the
     * header annotation.
     */
    @POST("api/x/heartbeat/app")
    @Headers({"Content-Type:application/json"})
    Observable<BaseResult> heartBeat();

    @GET("api/x/mailFuture/tips")
    Observable<FutureTipsResult> mailFutureTips();

    /**
     * lastIndex is a primitive int, so it is always sent. Passing 0 yields lastIndex=0.
     */
    @GET("api/x/mailFuture/list")
    Observable<FutureListResult> mailFutureList(@Query("lastIndex") int lastIndex);

    @Headers({"Content-Type:application/json"})
    @POST("api/x/mailFuture")
    Observable<FutureCreateResult> mailFuture(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("api/x/mailFuture/feedback")
    Observable<FutureFeedbackResult> mailFutureFeedback(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("api/x/feedBackLogin")
    Observable<FeedbackResult> feedback(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("api/x/mailShare/share")
    Observable<MailShareResult> mailShare(@Body RequestBody body);

    /**
     * Query parameters appear in argument order: action=1&eventId=77. operatorAgendaDetail further
     * down calls the same operate path from the host root with the order reversed and a different
     * result type.
     */
    @GET("api/x/mailEvent/operate")
    Observable<MailEventInfoResult> operate(@Query("action") int action, @Query("eventId") long eventId);

    /**
     * The list endpoint and its V2 counterpart return different models, StampResult and
     * StampListResult.
     */
    @GET("api/x/mailFuture/stamp/list")
    Observable<StampResult> stampList();

    @GET("api/x/mailFuture/stamp/listV2")
    Observable<StampListResult> stampListV2();

    /**
     * The header declares form encoding, but Retrofit does not encode a raw RequestBody, so the
     * caller must already supply form-encoded bytes. The PDF streams back and must be closed after
     * reading.
     */
    @Headers({"Content-Type:application/x-www-form-urlencoded"})
    @POST("api/x/resume/file/getPdf")
    @Streaming
    Observable<ResponseBody> getPdf(@Body RequestBody body);

    /**
     * The trailing slash in "api/x/resume/" is kept in the resolved URL.
     */
    @Headers({"Content-Type:application/json"})
    @POST("api/x/resume/")
    Observable<BaseResult> editResume(@Body RequestBody body);

    /**
     * A root-relative DELETE with no body. The resume id string is URL-encoded into the path.
     */
    @Headers({"Content-Type:application/json"})
    @DELETE("/api/x/resume/{resumeId}")
    Observable<BaseResult> deleteResume(@Path("resumeId") String resumeId);

    @POST("api?func=mbox:restoreDraft")
    Observable<RestoreDraftResult> restoreDraft(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("/api/x/calendars")
    Observable<BaseResult> createGroup(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @PUT("/api/x/calendars")
    Observable<BaseResult> updateGroup(@Body RequestBody body);

    /**
     * The calendar id is sent twice in different roles, as the path segment and as the id query.
     * calendarId 5, toCalendarId 9 and Transfer true give /api/x/calendars/5?id=9&transfer=true.
     */
    @Headers({"Content-Type:application/json"})
    @DELETE("/api/x/calendars/{id}")
    Observable<BaseResult> deleteGroup(@Path("id") long calendarId
            , @Query("id") long toCalendarId, @Query("transfer") boolean Transfer);

    @GET("api/x/resume/list")
    Observable<ResumeListResult> resumeList();

    /**
     * Takes no body argument, so an empty body goes out labelled application/json.
     */
    @Headers({"Content-Type:application/json"})
    @POST("/api/x/calendars/retrieveAllInit")
    Observable<CalendarListResult> retrieveAllInit();


    /**
     * A JSON PUT on taskMail/status. The reply is parsed into TaskFinishResult.
     */
    @Headers({"Content-Type:application/json"})
    @PUT("api/x/taskMail/status")
    Observable<TaskFinishResult> finishTask(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("api/x/taskMail/v3")
    Observable<ComposeResult> uploadTaskMail(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("api/x/approvalMail/leaveApproval")
    Observable<UploadMailContentResult> uploadLeaveApprovalMail(@Body RequestBody body);

    /**
     * approvalMail and approvalMailV2 send the same body shape to different paths and parse into
     * the same ApprovalMailResult.
     */
    @Headers({"Content-Type:application/json"})
    @PUT("api/x/approvalMail/status")
    Observable<ApprovalMailResult> approvalMail(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @PUT("api/x/approvalMail/status/v2")
    Observable<ApprovalMailResult> approvalMailV2(@Body RequestBody body);

    /**
     * 共用邮件草稿
     */
    @GET("api/x/{mailType}/draft/v3")
    @Headers({"Content-Type:application/json"})
    Observable<SaveDraftResult> getTeamMailDraft(@Body RequestBody body, @Path("mailType") String mailType);

    /**
     * 共用邮件上传
     */
    @Headers({"Content-Type:application/json"})
    @POST("api/x/{mailType}/draft/v3")
    Observable<SaveDraftResult> uploadTeamMailDraft(@Body RequestBody body, @Path("mailType") String mailType);

    /**
     * 共用邮件上传
     */
    @Headers({"Content-Type:application/json"})
    @POST("api/x/{mailType}/v3")
    Observable<ComposeResult> uploadTeamReportMail(@Body RequestBody body, @Path("mailType") String mailType);

    /**
     * 周报上传
     */
    @Headers({"Content-Type:application/json"})
    @POST("api/x/weeklyMail/v3")
    Observable<UploadMailContentResult> uploadWeeklyMail(@Body RequestBody body);

    /**
     * 工作流程上传
     */
    @Headers({"Content-Type:application/json"})
    @POST("api/x/approvalMail/commonApproval")
    Observable<UploadMailContentResult> uploadWorkFlowMail(@Body RequestBody body);

    /**
     * A GET with only the businessId query. saveCommonApprovalDraft below posts to the same path.
     */
    @Headers({"Content-Type:application/json"})
    @GET("api/x/approvalMail/commonApproval/draft/v3")
    Observable<TeamMailDraftResult> getCommonApprovalDraft(@Query("businessId") String businessId);

    @Headers({"Content-Type:application/json"})
    @POST("api/x/approvalMail/commonApproval/draft/v3")
    Observable<SaveDraftResult> saveCommonApprovalDraft(@Body RequestBody body);

    /**
     * Returns ComposeResult, the model uploadTaskMail also uses for its v3 upload.
     */
    @Headers({"Content-Type:application/json"})
    @POST("api/x/approvalMail/commonApproval/v3")
    Observable<ComposeResult> commonApproval(@Body RequestBody body);


    /**
     * The path id and the approvalId query come from separate arguments. Both are String, so a
     * null id throws while a null approvalId drops the query.
     */
    @GET("api/x/approvalMail/commonApproval/{id}")
    @Headers({"Content-Type:application/json"})
    Observable<CommonApprovalStatusResult> getCommonApprovalStatus(@Path("id") String id, @Query("approvalId") String approvalId);

    /**
     * The path segment and the approvalId query come from two arguments bound to the same query
     * name. Callers may pass the same value to both.
     */
    @GET("api/x/approvalMail/leaveApproval/{approvalId}")
    @Headers({"Content-Type:application/json"})
    Observable<LeaveApprovalStatusResult> getLeaveApprovalStatus(@Path("approvalId") String approvalId, @Query("approvalId") String approvalId2);

    /**
     * 获取任务邮件草稿
     */
    @GET("api/x/taskMail/draft/v3")
    @Headers({"Content-Type:application/json"})
    Observable<TaskMailDraftResult> getTaskMailDraft(@Query("businessId") String businessId);

    /**
     * Same path-plus-query pattern as the approval status calls. A null id throws while a null
     * taskId omits the query.
     */
    @GET("api/x/taskMail/{id}")
    @Headers({"Content-Type:application/json"})
    Observable<TaskStatusResult> getTaskStatus(@Path("id") String id, @Query("taskId") String taskId);

    /**
     * 获取工作周报模板 或者业务平台
     */
    @GET("api/x/teamMailTemplate/v2")
    Observable<TeamMailTemplateResult> getTeamMailTemplete(@Query("teamId") String teamId, @Query("type") String type);

    /**
     * 获取周报草稿 或者业务平台
     */
    @GET("api/x/{reportType}/draft")
    Observable<TeamMailTemplateResult> getTeamReportDraft(@Path("reportType") String reportType, @Query("businessId") String businessId);

    /**
     * 获取共用邮件草稿
     */
    @GET("api/x/{reportType}/draft/v3")
    Observable<TeamMailTemplateResult> getTeamMailDraft(@Path("reportType") String reportType, @Query("businessId") String businessId);

    /**
     * The weekly, daily and monthly "last" requests share one shape: a teamId query, parsed into
     * TeamMailTemplateResult.
     */
    @GET("api/x/weeklyMail/last")
    Observable<TeamMailTemplateResult> getLastWeekMail(@Query("teamId") String teamId);

    @GET("api/x/dayReport/last")
    Observable<TeamMailTemplateResult> getLastDayMail(@Query("teamId") String teamId);

    @GET("api/x/monthReport/last")
    Observable<TeamMailTemplateResult> getLastMonthMail(@Query("teamId") String teamId);

    /**
     * 请求下载打包后的附件的url
     */
    @GET("api?func=mbox:packMessage")
    @Streaming
    Observable<ResponseBody> packMessage(@Query("part") String part);

    /**
     * 请求下载已保存打包后的邮件附件的url
     */
    @GET("api?func=nf:packFiles")
    @Streaming
    Observable<ResponseBody> packFiles(@Query("mid") String mid, @Query("encoding") String encoding, @Query("uid") String uid);

    /**
     * Streams one part of a message. A null mode or part drops that query parameter.
     */
    @GET("api?func=mbox:getMessageData")
    @Streaming
    Observable<ResponseBody> getMessageData(@Query("mid") String mid, @Query("part") String part, @Query("mode") String mode);

    /**
     * The argument named part is sent as the attachId query parameter.
     */
    @GET("api?func=mbox:getComposeData")
    @Streaming
    Observable<ResponseBody> getComposeData(@Query("attachId") String part, @Query("composeId") String composeId, @Query("mode") String mode);

    /**
     * Reads and writes share the api/x/userConfig path, with GET for the read and a JSON POST for
     * the update.
     */
    @GET("api/x/userConfig")
    Observable<UserConfigResult> userConfig();

    @Headers({"Content-Type:application/json"})
    @POST("api/x/userConfig")
    Observable<BaseResult> updateUserConfig(@Body RequestBody body);

    /**
     * The function name sent is recallMessage2, parsed into RecallMailResult.
     */
    @POST("api?func=mbox:recallMessage2")
    Observable<RecallMailResult> recallMessage(@Body RequestBody body);

    /**
     * mailCooperation and search both parse into TeamWorkMessageListResult, so the same list
     * handling serves both.
     */
    @Headers({"Content-Type:application/json"})
    @POST("/api/x/mailCooperation")
    Observable<TeamWorkMessageListResult> mailCooperation(@Body RequestBody body);

    /**
     * Despite the method name, this posts to discover/status and parses into
     * DiscoveryStatusResult.
     */
    @Headers({"Content-Type:application/json"})
    @POST("/api/x/discover/status")
    Observable<DiscoveryStatusResult> discoveryCount(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("/api/x/mailCooperation/readAll")
    Observable<DiscoveryReadAllResult> readAll(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("/api/x/mailCooperation/search")
    Observable<TeamWorkMessageListResult> search(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("/api/x/calendars/commonUse")
    Observable<BaseResult> commonUse(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("/api/x/mailEvent/range")
    Observable<EventListResult> getEventsByDate(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @HTTP(method = "DELETE", path = "/api/x/mailEvent", hasBody = true)
    Observable<BaseResult> deleteAgenda(@Body RequestBody body);

    /**
     * The long id fills the path, and the body carries the update. addMailEvent below posts to the
     * collection root and returns the same CreateScheduleResult.
     */
    @Headers({"Content-Type:application/json"})
    @PUT("api/x/mailEvent/{id}")
    Observable<CreateScheduleResult> putMailEvent(@Path("id") long id, @Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("/api/x/mailEvent")
    Observable<CreateScheduleResult> addMailEvent(@Body RequestBody body);

    /**
     * A JSON POST parsed into MailEventInfoResult, the same model operate returns.
     */
    @Headers({"Content-Type:application/json"})
    @POST("api/x/mailEvent/analyse")
    Observable<MailEventInfoResult> analyse(@Body RequestBody body);

    /**
     * A root-relative GET with the long id in the path. operatorAgendaDetail below also parses
     * into ScheduleDetailResult.
     */
    @GET("/api/x/mailEvent/{id}")
    @Headers({"Content-Type:application/json"})
    Observable<ScheduleDetailResult> getAgendaDetail(@Path("id") long id);

    /**
     * The note id goes in the query as id=, not in the path.
     */
    @GET("/api/x/note")
    Observable<NoteDetailVosResult> getNoteByNetId(@Query("id") long id);

    @GET("/api/x/mailEvent/operate")
    @Headers({"Content-Type:application/json"})
    Observable<ScheduleDetailResult> operatorAgendaDetail(@Query("eventId") long eventId, @Query("action") int action);

    /**
     * Resolves under "s/" instead of "api". As with getPdf, the caller supplies bytes already
     * form-encoded, and the streamed reply must be closed.
     */
    @POST("s/nf/download")
    @Headers({"Content-Type:application/x-www-form-urlencoded"})
    @Streaming
    Observable<ResponseBody> downloadScheduleFile(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @POST("api/x/push/device")
    Observable<BaseResult> pushDevice(@Body RequestBody body);

    /**
     * A JSON POST parsed into ReportActionResult.
     */
    @Headers({"Content-Type:application/json"})
    @POST("/api/x/track/reportAction")
    Observable<ReportActionResult> reportAction(@Body RequestBody body);

    @GET("api/x//mailGroup/team/{teamId}/list")
    Observable<MailGroupInfoResult> mailGroup(@Path("teamId") int teamId);

    /**
     * The result type's lowercase name is used exactly as declared. A null ticketId omits the
     * query.
     */
    @GET("/api/x/api/user/listEmailsByTicket")
    Observable<listEmailsByTicketResult> listEmailsByTicket(@Query("ticketId") String ticketId);

    /**
     * Both POP functions go through the user: prefix and are read only as the base result.
     */
    @POST("api?func=user:checkPOPAccount")
    Observable<BaseResult> checkPOPAccount(@Body RequestBody body);

    @POST("api?func=user:syncPOPAccounts")
    Observable<BaseResult> syncPOPAccounts(@Body RequestBody body);

    /**
     * GET, POST, PUT and DELETE all share /api/x/mailProxy/proxyAccount, with the verb selecting
     * the action. The boolean stats is sent as stats=true or stats=false.
     */
    @Headers({"Content-Type:application/json"})
    @GET("/api/x/mailProxy/proxyAccount")
    Observable<POPAccountResult> getPOPAccounts(@Query("stats") boolean stats);

    @Headers({"Content-Type:application/json"})
    @POST("/api/x/mailProxy/proxyAccount")
    Observable<CreateAccountResult> createPOPAccounts(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @PUT("/api/x/mailProxy/proxyAccount")
    Observable<BaseResult> updatePOPAccounts(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @HTTP(method = "DELETE", path = "/api/x/mailProxy/proxyAccount", hasBody = true)
    Observable<BaseResult> deletePOPAccounts(@Body RequestBody body);

    /**
     * Posts a JSON body to batchInfo and parses the reply into NoteListResult.
     */
    @Headers({"Content-Type:application/json"})
    @POST("/api/x/note/batchInfo")
    Observable<NoteListResult> noteList(@Body RequestBody body);

    /**
     * Both updateNote and createNote below use the /api/x/note path, PUT and POST respectively,
     * and both parse into CreateNoteResult.
     */
    @Headers({"Content-Type:application/json"})
    @PUT("/api/x/note")
    Observable<CreateNoteResult> updateNote(@Body RequestBody body);

    /**
     * id and top travel as query parameters, so this POST sends an empty JSON-labelled body. Id 12
     * with top 1 gives ?id=12&top=1.
     */
    @Headers({"Content-Type:application/json"})
    @POST("/api/x/note/setTop")
    Observable<NoteUpdateResult> updateNoteTop(@Query("id") long id, @Query("top") int top);

    @Headers({"Content-Type:application/json"})
    @POST("/api/x/note")
    Observable<CreateNoteResult> createNote(@Body RequestBody body);

    /**
     * Since hasBody is not set, this DELETE cannot carry a body. The id is sent as a query
     * parameter instead.
     */
    @Headers({"Content-Type:application/json"})
    @HTTP(method = "DELETE", path = "/api/x/note")
    Observable<BaseResult> deleteNote(@Query("id") long id);


    /**
     * createTeam posts to api/x/team, while createTeamName uses a PUT on api/x/team/v2. Both parse
     * into CreateTeamResult.
     */
    @Headers({"Content-Type:application/json"})
    @POST("api/x/team")
    Observable<CreateTeamResult> createTeam(@Body RequestBody body);

    @Headers({"Content-Type:application/json"})
    @PUT("api/x/team/v2")
    Observable<CreateTeamResult> createTeamName(@Body RequestBody body);

    /**
     * Resolves under "mailserver/" instead of "api" and declares no Content-Type, so the body's
     * own media type is sent.
     */
    @POST("mailserver/account/createLetterMail")
    Observable<BaseResult> createLetterMail(@Body RequestBody body);
}
