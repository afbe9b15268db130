/*
 * Declares the app's HTTP calls as a Retrofit interface, with each path resolved against the base
 * URL of the Retrofit instance that creates it. Most calls POST a caller-built RequestBody to
 * "api?func=..." or "api/uc?func=...", so the operation is picked by a colon-separated func query
 * value such as mbox:compose. The "api/x/..." calls are path-based, and several pin Content-Type
 * to application/json. When sent through AddCookieInterceptor, the func value is part of the
 * signed text, and NetworkInterceptor would add a sid parameter to every URL except version
 * checks.
 */
package com.melletix.k9.http;

import com.melletix.k9.mail.store.http.ApprovalMailResult;
import com.melletix.k9.mail.store.http.AttrsResult;
import com.melletix.k9.mail.store.http.BindMobileResult;
import com.melletix.k9.mail.store.http.CheckResult;
import com.melletix.k9.mail.store.http.CheckSmsCodeResult;
import com.melletix.k9.mail.store.http.CommonApprovalStatusResult;
import com.melletix.k9.mail.store.http.ComposeReplyMessageResult;
import com.melletix.k9.mail.store.http.ComposeResult;
import com.melletix.k9.mail.store.http.CopyFileResult;
import com.melletix.k9.mail.store.http.CreateContactResult;
import com.melletix.k9.mail.store.http.CreateTeamResult;
import com.melletix.k9.mail.store.http.CreateUserFolderResult;
import com.melletix.k9.mail.store.http.DeleteContactResult;
import com.melletix.k9.mail.store.http.DeleteFileResult;
import com.melletix.k9.mail.store.http.DictInfoResult;
import com.melletix.k9.mail.store.http.DirectDataResult;
import com.melletix.k9.mail.store.http.FeedbackResult;
import com.melletix.k9.mail.store.http.FileCenterModel;
import com.melletix.k9.mail.store.http.FileUploadResult;
import com.melletix.k9.mail.store.http.FolderResult;
import com.melletix.k9.mail.store.http.ForwardMessagesResult;
import com.melletix.k9.mail.store.http.FutureCreateResult;
import com.melletix.k9.mail.store.http.FutureFeedbackResult;
import com.melletix.k9.mail.store.http.FutureListResult;
import com.melletix.k9.mail.store.http.GetSignaturesResult;
import com.melletix.k9.mail.store.http.GroupResult;
import com.melletix.k9.mail.store.http.HistoryMessageResult;
import com.melletix.k9.mail.store.http.InitParamResult;
import com.melletix.k9.mail.store.http.InviteUrlResult;
import com.melletix.k9.mail.store.http.LeaveApprovalStatusResult;
import com.melletix.k9.mail.store.http.MailShareResult;
import com.melletix.k9.mail.store.http.MetaResult;
import com.melletix.k9.mail.store.http.NetFolderResult;
import com.melletix.k9.mail.store.http.POPAccountResult;
import com.melletix.k9.mail.store.http.PrepareResult;
import com.melletix.k9.mail.store.http.PushResult;
import com.melletix.k9.mail.store.http.ReplyMessageResult;
import com.melletix.k9.mail.store.http.RestoreDraftResult;
import com.melletix.k9.mail.store.http.SearchContactResult;
import com.melletix.k9.mail.store.http.SearchFileResult;
import com.melletix.k9.mail.store.http.SearchMessageBodyResult;
import com.melletix.k9.mail.store.http.SearchMessageResult;
import com.melletix.k9.mail.store.http.SetAttrsResult;
import com.melletix.k9.mail.store.http.SetInfoResult;
import com.melletix.k9.mail.store.http.StampResult;
import com.melletix.k9.mail.store.http.TagResult;
import com.melletix.k9.mail.store.http.TaskFinishResult;
import com.melletix.k9.mail.store.http.TaskStatusResult;
import com.melletix.k9.mail.store.http.TeamAddressResult;
import com.melletix.k9.mail.store.http.TeamInfoResult;
import com.melletix.k9.mail.store.http.TeamV2Result;
import com.melletix.k9.mail.store.http.UpdateContactResult;
import com.melletix.k9.mail.store.http.UploadMailContentResult;
import com.melletix.k9.mail.store.http.UserInfoResult;
import com.melletix.k9.mail.store.http.VersionResult;
import com.melletix.k9.mail.store.http.WeekMailResult;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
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

public interface ApiService {

    //校验邮箱
    @POST("api/uc?func=uc:user.checkEmail")
    Observable<CheckResult> checkEmail(@Body RequestBody body);

    //获取用户基本信息
    @POST("api/uc?func=uc:getMeta")
    Observable<MetaResult> getMeta(@Body RequestBody body);

    //获取初始化参数
    @GET("api/x/api/captcha/getInitParams")
    Observable<InitParamResult> getInitParams();

    //短信确认接口
    @POST("api/uc?func=uc:user.smsValid")
    Observable<CheckSmsCodeResult> checkSmsCode(@Body RequestBody body);

    //绑定手机号
    @POST("api/uc?func=uc:user.bindMobile")
    Observable<BindMobileResult> bindMobile(@Body RequestBody body);

    //获取用户信息
    @Headers("Content-Type:application/json")
    @POST("api/uc?func=uc:user.getInfo")
    Observable<UserInfoResult> getInfo(@Body RequestBody body);

    //根据Uid获取用户信息
    @GET("/user/avatarByEmail/{uid}")
    Observable<UserInfoResult> avatarByUid(@Path("uid") String uid);

    //获取集团地址簿
    @GET("api/x/team/{id}/address")
    Observable<TeamAddressResult> address(@Path("id") int teamId, @QueryMap Map<String, Object> map);

    //评论反馈
    @Headers("Content-Type:application/json")
    @POST("api/x/feedBackLogin")
    Observable<FeedbackResult> feedback(@Body RequestBody body);

    //获取服务端版本信息
    @GET("api/x/app/checkVersionV2")
    Observable<VersionResult> checkVersion(@Header("client-type") String clientType, @Header("version-name") String versionName,
                                           @Header("version-code") int versionCode, @Header("device-id") String deviceId);

    //kv属性获取接口
    @POST("api?func=user:getAttrs")
    Observable<AttrsResult> getAttrs(@Body RequestBody body);

    //获取用户第三方邮箱
    @POST("api?func=user:getPOPAccounts")
    Observable<POPAccountResult> getPOPAccounts(@Body RequestBody body);

    //获取字典信息
    @GET("api/x/team/dictinfo")
    Observable<DictInfoResult> dictInfo();

    //设置用户属性信息
    @POST("api?func=user:setAttrs")
    Observable<SetAttrsResult> setAttrs(@Body RequestBody body);

    //获取用户自定义签名
    @POST("api?func=user:getSignatures")
    Observable<GetSignaturesResult> getSignatures(@Body RequestBody body);

    //撰写邮件
    @POST("api?func=mbox:compose")
    Observable<ComposeResult> compose(@Body RequestBody body);

    //获取当前登录用户的自定义标签
    @POST("api?func=mbox:listTags")
    Observable<TagResult> getUserTags(@Body RequestBody body);

    //搜索邮件
    @POST("api?func=mbox:searchMessages")
    Observable<HistoryMessageResult> searchMessages(@Body RequestBody body);

    //修改用户信息
    @POST("api/uc?func=uc:user.setInfo")
    Observable<SetInfoResult> setInfo(@Body RequestBody body);

    //重置密码
    @POST("api/uc?func=uc:user.resetPass")
    Observable<CheckSmsCodeResult> resetPass(@Body RequestBody body);

    //回复邮件
    @POST("api?func=mbox:replyMessage")
    Observable<ComposeReplyMessageResult> composeReplayMessage(@Body RequestBody body);

    //回复邮件
    @POST("api?func=mbox:replyMessage")
    Observable<ReplyMessageResult> replayMessage(@Body RequestBody body);

    //转发邮件
    @POST("api?func=mbox:forwardMessages")
    Observable<ForwardMessagesResult> forwardMessages(@Body RequestBody body);

    //获取所有文件夹
    @POST("api?func=nf:getAllFolders")
    Observable<FolderResult> getAllFolders(@Body RequestBody body);

    /**
     * The path id and the teamId query value are separate arguments that the caller supplies
     * independently. getLeaveApprovalStatus, getCommonApprovalStatus, getTaskStatus and teamV2
     * follow the same path-plus-query pattern.
     */
    @GET("api/x/weeklyMail/team/{id}/last")
    Observable<WeekMailResult> getLastWeekMail(@Path("id") String id, @Query("teamId") String teamId);

    //上传周报邮件内容
    @POST("api/x/weeklyMail")
    @Headers("Content-Type:application/json")
    Observable<UploadMailContentResult> uploadWeeklyMail(@Body RequestBody body);

    //更新任务邮件状态
    @PUT("api/x/taskMail/status")
    @Headers("Content-Type:application/json")
    Observable<TaskFinishResult> finishTask(@Body RequestBody body);

    //根据关键字搜索邮件
    @POST("api?func=mbox:searchMessages")
    Observable<SearchMessageResult> searchMessagesByKey(@Body RequestBody body);

    //获取指定邮件信息
    @POST("api?func=mbox:getMessageInfos")
    Observable<SearchMessageBodyResult> getMessageInfos(@Body RequestBody body);

    //创建文件夹
    @POST("api?func=mbox:createUserFolders")
    Observable<CreateUserFolderResult> createUserFolders(@Body RequestBody body);

    //获取所有联系人组列表
    @POST("api?func=pab:getAllGroups")
    Observable<GroupResult> getAllGroup(@Body RequestBody body);

    //更新联系人组
    @POST("api?func=pab:updateAllGroups")
    Observable<GroupResult> updateAllGroups(@Body RequestBody body);

    //获取联系人
    @POST("api?func=pab:getContacts")
    Observable<SearchContactResult> getContacts(@Body RequestBody body);

    //创建联系人
    @POST("api?func=pab:createContacts")
    Observable<CreateContactResult> createContact(@Body RequestBody body);

    //修改联系人
    @POST("api?func=pab:updateContacts")
    Observable<UpdateContactResult> updateContact(@Body RequestBody body);

    //删除联系人
    @POST("api?func=pab:deleteContacts")
    Observable<DeleteContactResult> deleteContact(@Body RequestBody body);

    //移动文件到指定目录
    @POST("api?func=upload:moveToNetFolder")
    Observable<NetFolderResult> moveToNetFolder(@Body RequestBody body);


    //获取已存储维度-日期
    @POST("api?func=nf:getFileInfos")
    Observable<FileCenterModel> getFileInfos(@Body RequestBody body);

    //获取已存储维度-文件类型
    @POST("api?func=nf:listFiles")
    Observable<FileCenterModel> listFiles(@Body RequestBody body);

    //获取邮件附件列表
    @POST("api?func=mbox:listAttachments")
    Observable<FileCenterModel> listAttachments(@Body RequestBody body);

    //获取请假/离职审批的流程状态和信息
    @Headers("Content-Type:application/json")
    @GET("api/x/approvalMail/leaveApproval/{approvalId}")
    Observable<LeaveApprovalStatusResult> getLeaveApprovalStatus(@Path("approvalId") String approvalId, @Query("approvalId") String approvalId1);

    //获取通用审批的流程状态和信息
    @Headers("Content-Type:application/json")
    @GET("api/x/approvalMail/commonApproval/{id}")
    Observable<CommonApprovalStatusResult> getCommonApprovalStatus(@Path("id") String id, @Query("approvalId") String approvalId);

    //获取任务邮件的状态
    @GET("api/x/taskMail/{id}")
    @Headers("Content-Type:application/json")
    Observable<TaskStatusResult> getTaskStatus(@Path("id") String id, @Query("taskId") String taskId);

    //获取复制模板信息
    @GET("api?func=mbox:getComposeData")
    @Streaming
    Observable<ResponseBody> getComposeData(@Query("attachId") String attachId, @Query("composeId") String composeId, @Query("mode") String postcard);

    //获取搜索文件列表
    @POST("api?func=nf:searchFiles")
    Observable<SearchFileResult> searchFiles(@Body RequestBody body);

    //获取文件内容
    @GET("api?func=nf:getFileData")
    @Streaming
    Observable<ResponseBody> getFileData(@Query("mid") String mid, @Query("uid") String uid, @Query("mode") String notSafe);

    //获取用户当前所在的团队信息
    @GET("api/x/user/teaminfo")
    Observable<TeamInfoResult> teaminfo();

    //获取企业版团队信息
    @GET("api/x/team/get/{id}/v2")
    Observable<TeamV2Result> teamV2(@Path("id") String id, @Query("teamID") String teamID);

    //推送设备
    @Headers("Content-Type:application/json")
    @POST("api/x/push/device")
    Observable<PushResult> pushDevice(@Body RequestBody body);

    //邮件转成文件
    @GET("api?func=mbox:packMessage")
    @Streaming
    Observable<ResponseBody> packMessage(@Query("part") String part);

    //下载文件
    @GET("api?func=nf:packFiles")
    @Streaming
    Observable<ResponseBody> packFiles(@Query("mid") String ids, @Query("encoding") String encoding, @Query("uid") String uid);

    //移动文件到回收站
    @POST("api?func=nf:deleteFiles")
    Observable<DeleteFileResult> deleteFiles(@Body RequestBody body);

    //复制文件到指定目录
    @POST("api?func=nf:copyFileToTrs")
    Observable<CopyFileResult> copyFileToTrs(@Body RequestBody body);

    //上传文件
    @Multipart
    @POST("api/x/file/uploadFullPath")
    Observable<FileUploadResult> fileUpload(
            @Part MultipartBody.Part file,
            @QueryMap Map<String, Object> map
    );

    /**
     * Sends one multipart part, with the map entries appended as query parameters; Retrofit
     * rejects a null key or value in that map with an IllegalArgumentException. Because its URL
     * contains upload:directData, AddCookieInterceptor returns an empty sign without reading the
     * body. fileUpload's multipart body, file included, is read into memory to be signed.
     */
    @Multipart
    @POST("api?func=upload:directData")
    Observable<DirectDataResult> directData(
            @Part MultipartBody.Part file,
            @QueryMap Map<String, Object> map
    );

    //下载文件
    @GET
    @Streaming
    Observable<ResponseBody> downloadApk(@Url String url);

    /**
     * Declares no Content-Type header, so the type sent is the one carried by the caller's
     * RequestBody. AddCookieInterceptor uses that type's charset when turning a non-form body into
     * signed text, and a FormBody adds nothing to the signed text.
     */
    @POST("api?func=mbox:restoreDraft")
    Observable<RestoreDraftResult> restoreDraftMessage(@Body RequestBody body);

    //搜索联系人
    @Headers("Content-Type:application/json")
    @POST("api?func=pab:searchContacts")
    Observable<SearchContactResult> searchContacts(@Body RequestBody body);

    //检查上传大小限制的准备接口
    @POST("api?func=upload:prepareCheckUploadSizeLimit")
    Observable<PrepareResult> prepareCheckUploadSizeLimit(@Body RequestBody body);

    //上传附件前的准备接口
    @POST("api?func=upload:prepare")
    Observable<PrepareResult> prepare(@Body RequestBody body);


    //获取头像数据
    @GET("api?func=user:getHeadImageData")
    Call<ResponseBody> getHeadImageData(@Query("ts") String ts);

    //分享邮件
    @POST("api/x/mailShare/share")
    @Headers("Content-Type:application/json")
    Observable<MailShareResult> mailShare(@Body RequestBody param);

    //创建任务邮件
    @POST("api/x/taskMail")
    @Headers("Content-Type:application/json")
    Observable<UploadMailContentResult> uploadTaskMail(@Body RequestBody param);

    //获取邮票列表
    @GET("api/x/mailFuture/stamp/list")
    Observable<StampResult> stampList();

    //创建请假/离职审批任务邮件
    @POST("api/x/approvalMail/leaveApproval")
    @Headers("Content-Type:application/json")
    Observable<UploadMailContentResult> uploadLeaveApprovalMail(@Body RequestBody param);

    //创建通用审批邮件
    @POST("api/x/approvalMail/commonApproval")
    @Headers("Content-Type:application/json")
    Observable<UploadMailContentResult> uploadWorkFlowMail(@Body RequestBody param);

    //回复审批
    @PUT("api/x/approvalMail/status")
    @Headers("Content-Type:application/json")
    Observable<ApprovalMailResult> approvalMail(@Body RequestBody param);

    //创建一个集团
    @POST("api/x/team")
    @Headers("Content-Type:application/json")
    Observable<CreateTeamResult> createTeam(@Body RequestBody param);

    //获取集团邀请链接
    @POST("api/x/team/invite/url")
    @Headers("Content-Type:application/json")
    Observable<InviteUrlResult> inviteUrl(@Body RequestBody body);

    //发送会议邀请未定日程安排
    @POST("api/x/mailFuture")
    @Headers("Content-Type:application/json")
    Observable<FutureCreateResult> mailFuture(@Body RequestBody body);

    //未定日程反馈
    @POST("api/x/mailFuture/feedback")
    @Headers("Content-Type:application/json")
    Observable<FutureFeedbackResult> mailFutureFeedback(@Body RequestBody body);

    //获取发件箱未定日程投票箱列表
    @GET("api/x/mailFuture/list")
    Observable<FutureListResult> mailFutureList(@Query("lastIndex") int lastIndex);
}
